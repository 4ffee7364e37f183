package com.dranotia.skitracker.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartTypeAdapterTest {

    private final String[] items = {"Elevation / distance", "Elevation / time", "Speed / distance", "Speed / time"};
    private final String[] shortItems = {"ELE/D", "ELE/T", "SPD/D", "SPD/T"};

    @Test
    public void spinnerShowsShortModeAndListsFullModesWithSpeedLockedForFreeUsers() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        ChartTypeAdapter adapter = new ChartTypeAdapter(context, R.id.spinner_item_tv, items, shortItems, false);

        TextView header = adapter.getView(2, null, parent).findViewById(R.id.spinner_item_tv);
        assertEquals("SPD/D", header.getText().toString());

        TextView elevation = adapter.getDropDownView(1, null, parent).findViewById(R.id.spinner_item_tv);
        TextView speed = adapter.getDropDownView(3, null, parent).findViewById(R.id.spinner_item_tv);
        assertEquals("Elevation / time", elevation.getText().toString());
        assertEquals("Speed / time", speed.getText().toString());
        assertEquals(1f, elevation.getAlpha(), 0f);
        assertEquals(0.5f, speed.getAlpha(), 0f);

        TextView unlocked = new ChartTypeAdapter(context, R.id.spinner_item_tv, items, shortItems, true)
                .getDropDownView(3, null, parent).findViewById(R.id.spinner_item_tv);
        assertEquals(1f, unlocked.getAlpha(), 0f);
    }
}
