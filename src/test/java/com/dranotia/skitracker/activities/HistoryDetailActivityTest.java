package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SkiSession;
import java.lang.reflect.Field;

import storage.SkiDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailActivityTest {

    @Before
    @After
    public void closeDatabase() throws Exception {
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void detailScreenShowsTheSavedSessionsValues() {
        long id = 1700000000000L;
        SkiDatabase.getInstance(RuntimeEnvironment.getApplication()).insertSkiSession(new SkiSession(id, "Morning at Kitz", "", 0,
                62.4f, 21f, 9000f, 3000f, 12500f, 3723000L, 1800000L, 900000L, 60000L, 2010f, 1190f,
                7, 6, 0, 4100f, 4250f, 8350f, 0, 0L));

        HistoryDetailActivity screen = Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent().putExtra("sessionId", id)).setup().get();

        assertEquals("Morning at Kitz", text(screen, R.id.detail_name));
        assertEquals("12.5 km", text(screen, R.id.detail_distance));
        assertEquals("1:02:03", text(screen, R.id.detail_duration));
        assertTrue(text(screen, R.id.detail_max_altitude).startsWith("2010"));
        assertEquals("4250 m vertical", text(screen, R.id.detail_vertical));
        assertEquals("7", text(screen, R.id.detail_runs));
        assertEquals("6", text(screen, R.id.detail_lifts));
    }

    private static String text(HistoryDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
