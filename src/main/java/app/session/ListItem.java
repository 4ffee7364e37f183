package app.session;

import java.util.LinkedList;

/** An entry of the history list: -1 all sessions, 0 month, 1 day, 2 session, 3 fast ride. */
public abstract class ListItem {
    private LinkedList items;
    private boolean expanded;

    public abstract int getType();

    /** The type code under the names the history list and its dialogs read it. */
    public int getViewType() {
        return getType();
    }

    public int getVersion() {
        return getType();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public LinkedList getItems() {
        return items;
    }

    public void setItems(LinkedList items) {
        this.items = items;
    }
}
