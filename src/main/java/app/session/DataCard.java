package app.session;

import com.dranotia.skitracker.enums.StatType;

/** One of the live stats cards: its place in the list, what it shows and whether a recording feeds it. */
public class DataCard {
    private final int id;
    private final StatType type;
    private boolean active;

    public DataCard(int id, StatType type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public StatType getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The card's second-page values are shown while a recording feeds it. */
    public boolean isExpanded() {
        return active;
    }
}
