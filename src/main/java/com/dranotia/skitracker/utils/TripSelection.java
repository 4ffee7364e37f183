/*
 * Holds one selection of ski sessions and point groups for the whole process, reached through
 * getInstance, together with start and end indexes, an active flag and a date-name flag. The
 * context from the first getInstance call is kept, and later contexts are ignored. clear resets
 * active and empties both lists but leaves the indexes and dateNameUsed untouched.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;

import app.session.SkiSession;

import java.util.ArrayList;

public class TripSelection
{
    private Context context;
    private static TripSelection instance;

    private boolean active;
    private int endIndex;
    private ArrayList<SkiSession> items;
    private ArrayList<ArrayList> groups;
    private boolean dateNameUsed;
    private int startIndex;

    private TripSelection(Context context)
    {
        this.context = context;
        active = false;
        items = new ArrayList<>();
        groups = new ArrayList<>();
    }

    public static TripSelection getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new TripSelection(context);
        }
        return instance;
    }

    public void addSession(SkiSession item)
    {
        // Appends the session; getItem reads it back by position in the order of the addSession
        // calls.
        items.add(item);
    }

    public void addPoints(ArrayList group)
    {
        groups.add(group);
    }

    public void clear()
    {
        active = false;
        // The lists are emptied in place rather than replaced, so a reference to them stays valid
        // and now sees them empty.
        items.clear();
        groups.clear();
    }

    public void setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public SkiSession getItem(int index)
    {
        // An index past the end returns null, but a negative index passes the size check and makes
        // get throw.
        return items.size() > index ? items.get(index) : null;
    }

    public ArrayList getGroup(int index)
    {
        // An index past the end returns a fresh empty list that is not stored, so adding to it
        // does not change the selection.
        return groups.size() > index ? groups.get(index) : new ArrayList();
    }


    public int getEndIndex()
    {
        return endIndex;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active) { this.active = active; }

    public void setEndIndex(int endIndex) { this.endIndex = endIndex; }

    public void setDateNameUsed(boolean dateNameUsed) { this.dateNameUsed = dateNameUsed; }

    public boolean isDateNameUsed() { return dateNameUsed; }
}
