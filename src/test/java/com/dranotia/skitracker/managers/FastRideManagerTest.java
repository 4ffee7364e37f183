package com.dranotia.skitracker.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dranotia.skitracker.interfaces.OnFastRideStateChangedListener;
import com.dranotia.skitracker.models.FastRideDbModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastRideManagerTest {

    @Test
    public void fastRideIsTimedAndSavedWithItsDistanceAndSpeeds() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("fast_ride_countdown", false)
                .putBoolean("avg_without_rest", true).commit();
        final List<String> states = new ArrayList<>();
        FastRideManager manager = new FastRideManager(context, null, null, null, new OnFastRideStateChangedListener() {
            @Override
            public void onFastRideStarted() {
                states.add("started");
            }

            @Override
            public void onFastRideFinished() {
                states.add("finished");
            }
        }, null);

        manager.startFastRide();
        assertTrue(manager.isFastRideStarted());
        manager.addDistance(120f);
        manager.addDistance(80f);
        manager.addSpeed(30f);
        manager.addSpeed(1f);   // rest: left out of the average
        manager.addSpeed(50f);
        manager.stopFastRide(77L);

        assertFalse(manager.isFastRideStarted());
        assertEquals(2, states.size());
        assertEquals("finished", states.get(1));
        FastRideDbModel saved = manager.getFastRideDbModels().get(0);
        assertEquals(77L, saved.getSessionId());
        assertEquals(200f, saved.getFastRideDistance(), 0.001f);
        assertEquals(50f, saved.getFastRideTopSpeed(), 0.001f);
        assertEquals(40f, saved.getFastRideAverageSpeed(), 0.001f);
    }
}
