package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.services.SkiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.session.RoutePoint;
import app.session.SkiSession;
import storage.SkiDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {

    private MainActivity main;
    private RecyclerView list;
    private long morning;
    private long afternoon;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // a fresh database for this test's application
        ReflectionHelpers.setStaticField(SkiDatabase.class, "instance", null);
        SkiDatabase database = SkiDatabase.getInstance(app);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 10, 9, 0, 0);
        morning = day.getTimeInMillis();
        afternoon = morning + 5 * 3600000L;
        for (long id : new long[]{morning, afternoon}) {
            database.insertSkiSession(new SkiSession(id, id == morning ? "Morning" : "Afternoon", "", 0, 20f, 10f, 3000f, 1000f,
                    4000f, 7200000L, 3600000L, 1800000L, 1800000L, 2000f, 1500f, 3, 3, 20, 500f, 500f, 1000f, 0, 0L));
            database.insertRoutePoint(new RoutePoint(id, 47.1, 11.2, id + 1000, 1800.0, 5f, 10f, id + 1000, 0));
            database.insertRoutePoint(new RoutePoint(id, 47.2, 11.3, id + 2000, 1700.0, 5f, 10f, id + 2000, 0));
        }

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
                new ComponentName(app, SkiService.class), service.onBind(new android.content.Intent()));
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

    private void openMonthAndDay() {
        waitForRows(1);
        assertTrue(((TextView) row(0).findViewById(R.id.month_name)).getText().toString().contains("2024"));
        row(0).performClick();
        waitForRows(2);
        row(1).performClick();
        waitForRows(4);
        assertEquals("Afternoon", ((TextView) row(2).findViewById(R.id.entry_name)).getText().toString());
        assertEquals("Morning", ((TextView) row(3).findViewById(R.id.entry_name)).getText().toString());
    }

    @Test
    public void sessionsShowByMonthAndDayAndOneIsDeleted() {
        openMonthAndDay();

        AlertDialog options = optionsOf(3);
        ((ListView) options.findViewById(R.id.item_options_list)).performItemClick(null, 0, 0);
        idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DeleteDialog")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, SkiDatabase.getInstance(main).getAllSkiSessions().size());
        // the list is loaded again: one month left
        waitForRows(1);
    }

    @Test
    public void aSessionIsExportedAsGpxAndShared() throws Exception {
        // the export is a Pro option: an hour of temporary premium opens it
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putLong("temporary_premium_start_time", System.currentTimeMillis()).commit();
        openMonthAndDay();

        AlertDialog options = optionsOf(3);
        ((ListView) options.findViewById(R.id.item_options_list)).performItemClick(null, 1, 1);
        AlertDialog export = null;
        for (int i = 0; i < 200 && export == null; i++) {
            idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog() != options && ShadowDialog.getLatestDialog().isShowing()) {
                export = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(10);
        }
        assertNotNull(export);
        String message = ((TextView) export.findViewById(android.R.id.message)).getText().toString();
        File gpx = new File(message.substring(message.indexOf('/'), message.indexOf(".gpx") + 4));
        String content = new String(Files.readAllBytes(gpx.toPath()), "UTF-8");
        assertTrue(content, content.contains("<name>Morning</name>"));
        assertTrue(content, content.contains("lat=\"47.1"));

        export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        android.content.Intent chooser = shadowOf(main).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
    }
}
