package com.dranotia.skitracker.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnitsAdapterTest {

    @Test
    public void onlyTheCheckedUnitSystemShowsItsRadioChecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        UnitsAdapter adapter = new UnitsAdapter(activity, new ArrayList<>(Arrays.asList("Metric", "Imperial")));

        adapter.setRowChecked(1);
        View metric = adapter.getView(0, null, parent);
        View imperial = adapter.getView(1, null, parent);
        assertEquals("Imperial", ((TextView) imperial.findViewById(R.id.units_list_row_tv)).getText().toString());
        assertFalse(((RadioButton) metric.findViewById(R.id.units_list_row_rb)).isChecked());
        assertTrue(((RadioButton) imperial.findViewById(R.id.units_list_row_rb)).isChecked());

        adapter.setRowChecked(0);
        assertTrue(((RadioButton) adapter.getView(0, metric, parent).findViewById(R.id.units_list_row_rb)).isChecked());
    }
}
