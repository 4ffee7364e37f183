package p2;

/** Logger of the Play Core parts, under one tag. */
public class PlayLogger {
    private final String tag;

    public PlayLogger(String tag) {
        this.tag = tag;
    }
}
