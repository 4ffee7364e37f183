package app.resort.model;

/** Menu row model. */
public class MenuRow {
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

    public String getLabel() {
        return label;
    }

    public MenuRowType getCategory() {
        return category;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setLabel(String label) {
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
