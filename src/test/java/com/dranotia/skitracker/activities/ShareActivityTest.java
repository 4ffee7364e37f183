package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.SensorType;
import com.dranotia.skitracker.utils.SettingsPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.session.RoutePoint;
import app.session.SkiSession;
import storage.SkiDatabase;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static final long ID = 1704448800000L;

    @Before
    @After
    public void closeDatabase() throws Exception {
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void shareScreenDrawsTheChosenDataFieldsAndSharesThePicture() {
        SkiDatabase database = SkiDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.insertSkiSession(new SkiSession(ID, "Kitz", "", 0, 62.4f, 21f, 9000f, 3000f, 12500f, 3723000L,
                1800000L, 900000L, 60000L, 2010f, 1190f, 7, 6, 0, 4100f, 4250f, 8350f, 0, 0L));
        for (int i = 0; i < 6; i++) {
            database.insertRoutePoint(new RoutePoint(ID, 47.45 - i * 0.001, 12.39 + i * 0.0005, ID + i * 10000L,
                    2000 - i * 20, 30f, 30f, 0L, 0));
        }
        SettingsPrefs.setSharedSensorAt(RuntimeEnvironment.getApplication(), 1, SensorType.SENSOR_NUM_OF_RUNS);
        SettingsPrefs.setSharedSensorAt(RuntimeEnvironment.getApplication(), 5, SensorType.SENSOR_NONE);
        SettingsPrefs.setShareText(RuntimeEnvironment.getApplication(), true);

        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("sessionId", ID).putExtra("shareMsg", "My day")).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("7", text(screen, R.id.share_value_2));
        assertTrue(text(screen, R.id.share_label_2).startsWith("RUNS"));
        assertEquals(View.GONE, screen.findViewById(R.id.share_value_6).getVisibility());

        // the last button shares the picture (map with the fields over it) through the chooser
        screen.findViewById(R.id.share_button_5).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*/*", share.getType());
        assertEquals("My day", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String text(ShareActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
