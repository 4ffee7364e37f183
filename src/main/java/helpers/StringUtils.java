package helpers;

/** Text forms shared by the recommendation lists. */
public final class StringUtils {

    private StringUtils() {
    }

    /** An app id as one entry of the APPSFORYOULIST string: three hex digits (read by AppRecord.parseAppIdList). */
    public static String toListEntry(int id) {
        StringBuilder builder = new StringBuilder(Integer.toHexString(id));
        while (builder.length() < 3) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }
}
