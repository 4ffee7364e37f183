package B1;

import app.session.ListItem;

/** What the history list's rows ask of the list: load or drop an entry's children, and the offers. */
public interface SessionListCallbacks {

    /** An entry was expanded (true: show its children) or collapsed (false: take them away). */
    default void onItemLoad(ListItem item, boolean expanded) {
    }

    /** A day switched between its sessions and its fast rides: take away the children shown before. */
    void onItemCollapsed(ListItem item, boolean showsFastRides);

    void onFreeVideoClick();

    void onSyncStatus(int syncedWithServer, String message);
}
