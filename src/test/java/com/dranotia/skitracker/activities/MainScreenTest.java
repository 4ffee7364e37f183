package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import java.time.Duration;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.services.SkiService;
import com.dranotia.skitracker.utils.SettingsPrefs;

import dialogs.StatusDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.RuntimeEnvironment;

/** The launcher opens on the live stats and records through SkiService from the record button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity open(SkiService service) {
        if (service != null) {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), SkiService.class),
                    service.onBind(new Intent()));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next command sent to the service (the service's own restarts carry none). */
    private static Intent nextCommand(MainActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedService();
        } while (intent != null && intent.getExtras() == null);
        return intent;
    }

    @Test
    public void opensOnTheStatsCardsWithRecordButtonAndPager() {
        MainActivity activity = open(null);
        RecyclerView cards = activity.findViewById(R.id.cards_list);
        assertEquals(5, cards.getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.action_button));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() >= 1);
        ViewPager screens = activity.findViewById(R.id.main_pager);
        assertEquals(3, screens.getAdapter().getCount());
    }

    @Test
    public void recordButtonStartsPausesAndResumesTheServiceAndStopSavesIt() {
        SkiService service = startedService();
        MainActivity activity = open(service);

        activity.findViewById(R.id.action_button).performClick();
        Intent started = nextCommand(activity);
        assertTrue(started.hasExtra("start_measurement"));
        service.onStartCommand(started, 0, 1);
        assertTrue(activity.isMeasuring());
        assertTrue(activity.isRecording());

        // the service's clock (wall time) reaches the time card
        try {
            Thread.sleep(1200);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView total = activity.findViewById(R.id.timeTextViewTotal);
        assertTrue(service.getElapsedTime() >= 1000);
        assertTrue(!"00:00:00".equals(total.getText().toString()));

        activity.pauseRide();
        Intent paused = nextCommand(activity);
        assertTrue(paused.hasExtra("pause_measurement"));
        service.onStartCommand(paused, 0, 2);
        assertTrue(activity.isServicePaused());

        activity.startRide();
        Intent resumed = nextCommand(activity);
        assertTrue(resumed.hasExtra("play_measurement"));

        activity.stopAndSaveRide();
        Intent stopped = nextCommand(activity);
        assertTrue(stopped.hasExtra("stop_measurement"));
        service.onStartCommand(stopped, 0, 3);
        assertTrue(!activity.isMeasuring());
    }

    /** SkiService created on this device's networks, named as Android names them. */
    private static SkiService startedService() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
        ServiceController<SkiService> controller = Robolectric.buildService(SkiService.class).create();
        return controller.get();
    }

    @Test
    public void altitudeCardOpensTheStatusPanelWhoseTogglesResetTheirSource() {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = open(null);
        RecyclerView cards = activity.findViewById(R.id.cards_list);
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();

        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof StatusDialog);
        assertTrue(panel.isShowing());

        CheckBox gps = panel.findViewById(R.id.checkBox_location);
        boolean wasOn = SettingsPrefs.isGpsAltitudeEnabled(activity);
        gps.setChecked(!wasOn);
        gps.performClick(); // a click toggles it back: the panel reads the box after the click
        assertEquals(gps.isChecked(), SettingsPrefs.isGpsAltitudeEnabled(activity));
        boolean reset = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            reset |= "com.dranotia.skitracker.resetgps".equals(sent.getAction());
        }
        assertTrue(reset);

        panel.findViewById(R.id.dismissButton).performClick();
        assertTrue(!panel.isShowing());
    }
}
