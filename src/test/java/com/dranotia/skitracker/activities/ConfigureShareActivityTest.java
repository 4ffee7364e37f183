package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.TextStyle;
import com.dranotia.skitracker.utils.SensorType;
import com.dranotia.skitracker.utils.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigureShareActivityTest {

    @Test
    public void chosenDataFieldsStyleAndTextAreWhatTheShareScreenReads() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigureShareActivity screen = Robolectric.buildActivity(ConfigureShareActivity.class).setup().get();

        Spinner third = screen.findViewById(R.id.share_slot_3);
        assertEquals(SensorType.SENSOR_ACTIVITY_TIME.ordinal(), third.getSelectedItemPosition());
        third.setSelection(SensorType.SENSOR_SKI_TIME.ordinal());
        third.getOnItemSelectedListener().onItemSelected(third, null, SensorType.SENSOR_SKI_TIME.ordinal(), 0);
        Spinner style = screen.findViewById(R.id.share_style);
        style.getOnItemSelectedListener().onItemSelected(style, null, TextStyle.SHADOW.getValue(), 0);
        screen.findViewById(R.id.share_text).performClick();

        assertEquals(SensorType.SENSOR_SKI_TIME, SettingsPrefs.getSharedSensorAt(context, 2));
        assertEquals(SensorType.SENSOR_MAX_SPEED, SettingsPrefs.getSharedSensorAt(context, 0));
        assertEquals(TextStyle.SHADOW, SettingsPrefs.getShareTheme(context));
        assertTrue(SettingsPrefs.isShareText(context));
    }
}
