package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.HistoryDetailActivity;
import com.dranotia.skitracker.activities.HistoryMapActivity;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.SessionCutActivity;
import com.dranotia.skitracker.activities.ShareActivity;
import com.dranotia.skitracker.services.SkiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import app.session.RoutePoint;
import app.session.SkiSession;
import app.session.TrackingValues;
import storage.SkiDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {

    private MainActivity main;
    private RecyclerView list;
    private long morning;
    private long afternoon;
    private long february;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a fresh database for this test's application
        ReflectionHelpers.setStaticField(SkiDatabase.class, "instance", null);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 10, 9, 0, 0);
        morning = day.getTimeInMillis();
        afternoon = morning + 5 * 3600000L;
        day.set(2024, Calendar.FEBRUARY, 15, 10, 0, 0);
        february = day.getTimeInMillis();
    }

    private void saveSessions() {
        SkiDatabase database = SkiDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (long id : new long[]{february, morning, afternoon}) {
            String name = id == morning ? "Morning" : id == afternoon ? "Afternoon" : "February";
            database.insertSkiSession(new SkiSession(id, name, "", 0, 20f, 10f, 3000f, 1000f,
                    4000f, 7200000L, 3600000L, 1800000L, 1800000L, 2000f, 1500f, 3, 3, 20, 500f, 500f, 1000f, 0, 0L));
            database.insertRoutePoint(new RoutePoint(id, 47.1, 11.2, id + 1000, 1800.0, 5f, 10f, id + 1000, 0));
            database.insertRoutePoint(new RoutePoint(id, 47.2, 11.3, id + 2000, 1700.0, 5f, 10f, id + 2000, 0));
        }
    }

    /** MainActivity, bound to a running SkiService, on its history page. */
    private void openHistory() {
        Context app = RuntimeEnvironment.getApplication();
        // wifi and mobile data off, as the service reads them when it starts
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        SkiService service = Robolectric.setupService(SkiService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, SkiService.class), service.onBind(new Intent()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        idle();
        list = main.findViewById(R.id.history_list);
    }

    /** Runs the main looper until the background loads have come back. */
    private void waitForRows(int rows) {
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
        assertEquals(rows, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private AlertDialog optionsOf(int position) {
        row(position).performLongClick();
        idle();
        DialogFragment options = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("HistoryOptionsDialog");
        return (AlertDialog) options.getDialog();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens March and its day: the day's two sessions, newest first, above February. */
    private void openMonthAndDay() {
        waitForRows(2);
        assertTrue(text(row(0), R.id.month_name).contains("2024"));
        row(0).performClick();
        waitForRows(3);
        row(1).performClick();
        waitForRows(5);
        assertEquals("Afternoon", text(row(2), R.id.entry_name));
        assertEquals("Morning", text(row(3), R.id.entry_name));
    }

    @Test
    public void sessionsShowByMonthAndDayWithTheirValues() {
        saveSessions();
        openHistory();
        openMonthAndDay();
        assertTrue(text(row(4), R.id.month_name).contains("2024"));
        assertNotEquals(text(row(0), R.id.month_name), text(row(4), R.id.month_name));
        // ski time, ascent time, runs and slope of the session
        assertEquals("1:00:00", text(row(3), R.id.altitude_max));
        assertEquals("0:30:00", text(row(3), R.id.altitude_min));
        assertEquals("3", text(row(3), R.id.distance_duration));
        assertEquals("20°", text(row(3), R.id.slope));
    }

    @Test
    public void noSessionsShowTheEmptyText() throws Exception {
        openHistory();
        for (int i = 0; i < 200 && main.findViewById(R.id.no_sessions_text).getVisibility() != View.VISIBLE; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_sessions_text).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.content_wrapper).getVisibility());
    }

    @Test
    public void oneSessionIsDeletedFromListAndDatabase() {
        saveSessions();
        openHistory();
        openMonthAndDay();

        AlertDialog options = optionsOf(3);
        ((ListView) options.findViewById(R.id.item_options_list)).performItemClick(null, 0, 0);
        idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DeleteDialog")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SkiDatabase database = SkiDatabase.getInstance(main);
        assertEquals(2, database.getAllSkiSessions().size());
        assertFalse(database.hasSession(morning));
        // the list is loaded again: March holds the afternoon only
        waitForRows(2);
        row(0).performClick();
        waitForRows(3);
        row(1).performClick();
        waitForRows(4);
        assertEquals("Afternoon", text(row(2), R.id.entry_name));
    }

    @Test
    public void aSessionIsExportedAsGpxIntoTheChosenFileAndShared() throws Exception {
        saveSessions();
        // the export is a Pro option: an hour of temporary premium opens it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
        openHistory();
        openMonthAndDay();

        AlertDialog options = optionsOf(3);
        ((ListView) options.findViewById(R.id.item_options_list)).performItemClick(null, 1, 1);
        // the GPX is written in the background, then the user picks the file to export into (request 4567)
        ShadowActivity.IntentForResult pick = null;
        for (int i = 0; i < 200 && (pick == null || pick.requestCode != 4567); i++) {
            idle();
            pick = shadowOf(main).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        Uri chosen = Uri.parse("content://documents/chosen.gpx");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(chosen, written);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        idle();
        String content = written.toString("UTF-8");
        assertTrue(content, content.contains("<name>Morning</name>"));
        assertTrue(content, content.contains("lat=\"47.1"));
        assertTrue(content, content.contains("lat=\"47.2"));

        // then it offers to send the file
        AlertDialog send = (AlertDialog) ShadowDialog.getLatestDialog();
        send.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSessionRowOpensItsDetailMapShareAndCutScreens() {
        saveSessions();
        openHistory();
        // the morning session is the one being recorded: its row shows the flag and no cut button
        SkiDatabase.getInstance(main).saveTrackingValues(new TrackingValues(0, morning, 47.1, 11.2, morning, true));
        openMonthAndDay();
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.toogle_flag).getVisibility());
        assertNotEquals(View.VISIBLE, row(3).findViewById(R.id.toggle_cut).getVisibility());
        View afternoonRow = row(2);
        assertNotEquals(View.VISIBLE, afternoonRow.findViewById(R.id.toogle_flag).getVisibility());

        afternoonRow.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(afternoon, detail.getLongExtra("sessionId", -1));

        afternoonRow.findViewById(R.id.share).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(afternoon, map.getLongExtra("session_id", -1));

        // the edit button hands the session to the share screen
        afternoonRow.findViewById(R.id.edit).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(afternoon, share.getLongExtra("sessionId", -1));
        assertTrue(share.getStringExtra("shareMsg").contains("Afternoon"));

        assertEquals(View.VISIBLE, afternoonRow.findViewById(R.id.toggle_cut).getVisibility());
        afternoonRow.findViewById(R.id.toggle_cut).performClick();
        Intent cut = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(afternoon, cut.getLongExtra("session_id", -1));

        // the row's offer link: a free user is sent to the purchase screen (the rewarded ad is AdFlowsTest's)
        afternoonRow.findViewById(R.id.details_link).performClick();
        assertEquals("com.dranotia.skitracker.pro.ProActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
