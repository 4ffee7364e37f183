package app.session.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.SkiType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.base.BaseActivity;
import app.session.ImportResult;
import app.session.SkiSession;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectAdapterTest {

    /** The import screen's host: a base activity with the picker list. */
    public static class ImportScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            initActivityCompat(savedInstanceState, 0);
            setContentView(new FrameLayout(this));
        }
    }

    private static ImportResult imported(long id) {
        return new ImportResult(new SkiSession(id, "Imported", "", 0, 0, 0, 0, 0, 4200f, 3600000L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0L),
                new ArrayList(), ImportResult.ResultCode.values()[0], new ArrayList<>());
    }

    @Test
    public void rowsAreCheckedAndTheTypeIsSetForOneOrAll() {
        ImportScreen screen = Robolectric.buildActivity(ImportScreen.class).setup().get();
        final Boolean[] checked = new Boolean[2];
        ImportResult first = imported(1000L);
        ImportResult second = imported(2000L);
        ActivitySelectAdapter adapter = new ActivitySelectAdapter(Arrays.asList(first, second), (position, isChecked) -> checked[position] = isChecked);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        ((FrameLayout) screen.findViewById(android.R.id.content)).addView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        boolean before = ((CheckBox) row.findViewById(R.id.normalcheckBox)).isChecked();
        row.findViewById(R.id.whiteRect).performClick();
        // a tap on the row toggles its check and tells the screen
        assertEquals(!before, checked[1]);
        assertEquals(!before, ((CheckBox) row.findViewById(R.id.normalcheckBox)).isChecked());

        row.findViewById(R.id.typeLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment typeDialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ActivityTypeDialog");
        AlertDialog dialog = (AlertDialog) typeDialog.getDialog();
        dialog.findViewById(R.id.activity_type_snowboard).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SkiType.SNOWBOARD.getId(), second.session.getSkiType());
        assertEquals(SkiType.SKI.getId(), first.session.getSkiType());

        row.findViewById(R.id.typeLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ActivityTypeDialog")).getDialog();
        dialog.findViewById(R.id.activity_type_cross_country).performClick();
        ((CheckBox) dialog.findViewById(R.id.activity_type_all)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SkiType.CROSS_COUNTRY.getId(), first.session.getSkiType());
        assertEquals(SkiType.CROSS_COUNTRY.getId(), second.session.getSkiType());
    }
}
