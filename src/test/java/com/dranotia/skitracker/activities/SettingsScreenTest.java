package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.config.AppUtils;
import app.session.SkiSession;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.NotificationHelper;
import com.dranotia.skitracker.enums.UnitSystem;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.sun.net.httpserver.HttpServer;
import storage.SkiDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"Strava\"><trk><name>Kitz</name><trkseg>"
            + "<trkpt lat=\"47.4500\" lon=\"12.3900\"><ele>1700</ele><time>2024-01-05T10:00:00Z</time></trkpt>"
            + "<trkpt lat=\"47.4490\" lon=\"12.3910\"><ele>1650</ele><time>2024-01-05T10:00:10Z</time></trkpt>"
            + "<trkpt lat=\"47.4480\" lon=\"12.3920\"><ele>1600</ele><time>2024-01-05T10:00:20Z</time></trkpt>"
            + "</trkseg></trk></gpx>";
    private static final String TCX = "<?xml version=\"1.0\"?><TrainingCenterDatabase><Activities><Activity Sport=\"Other\">"
            + "<Id>2024-02-01T09:00:00Z</Id><Lap StartTime=\"2024-02-01T09:00:00Z\"><Track>"
            + "<Trackpoint><Time>2024-02-01T09:00:00Z</Time><Position><LatitudeDegrees>46.0</LatitudeDegrees>"
            + "<LongitudeDegrees>7.7</LongitudeDegrees></Position><AltitudeMeters>2500</AltitudeMeters></Trackpoint>"
            + "<Trackpoint><Time>2024-02-01T09:00:30Z</Time><Position><LatitudeDegrees>46.001</LatitudeDegrees>"
            + "<LongitudeDegrees>7.7</LongitudeDegrees></Position><AltitudeMeters>2450</AltitudeMeters></Trackpoint>"
            + "</Track></Lap></Activity></Activities></TrainingCenterDatabase>";
    private static final long GPX_START = 1704448800000L;
    private static final long TCX_START = 1706778000000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private SkiDatabase database;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        database = SkiDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the screen's work runs on background threads. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen's last AlertDialog (its loading dialog is a plain Dialog). */
    private static AlertDialog latestDialog() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private File write(String name, String text) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    private static SkiSession session(long start, String name) {
        return new SkiSession(start, name, "", 0, 20f, 5f, 1000f, 0f, 1000f, 600000L, 500000L, 0L, 0L,
                1500f, 1000f, 3, 2, 0, 0f, 0f, 0f, 0, 0L);
    }

    @Test
    public void everySettingIsKeptAndReadBack() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SettingsActivity activity = open();

        // units and slope units lists
        ListView units = activity.findViewById(R.id.settings_units_list);
        units.performItemClick(units.getChildAt(1), 1, 1);
        ListView slope = activity.findViewById(R.id.settings_slope_units_list);
        slope.performItemClick(slope.getChildAt(1), 1, 1);
        assertEquals(1, prefs.getInt("units", 0));
        assertEquals(1, prefs.getInt("slope_units", 0));

        // theme
        activity.findViewById(R.id.settings_theme_value).performClick();
        choose(latestDialog(), 1);
        assertEquals(1, prefs.getInt("theme", 0));
        assertEquals(activity.getString(R.string.theme_dark), ((TextView) activity.findViewById(R.id.settings_theme_value)).getText().toString());

        // map type (OSM hides the map style row), map style, font size, notification time, GPS energy mode
        activity.findViewById(R.id.settings_map_type_row).performClick();
        choose(latestDialog(), 1);
        assertEquals(1, SettingsPrefs.getMapType(context));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_map_style_row).getVisibility());
        activity.findViewById(R.id.settings_font_size_row).performClick();
        choose(latestDialog(), 2);
        assertEquals(2, SettingsPrefs.getFontSize(context));
        activity.findViewById(R.id.settings_notification_time_row).performClick();
        choose(latestDialog(), 3);
        assertEquals(3, SettingsPrefs.getNotificationTimeSettings(context));
        activity.findViewById(R.id.settings_location_mode_row).performClick();
        choose(latestDialog(), 2);
        assertEquals(2, prefs.getInt("location_mode", 1));

        // speed notification: type, then the speed through the value dialog; an empty speed is refused
        activity.findViewById(R.id.settings_notification_type_value).performClick();
        choose(latestDialog(), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_notification_speed_row).getVisibility());
        activity.findViewById(R.id.settings_notification_speed_value).performClick();
        idle();
        DialogFragment speedDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EnterSpeedDialog");
        AlertDialog speed = (AlertDialog) speedDialog.getDialog();
        ((EditText) speed.findViewById(R.id.input)).setText("");
        speed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, speed.findViewById(R.id.wrong_value_error).getVisibility());
        assertFalse(prefs.contains("notification_speed"));
        ((EditText) speed.findViewById(R.id.input)).setText("31");
        speed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 31 mph kept in km/h, shown back in mph
        assertEquals(31 / 0.621371192, prefs.getFloat("notification_speed", 0), 0.01);
        assertEquals(NotificationHelper.getSpeedText(context, UnitSystem.IMPERIAL, true),
                ((TextView) activity.findViewById(R.id.settings_notification_speed_value)).getText().toString());

        // fast-ride countdown through the countdown dialog
        ((android.widget.CheckBox) activity.findViewById(R.id.settings_fast_ride_check)).setChecked(false);
        assertFalse(SettingsPrefs.isFastRideEnabled(context));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_fast_ride_countdown_row).getVisibility());
        ((android.widget.CheckBox) activity.findViewById(R.id.settings_fast_ride_check)).setChecked(true);
        assertTrue(SettingsPrefs.isFastRideEnabled(context));
        activity.findViewById(R.id.settings_fast_ride_countdown_row).performClick();
        idle();
        DialogFragment countdown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CountdownPickerDialog");
        NumberPicker picker = countdown.getDialog().findViewById(R.id.countdown);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, 20);
        assertEquals(20, prefs.getInt("fast_ride_countdown_value", 10));
        assertTrue(((TextView) activity.findViewById(R.id.settings_fast_ride_countdown_value)).getText().toString().startsWith("20"));

        // check boxes
        activity.findViewById(R.id.settings_keep_screen_on_check).performClick();
        activity.findViewById(R.id.settings_vertical_mode_check).performClick();
        activity.findViewById(R.id.settings_tracking_check).performClick();
        assertTrue(prefs.getBoolean("keep_screen_on", false));
        assertTrue(SettingsPrefs.isShowVertical(context));
        assertFalse(AppUtils.isTrackingEnabled(context, true));

        // language: stored, applied to the app's resources, screen rebuilt
        activity.findViewById(R.id.settings_language_row).performClick();
        choose(latestDialog(), 2);
        assertEquals("fr", AppUtils.getLanguage(context));
        assertEquals(Locale.FRENCH.getLanguage(), context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(activity.isFinishing());

        // the screen opened again shows what was kept
        SettingsActivity again = open();
        assertEquals(activity.getString(R.string.map_type_osm), ((TextView) again.findViewById(R.id.settings_map_type_value)).getText().toString());
        assertEquals(activity.getString(R.string.font_size_large), ((TextView) again.findViewById(R.id.settings_font_size_value)).getText().toString());
        assertEquals(again.getResources().getStringArray(R.array.settings_location_modes)[2],
                ((TextView) again.findViewById(R.id.settings_location_mode_value)).getText().toString());
        assertEquals(again.getResources().getStringArray(R.array.settings_language_labels)[2],
                ((TextView) again.findViewById(R.id.settings_language_value)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.settings_fast_ride_row).getVisibility());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.settings_vertical_mode_check)).isChecked());
    }

    @Test
    public void databaseIsExportedToAFileAndImportedBack() throws Exception {
        database.insertSkiSession(session(GPX_START, "Kept"));
        SettingsActivity activity = open();

        activity.findViewById(R.id.settings_export_database_row).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File backup = new File(context.getFilesDir(), "backup.db");
        // the picked document's stream (a file descriptor stream can't be closed on this JVM)
        shadowOf(context.getContentResolver()).registerOutputStream(Uri.fromFile(backup), new java.io.FileOutputStream(backup));
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        await(() -> backup.length() > 0 && message(latestDialog()).equals(activity.getString(R.string.db_export_done)));

        // "share a copy": the database is copied and handed to the chooser (FileProvider keeps the share
        // folders of the first context it saw; this test has its own)
        Field shareFolders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        shareFolders.setAccessible(true);
        ((java.util.Map) shareFolders.get(null)).clear();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri copy = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranotia.skitracker.skiprovider", copy.getAuthority());
        File copied = new File(new File(context.getCacheDir(), "images"), copy.getLastPathSegment());
        assertEquals(context.getDatabasePath("skitracker_store").length(), copied.length());

        database.deleteSkiSession(database.loadSkiSession(GPX_START));
        assertEquals(null, database.loadSkiSession(GPX_START));

        activity.findViewById(R.id.settings_import_database_row).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        await(() -> database.loadSkiSession(GPX_START) != null);
        assertEquals("Kept", database.loadSkiSession(GPX_START).getSessionName());
    }

    @Test
    public void gpxAndTcxFilesAreImportedAsSessions() throws Exception {
        File gpx = write("picked.gpx", GPX);
        File tcx = write("picked.tcx", TCX);
        SettingsActivity activity = open();

        activity.findViewById(R.id.settings_import_file_row).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("tracks", Uri.fromFile(gpx));
        clip.addItem(new ClipData.Item(Uri.fromFile(tcx)));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);

        // "2 sessions found": save them all
        await(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the save task has ended when it reports the saved sessions (its work goes on after the inserts)
        await(() -> message(latestDialog()).equals(activity.getString(R.string.import_saved_many, "2")));
        assertNotNull(database.loadSkiSession(TCX_START));
        assertEquals("Kitz", database.loadSkiSession(GPX_START).getSessionName());
        assertEquals(3, database.getRoutesForSessionAsc(GPX_START).size());
    }

    @Test
    public void refusedFilesAreNamedAsTheUserPickedThem() throws Exception {
        String broken = GPX.replace("2024-01-05T10:00:00Z", "1970-01-01T00:00:05Z");
        File picked = new File(context.getFilesDir(), "my run.gpx");
        File other = new File(context.getFilesDir(), "other run.gpx");
        try (FileWriter one = new FileWriter(picked); FileWriter two = new FileWriter(other)) {
            one.write(broken);
            two.write(broken);
        }
        SettingsActivity activity = open();

        // one file
        activity.findViewById(R.id.settings_import_file_row).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        await(() -> message(latestDialog()).startsWith(activity.getString(R.string.files_corrupted)));
        assertEquals(activity.getString(R.string.files_corrupted) + "\n\nmy run.gpx\n", message(latestDialog()));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // several files
        activity.findViewById(R.id.settings_import_file_row).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ClipData clip = ClipData.newRawUri("tracks", Uri.fromFile(picked));
        clip.addItem(new ClipData.Item(Uri.fromFile(other)));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        await(() -> message(latestDialog()).startsWith(activity.getString(R.string.files_corrupted)));
        assertEquals(activity.getString(R.string.files_corrupted) + "\n\nmy run.gpx\nother run.gpx\n", message(latestDialog()));
    }

    @Test
    public void trackIsImportedFromALinkServedOnLoopback() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.gpx", exchange -> {
            byte[] body = GPX.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            byte[] body = "{\"result\":2}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // the device is online
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SettingsActivity activity = open();

        // the link import is hidden until its label is tapped five times
        View online = activity.findViewById(R.id.settings_import_online_row);
        assertEquals(View.GONE, online.getVisibility());
        for (int i = 0; i < 5; i++) activity.findViewById(R.id.settings_hidden_settings_label).performClick();
        assertEquals(View.VISIBLE, online.getVisibility());

        // a link the server answers "file not found" for
        online.performClick();
        AlertDialog linkDialog = latestDialog();
        ((EditText) linkDialog.findViewById(R.id.import_link_edit)).setText(base + "/missing");
        linkDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> latestDialog() != linkDialog && latestDialog().isShowing() && message(latestDialog()).length() > 0);
        assertEquals(activity.getString(R.string.import_err_file_not_found), message(latestDialog()));

        // a GPX link: downloaded, read and offered for saving
        online.performClick();
        AlertDialog second = latestDialog();
        ((EditText) second.findViewById(R.id.import_link_edit)).setText(base + "/track.gpx");
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> latestDialog() != second && latestDialog().isShowing()
                && latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> message(latestDialog()).equals(activity.getString(R.string.import_saved_one)));
        assertEquals("Kitz", database.loadSkiSession(GPX_START).getSessionName());
    }
}
