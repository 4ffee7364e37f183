/*
 * Base node for a history tree whose levels are months, days, sessions and fast rides, each marked
 * by one of the type codes below that a subclass returns from getElementType. Each node holds a
 * child list plus expanded and selected flags. getDescendants flattens a subtree into display
 * order: direct children are always included, and deeper levels only below expanded nodes.
 */
package com.dranotia.skitracker.models;

import java.util.LinkedList;

public abstract class AbstractHistoryElement {

    public static final int TYPE_MONTH = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_SESSION = 2;
    public static final int TYPE_FAST_RIDE = 3;
    public static final int TYPE_ALL = -1;

    /**
     * Null until setChildren is called; setChildren keeps the caller's list reference.
     */
    private LinkedList<AbstractHistoryElement> children;
    private boolean expanded;
    private boolean selected;

    public AbstractHistoryElement() {}

    public LinkedList<AbstractHistoryElement> getChildren() {
        return children;
    }

    public LinkedList<AbstractHistoryElement> getDescendants() {
        LinkedList<AbstractHistoryElement> list;;
        // With no children, the stored list itself (null or empty) is returned instead of a new
        // list, so callers must handle null.
        if (children != null && !children.isEmpty()) {
            list = new LinkedList<>();
            for (AbstractHistoryElement elem : children) {
                list.add(elem);
                // Each direct child is listed whether or not this node is expanded. Example:
                // children A (expanded, with B and C) and D (collapsed, with E) give A, B, C, D.
                getVisibleDescendantList(elem, list);
            }
        } else list = children;
        return list;
    }

    public void setChildren(LinkedList<AbstractHistoryElement> children) {
        this.children = children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
    }

    private static void getVisibleDescendantList(AbstractHistoryElement elem, LinkedList<AbstractHistoryElement> list) {
        LinkedList<AbstractHistoryElement> curr = elem.getChildren();
        // Both calls here are overridable, so a subclass's getChildren and isExpanded decide what
        // is visible below it.
        if (curr != null && elem.isExpanded() && !curr.isEmpty())
            for (AbstractHistoryElement desc : curr) {
                list.add(desc);
                getVisibleDescendantList(desc, list);
            }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract int getElementType();
}
