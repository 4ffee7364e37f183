package app.config;

/** The built-in "apps for you" list, used when no synced list is there. */
public class App4YouData {
    private final String[] titles;
    private final String[] subtitles;
    private final String[] urls;
    private final int[] iconIds;

    public App4YouData(String[] titles, String[] subtitles, String[] urls, int[] iconIds) {
        this.titles = titles;
        this.subtitles = subtitles;
        this.urls = urls;
        this.iconIds = iconIds;
    }

    public String[] getTitles() { return titles; }
    public String[] getSubtitles() { return subtitles; }
    public String[] getUrls() { return urls; }
    public int[] getIconIds() { return iconIds; }
}
