package com.dranotia.skitracker.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.TextStyle;
import com.dranotia.skitracker.utils.SensorType;
import com.dranotia.skitracker.utils.SettingsPrefs;

import app.base.BaseActivity;

/**
 * Settings of the share picture (ShareActivity): the values in its six data fields, the text style, the
 * colour, the data rows and whether the share text goes with the picture.
 */
public class ConfigureShareActivity extends BaseActivity {

    private static final int[] SLOT_IDS = {R.id.share_slot_1, R.id.share_slot_2, R.id.share_slot_3,
            R.id.share_slot_4, R.id.share_slot_5, R.id.share_slot_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_share);
        Toolbar toolbar = findViewById(R.id.configure_share_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SensorType[] sensors = SensorType.values();
        for (int i = 0; i < SLOT_IDS.length; i++) {
            final int position = i;
            bind(SLOT_IDS[i], R.array.share_sensor_names, SettingsPrefs.getSharedSensorAt(this, i).ordinal(),
                    index -> SettingsPrefs.setSharedSensorAt(this, position, sensors[index]));
        }
        bind(R.id.share_style, R.array.share_style_names, SettingsPrefs.getShareTheme(this).getValue(),
                index -> SettingsPrefs.setShareTheme(this, TextStyle.fromIndex(index)));

        final TypedArray colors = getResources().obtainTypedArray(R.array.share_colors);
        final int[] colorValues = new int[colors.length()];
        int selectedColor = 0;
        for (int i = 0; i < colorValues.length; i++) {
            colorValues[i] = colors.getColor(i, 0);
            if (colorValues[i] == SettingsPrefs.getShareColor(this)) selectedColor = i;
        }
        colors.recycle();
        bind(R.id.share_color, R.array.share_color_names, selectedColor,
                index -> SettingsPrefs.setShareColor(this, colorValues[index]));

        CheckBox rows = findViewById(R.id.share_rows);
        rows.setChecked(SettingsPrefs.isShareRows(this));
        rows.setOnCheckedChangeListener((button, checked) -> SettingsPrefs.setShareRows(this, checked));
        CheckBox text = findViewById(R.id.share_text);
        text.setChecked(SettingsPrefs.isShareText(this));
        text.setOnCheckedChangeListener((button, checked) -> SettingsPrefs.setShareText(this, checked));
    }

    private interface Choice {
        void onChosen(int index);
    }

    private void bind(int spinnerId, int namesId, int selected, final Choice choice) {
        Spinner spinner = findViewById(spinnerId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, namesId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choice.onChosen(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
