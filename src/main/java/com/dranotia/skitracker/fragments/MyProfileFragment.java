/*
 * Preference screen for the user's gender and body weight, whose layout depends on the stored
 * units setting. onCreatePreferences2 loads the metric or imperial XML, and onViewCreated then
 * wires summaries and change listeners onto the loaded preferences. A weight edit is parsed,
 * range-checked, shown in the summary, mirrored into the other unit's key and passed to
 * TrackerDataManager in kilograms. Any accepted gender or weight change sets settingsChanged,
 * which the host reads through isSettingsChanged.
 */
package com.dranotia.skitracker.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.XpPreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranotia.exalocation.managers.TrackerDataManager;
import com.dranotia.exalocation.utils.UnitConverter;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.EditDecimalPreference;

public class MyProfileFragment extends XpPreferenceFragment {

    /**
     * Starts false and is only set to true, by an accepted gender or weight change; nothing in
     * this class resets it.
     */
    private boolean settingsChanged;

    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {
        // A units value of 0, also the default when the key is absent, selects the metric layout,
        // and any other value selects the imperial one; initPreferences repeats this test, so both
        // must agree on which weight key exists.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0) == 0) {
            setPreferencesFromResource(R.xml.my_profile_preferences, rootKey);
        } else {
            setPreferencesFromResource(R.xml.my_profile_preferences_imperial, rootKey);
        }
    }

    /**
     * Factory that stores rootKey in the arguments Bundle under the base class's
     * ARG_PREFERENCE_ROOT key.
     */
    public static MyProfileFragment newInstance(String rootKey) {
        Bundle args = new Bundle();
        args.putString(ARG_PREFERENCE_ROOT, rootKey);


        MyProfileFragment fragment = new MyProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = getListView();
        listView.setBackgroundColor(Color.parseColor("#f2f2f2"));

        // Relies on the preferences already loaded by onCreatePreferences2, since the casts and
        // calls below use what findPreference returns.
        initPreferences();
    }

    public boolean isSettingsChanged() {
        return settingsChanged;
    }

    private void initPreferences() {
        final ListPreference genderPreference = (ListPreference) findPreference("gender");

        // A missing gender key counts as "0", so a fresh profile shows the man summary; any stored
        // value other than "0" shows woman.
        if (getPreferenceManager().getSharedPreferences().getString("gender", "0").equalsIgnoreCase("0")) {
            genderPreference.setSummary(getString(R.string.man));
        } else {
            genderPreference.setSummary(getString(R.string.woman));
        }

        // Updates the summary from the new value, and returning true lets the preference keep it.
        genderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("0")) {
                    genderPreference.setSummary(getString(R.string.man));
                } else {
                    genderPreference.setSummary(getString(R.string.woman));
                }

                settingsChanged = true;

                return true;
            }
        });

        // Same units test as onCreatePreferences2, so only the weight key in the loaded XML is
        // looked up: "weight" in kilograms for metric, "weight_imperial" in pounds otherwise.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0) == 0) {
            final EditDecimalPreference weightPreference = (EditDecimalPreference) findPreference("weight");
            // Stored weights are written with String.format in the default locale and may hold a
            // comma, so commas become dots before parsing, e.g. "72,5" reads as 72.5; a missing
            // key defaults to 70 kg.
            float weightInKg = Float.parseFloat(getPreferenceManager().getSharedPreferences().getString("weight", "70").replaceAll(",", "."));
            weightPreference.setSummary(String.format("%.1f %s", weightInKg, getString(R.string.kg)));
            weightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    float weight = 0.0F;
                    try {
                        // User input is normalised the same way, so typing 80,5 gives 80.5.
                        weight = Float.parseFloat(newValue.toString().replaceAll(",", "."));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), getString(R.string.wrong_format), Toast.LENGTH_LONG).show();
                        // Returning false rejects the edit, so the previous stored value and
                        // summary stay in place.
                        return false;
                    }

                    // Values above 1000 are refused with a toast, and exactly 1000 still passes.
                    if (weight > 1000) {
                        Toast.makeText(getContext(), getString(R.string.wrong_value), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    weightPreference.setSummary(String.format("%.1f %s", weight, getString(R.string.kg)));
                    // Keeps the pounds key in step so the imperial screen shows the same weight;
                    // commit writes it synchronously before the listener returns.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("weight_imperial", String.format("%.1f", UnitConverter.kgToLbs(weight))).commit();
                    // Passes the new mass in kilograms to TrackerDataManager.
                    TrackerDataManager trackerDataManager = TrackerDataManager.getInstance(weight);
                    trackerDataManager.setUserMassInKg(weight);
                    settingsChanged = true;
                    return true;
                }
            });
        } else {
            // Imperial branch: the pounds value is shown and edited, defaulting to 155 when unset,
            // and the kilogram key is kept in step.
            final EditDecimalPreference weightPreference = (EditDecimalPreference) findPreference("weight_imperial");
            float weightInLbs = Float.parseFloat(getPreferenceManager().getSharedPreferences().getString("weight_imperial", "155").replaceAll(",", "."));
            weightPreference.setSummary(String.format("%.1f %s", weightInLbs, getString(R.string.lbs)));
            weightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    float weight = 0.0F;
                    try {
                        weight = Float.parseFloat(newValue.toString().replaceAll(",", "."));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), getString(R.string.wrong_format), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    // Same 1000 limit, applied here to the value in pounds.
                    if (weight > 1000) {
                        Toast.makeText(getContext(), getString(R.string.wrong_value), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    weightPreference.setSummary(String.format("%.1f %s", weight, getString(R.string.lbs)));
                    // Writes the kilogram equivalent to "weight", so the metric key and
                    // TrackerDataManager both receive kilograms.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("weight", String.format("%.1f", UnitConverter.lbsToKg(weight))).commit();
                    TrackerDataManager trackerDataManager = TrackerDataManager.getInstance(UnitConverter.lbsToKg(weight));
                    trackerDataManager.setUserMassInKg(UnitConverter.lbsToKg(weight));
                    settingsChanged = true;
                    return true;
                }
            });
        }
    }
}
