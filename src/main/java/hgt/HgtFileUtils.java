package hgt;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * SRTM .hgt tiles: one degree square, N x N big-endian 16-bit heights (N = 1201 or 3601), rows from north to
 * south, named after the south-west corner (N47E011.hgt).
 */
public final class HgtFileUtils {

    public static final double NO_FILE = -9990.0;
    public static final double PARSE_ERROR = -9999.0;
    private static final int VOID = -32768;

    private HgtFileUtils() {}

    public static String getFileName(double lat, double lon) {
        int la = (int) Math.floor(lat), lo = (int) Math.floor(lon);
        return String.format(Locale.US, "%s%02d%s%03d.hgt", la < 0 ? "S" : "N", Math.abs(la), lo < 0 ? "W" : "E", Math.abs(lo));
    }

    /** Bilinear interpolation of the four samples around the position. */
    public static double readElevation(File file, double lat, double lon) {
        if (file == null || !file.exists()) return NO_FILE;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long len = raf.length();
            int n = (int) Math.round(Math.sqrt(len / 2.0));
            if (n < 2 || (long) n * n * 2 != len) return PARSE_ERROR;
            double y = (Math.ceil(lat) - lat) * (n - 1);
            double x = (lon - Math.floor(lon)) * (n - 1);
            if (lat == Math.ceil(lat)) y = 0;
            int r = Math.min((int) y, n - 2), c = Math.min((int) x, n - 2);
            double fy = y - r, fx = x - c;
            double h00 = sample(raf, n, r, c), h01 = sample(raf, n, r, c + 1);
            double h10 = sample(raf, n, r + 1, c), h11 = sample(raf, n, r + 1, c + 1);
            if (h00 == VOID || h01 == VOID || h10 == VOID || h11 == VOID) return PARSE_ERROR;
            return h00 * (1 - fx) * (1 - fy) + h01 * fx * (1 - fy) + h10 * (1 - fx) * fy + h11 * fx * fy;
        } catch (IOException e) {
            return PARSE_ERROR;
        }
    }

    private static int sample(RandomAccessFile raf, int n, int row, int col) throws IOException {
        raf.seek(((long) row * n + col) * 2);
        return raf.readShort();
    }
}
