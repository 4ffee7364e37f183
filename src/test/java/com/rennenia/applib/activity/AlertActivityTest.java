package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.widget.ListView;

import app.config.AppUtils;
import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private AlertActivity open(Intent extras) {
        Intent intent = new Intent(app, AlertActivity.class).putExtras(extras);
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void adFreeScreenHandsTheBuyToTheOpenScreenOnlyWhenOnline() {
        AlertActivity offline = open(new Intent().putExtra("TYPE", (byte) 1));
        offline.findViewById(R.id.alert_buy_button).performClick();
        assertTrue(broadcasts().isEmpty());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        goOnline();
        AlertActivity alert = open(new Intent().putExtra("TYPE", (byte) 1));
        alert.findViewById(R.id.alert_buy_button).performClick();
        assertEquals("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK", broadcasts().get(0).getAction());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void rateUsKeepsTheAnswerAndOpensTheStoreOrClosesTheApp() {
        goOnline();
        Intent extras = new Intent().putExtra("TYPE", (byte) 0)
                .putExtra(AlertActivity.EXTRA_APP_LINK, "market://details?id=com.dranotia.skitracker");
        AlertActivity alert = open(extras);
        alert.findViewById(R.id.alert_positive_button).performClick();
        assertEquals(1, AppUtils.getPreferences(app).getInt("rate_us_answer", -1));
        Intent started = shadowOf(alert).getNextStartedActivity();
        assertEquals("market://details?id=com.dranotia.skitracker", started.getDataString());

        AlertActivity later = open(extras);
        later.findViewById(R.id.alert_negative_button).performClick();
        assertEquals(0, AppUtils.getPreferences(app).getInt("rate_us_answer", -1));
        assertEquals("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST", broadcasts().get(broadcasts().size() - 1).getAction());
        assertTrue(later.isFinishing());
    }

    @Test
    public void shareSendsTheMessageToTheChosenApp() throws Exception {
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, send);
        AlertActivity alert = open(new Intent().putExtra("TYPE", (byte) 7).putExtra("def_msg", "My day on the slopes"));
        ListView targets = (ListView) ((android.view.ViewGroup) alert.findViewById(R.id.alert_content_container)).getChildAt(0);
        assertEquals(1, targets.getAdapter().getCount());

        targets.performItemClick(null, 0, 0);
        Intent shared = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("My day on the slopes", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("org.example.messenger.Send", shared.getComponent().getClassName());
    }

    @Test
    public void freeAppsShowTheBuiltInListWhenNothingWasSynced() {
        Intent extras = new Intent().putExtra("TYPE", (byte) 10)
                .putExtra("free_apps_titls", new String[]{"Bike Tracker", "Run Tracker"})
                .putExtra("free_apps_descr", new String[]{"Rides", "Runs"})
                .putExtra("free_apps_links", new String[]{"market://details?id=a", "market://details?id=b"})
                .putExtra("free_apps_icns", new int[]{R.drawable.alert_ad_block_icon, R.drawable.alert_ad_block_icon});
        AlertActivity alert = open(extras);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = alert.findViewById(R.id.alert_app_list);
        assertEquals(2, list.getAdapter().getCount());

        alert.findViewById(R.id.alert_close_button).performClick();
        assertEquals("com.rennenia.applib.activity.AlertActivity.A4UCLOSING", broadcasts().get(broadcasts().size() - 1).getAction());
    }

    @Test
    public void promptsOpenWhatTheyOffer() {
        goOnline();
        AlertActivity playServices = open(new Intent().putExtra("TYPE", (byte) 4));
        playServices.findViewById(R.id.alert_positive_button).performClick();
        assertEquals("market://details?id=com.google.android.gms", shadowOf(playServices).getNextStartedActivity().getDataString());

        AlertActivity wireless = open(new Intent().putExtra("TYPE", (byte) 8));
        wireless.findViewById(R.id.alert_action_button).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(wireless).getNextStartedActivity().getAction());

        AlertActivity survey = open(new Intent().putExtra("TYPE", (byte) 9));
        survey.findViewById(R.id.alert_action_button).performClick();
        assertTrue(shadowOf(survey).getNextStartedActivity().getDataString().startsWith("https://docs.google.com/"));

        AlertActivity unknown = open(new Intent().putExtra("TYPE", (byte) 3));
        assertTrue(unknown.isFinishing());
    }
}
