package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.pro.ProActivity;
import com.dranotia.skitracker.services.SkiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

import app.session.DistanceEntry;
import app.session.FastRide;
import app.session.ListItem;
import app.session.SkiSession;
import listeners.CountdownListener2;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog show(AppCompatActivity host, DialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), "test");
        idle();
        return (AlertDialog) fragment.getDialog();
    }

    private static SkiSession session(String name) {
        return new SkiSession(1000L, name, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);
    }

    /** The launcher, bound to a running SkiService. */
    private static MainActivity startMain() {
        // wifi and mobile data off, as the service reads them when it starts
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        SkiService service = Robolectric.setupService(SkiService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SkiService.class), service.onBind(new Intent()));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void infoDialogShowsTheMessageAndOkCloses() {
        MainActivity main = startMain();
        main.showInfoDialog("Nothing to export");
        idle();
        DialogFragment info = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InfoDialog");
        AlertDialog dialog = (AlertDialog) info.getDialog();
        assertEquals("Nothing to export", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("InfoDialog"));
    }

    @Test
    public void historyOptionsDeleteOrExportAndExportIsProOnly() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ListItem[] picked = new ListItem[2];
        ItemChooserDialogFragment.OnEntryActionListener listener = new ItemChooserDialogFragment.OnEntryActionListener() {
            @Override
            public void onDeleteChosen(ListItem entry) {
                picked[0] = entry;
            }

            @Override
            public void onExportChosen(ListItem entry) {
                picked[1] = entry;
            }
        };
        SkiSession session = session("Morning run");
        AlertDialog dialog = show(host, ItemChooserDialogFragment.newInstance(session, listener));
        ListView options = dialog.findViewById(R.id.item_options_list);
        // a session can be deleted and exported (export is a Pro option)
        assertEquals(2, options.getAdapter().getCount());
        options.performItemClick(null, 1, 1);
        idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), started.getComponent().getClassName());
        assertNull(picked[1]);

        dialog = show(host, ItemChooserDialogFragment.newInstance(session, listener));
        ((ListView) dialog.findViewById(R.id.item_options_list)).performItemClick(null, 0, 0);
        assertSame(session, picked[0]);

        // a fast ride can only be deleted
        dialog = show(host, ItemChooserDialogFragment.newInstance(new FastRide(1000L, 1, 1000L, 50f, 20f, 10f), listener));
        assertEquals(1, ((ListView) dialog.findViewById(R.id.item_options_list)).getAdapter().getCount());
    }

    @Test
    public void dialogsRecreatedWithoutTheirListenerClose() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ItemChooserDialogFragment.newInstance(session("Morning run"), null).show(controller.get().getSupportFragmentManager(), "options");
        new ValueInputDialog((raw, metric) -> { }).show(controller.get().getSupportFragmentManager(), "speed");
        ActivityTypeDialog type = new ActivityTypeDialog();
        type.setActivityTypeListener((picked, all) -> { });
        type.show(controller.get().getSupportFragmentManager(), "type");
        idle();
        // rotation: the system re-creates the three from their empty constructors
        AppCompatActivity host = controller.recreate().get();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("options"));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("speed"));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("type"));
    }

    @Test
    public void deleteConfirmationNamesTheMonthAndConfirms() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 10);
        DistanceEntry month = new DistanceEntry(march.getTimeInMillis());
        final ListItem[] confirmed = new ListItem[1];
        AlertDialog dialog = show(host, ActivityInfoDialog.newInstance(month, item -> confirmed[0] = item));
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("2024"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(month, confirmed[0]);
    }

    @Test
    public void countdownPickerStoresTheValueAndTellsTheListener() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final int[] told = {-1};
        CountdownDialog countdown = new CountdownDialog();
        countdown.setCountdownListener(seconds -> told[0] = seconds);
        AlertDialog dialog = show(host, countdown);
        NumberPicker picker = dialog.findViewById(R.id.countdown);
        assertEquals(10, picker.getValue());

        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, 20);
        assertEquals(20, told[0]);
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(host).getInt("fast_ride_countdown_value", 0));
    }

    @Test
    public void speedInputIsStoredMetricAndWrongInputIsRefused() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(host).edit().putInt("units", 1).commit();
        final float[] entered = {-1f};
        AlertDialog dialog = show(host, new ValueInputDialog((raw, metric) -> entered[0] = metric));
        EditText input = dialog.findViewById(R.id.input);

        input.setText("abc");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wrong_value_error).getVisibility());
        assertEquals(-1f, entered[0], 0f);

        input.setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(16.09f, entered[0], 0.01f);
    }

    @Test
    public void activityEditorWithoutARecordingActivityCloses() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        show(host, new ActivityEditDialog());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("test"));
    }

    @Test
    public void locationPromptOpensTheLocationSettings() {
        MainActivity main = startMain();
        AlertDialog dialog = show(main, new LocationPromptDialog());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("test"));
    }

    @Test
    public void helpTourStepsThroughTheMainScreenAndSkips() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        android.widget.LinearLayout screen = new android.widget.LinearLayout(host);
        screen.setOrientation(android.widget.LinearLayout.VERTICAL);
        for (int id : new int[]{R.id.app_name, R.id.theme_black, R.id.icon, R.id.record_switch, R.id.sensor_switch,
                R.id.gallery_button, R.id.preferences_button}) {
            View view = new View(host);
            view.setId(id);
            screen.addView(view, new android.widget.LinearLayout.LayoutParams(100, 100));
        }
        host.setContentView(screen);
        idle();
        HelpTourDialog tour = new HelpTourDialog(host, screen, 0);
        tour.show();
        idle();
        com.dranotia.skitracker.views.HelpMaskView mask = tour.findViewById(R.id.maskView);
        // first step: the theme switch, second view of the screen
        assertEquals(100f, mask.getHighlight().top, 0f);

        tour.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) tour.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(200f, mask.getHighlight().top, 0f);
        // third step: no view of its own, the whole screen
        tour.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals(0f, mask.getHighlight().top, 0f);
        assertEquals(screen.getHeight(), mask.getHighlight().bottom, 0f);

        tour.findViewById(R.id.skipButton).performClick();
        assertTrue(!tour.isShowing());
    }

    @Test
    public void itemPickerHandsOnTheTappedItem() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ItemAdapter.Item first = new ItemAdapter.Item("Track 1", "Morning", null);
        ItemAdapter.Item second = new ItemAdapter.Item("Track 2", null, null);
        final ItemAdapter.Item[] chosen = new ItemAdapter.Item[1];
        ItemPickerDialog picker = ItemPickerDialog.newInstance();
        picker.setItems(java.util.Arrays.asList(first, second));
        picker.setListener(item -> chosen[0] = item);
        AlertDialog dialog = show(host, picker);
        RecyclerView list = dialog.findViewById(R.id.item_picker_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1000);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertSame(second, chosen[0]);
        assertTrue(!dialog.isShowing());
    }
}
