package app.session;

import java.util.LinkedList;

/** An entry of the history list: -1 all sessions, 0 month, 1 day, 2 session, 3 fast ride. */
public abstract class ListItem {
    private LinkedList items;

    public abstract int getType();

    public LinkedList getItems() {
        return items;
    }

    public void setItems(LinkedList items) {
        this.items = items;
    }
}
