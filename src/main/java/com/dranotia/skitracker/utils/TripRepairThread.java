/*
 * Rebuilds vertical figures for stored ski sessions where any of total, downhill or uphill is
 * negative. It recomputes them from each session's routes in ascending order and writes each
 * repaired session back. It then records vertical upgrade level 2 in the settings. createOnce
 * hands out a thread only on its first call in the process, and the caller must start that thread.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;

import app.session.SkiSession;
import storage.SkiDatabase;

import java.util.ArrayList;

public class TripRepairThread extends Thread
{
    private final Context context;

    // only allows one thread to be created
    private static boolean started = false;

    private TripRepairThread(Context context) { this.context = context;}

    // Only the first call returns a thread, later calls return null
    public static TripRepairThread createOnce(Context context)
    {
        if(!started)
        {
            started = true;
            return new TripRepairThread(context);
        }
        else
        {
            return null;
        }
    }

    @Override
    public void run()
    {
        super.run();

        SkiDatabase database = SkiDatabase.getInstance(context);
        ArrayList<SkiSession> sessions = database.getAllSkiSessions();


        for(int i = 0; i < sessions.size(); i++)
        {
            SkiSession session = sessions.get(i);
            // A negative vertical value marks a session whose figures need recomputing; sessions
            // with all three values at zero or above are left unchanged.
            if(session.getVerticalTotal() < 0 || session.getVerticalDownhill() < 0 || session.getVerticalUphill() < 0)
            {
                database.computeVerticals(session, database.getRoutesForSessionAsc(session.getSessionId()));
                database.updateSkiSession(session);
            }
        }

        // The upgrade level is written even when no session needed repair, so the scan is recorded
        // as done.
        SettingsPrefs.setVerticalUpgrade(context, 2);

    }
}
