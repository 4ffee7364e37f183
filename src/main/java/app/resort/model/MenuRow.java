/*
 * Holds one menu entry: a category and a flag fixed at construction, plus a subtitle text that can
 * be changed later through its setter.
 */
package app.resort.model;

/** Menu row model. */
public class MenuRow {
    /**
     * Stays null until setSubtitle is called, because the constructor never sets it.
     */
    private String label;
    private final MenuRowType category;
    private final boolean expanded;

    /**
     * @param page menu category
     * @param mode expanded flag
     */
    public MenuRow(MenuRowType page, boolean mode) {
        this.category = page;
        this.expanded = mode;
    }

    public String getSubtitle() {
        return label;
    }

    public MenuRowType getType() {
        return category;
    }

    public boolean isEnabled() {
        return expanded;
    }

    public void setSubtitle(String label) {
        this.label = label;
    }

    /**
     * Supported menu categories.
     */
    public enum MenuRowType {
        SEASON,
        SKI_PASSPORT,
        RECORDS,
        ACHIEVEMENTS,
        PHOTOS,
        FRIENDS
    }
}
