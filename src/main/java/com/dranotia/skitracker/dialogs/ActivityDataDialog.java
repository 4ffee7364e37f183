/*
 * Lets the user edit an activity's name, description and activity type in a dialog, keeping an
 * ActivityInfoModel, the default SharedPreferences and MainActivity in step. The model is either
 * passed in through setActivityInfoModel or fetched from MainActivity the first time a radio
 * button or spinner item is picked. Widget events update the model and preferences, then call
 * updateActivityInfo, which refreshes the widgets from the model when asked to and hands the model
 * back to MainActivity. Text fields are saved when they lose focus, and dismissal clears their
 * focus so pending edits get saved.
 */
package com.dranotia.skitracker.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ActivityType;
import com.dranotia.skitracker.fragments.MySkiFragment;
import com.dranotia.skitracker.models.ActivityInfoModel;

import java.util.ArrayList;

public class ActivityDataDialog extends DialogFragment {

    private EditText activityNameEt;
    private EditText activityDescriptionEt;
    /**
     * Chooses how the name is produced: typed by the user, from date and time, or from the
     * location.
     */
    private RadioGroup activityNameTypeRg;
    /**
     * Shows an icon for the selected activity type, picked per theme in updateActivityInfo.
     */
    private ImageView activityTypeImgView;
    /**
     * Spinner positions 0, 1 and 2 map to SKI, SNOWBOARD and CROSS_COUNTRY, in the order the
     * adapter items are added.
     */
    private Spinner activityTypeSpinner;

    private MySkiFragment mySkiFragment;

    private boolean setNameTextManually;
    private boolean setDescTextManually;
    private boolean selectManually;

    /**
     * Null until set by the caller or fetched in a widget handler; each update that runs while the
     * fragment is added hands this object back to MainActivity through setActivityInfoModel.
     */
    private ActivityInfoModel activityInfoModel;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_activity_data, null);

        activityNameEt = (EditText) view.findViewById(R.id.activity_name_et);

        activityNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Saves the typed name only when the field loses focus, so preferences and the model are
        // written once per edit, not on each keystroke.
        activityNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Focus is also cleared from onDismiss, so the handler stops if the fragment
                    // is detached or has no context, which the preferences below need.
                    if (!isAdded()) return;
                    if (getContext() == null) return;

                    if (activityInfoModel != null) {
                        // Only the MY_NAME mode keeps typed text; the other modes disable the
                        // field and fill it from the model, so their text is not saved here.
                        if (activityInfoModel.getActivityNameType() == ActivityInfoModel.ActivityNameType.MY_NAME) {

                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("my_activity_name", activityNameEt.getText().toString());
                            editor.commit();

                            activityInfoModel.setActivityNameMyName(activityNameEt.getText().toString());
                            // true means text-only: the widgets are not reset from the model,
                            // which would overwrite the field the user just left; only
                            // MainActivity receives the model.
                            updateActivityInfo(true);
                        }
                    }
                }
            }
        });

        activityDescriptionEt = (EditText) view.findViewById(R.id.activity_description_et);

        activityDescriptionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Same save-on-focus-loss pattern as the name field, but the description is saved whatever
        // the name type is.
        activityDescriptionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("activity_description", activityDescriptionEt.getText().toString());
                    editor.commit();

                    activityInfoModel.setActivityDescription(activityDescriptionEt.getText().toString());
                    updateActivityInfo(true);
                }
            }
        });

        activityNameTypeRg = (RadioGroup) view.findViewById(R.id.activity_name_type_rg);
        setNameTypeCheckedChangeListener();

        activityTypeImgView = (ImageView) view.findViewById(R.id.activity_type_img_view);

        activityTypeSpinner = (Spinner) view.findViewById(R.id.activity_type_spinner);

        // The order of these three entries fixes the position numbers used by
        // setTypeSelectListener and updateActivityInfo and stored under activity_type.
        ArrayList<String> activityTypes = new ArrayList<>();
        activityTypes.add(getString(R.string.ski));
        activityTypes.add(getString(R.string.snowboard));
        activityTypes.add(getString(R.string.cross_country));

        ArrayAdapter<String> activityTypeDataAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, activityTypes);
        activityTypeDataAdapter.setDropDownViewResource(R.layout.spinner_item);
        activityTypeSpinner.setAdapter(activityTypeDataAdapter);
        
        setTypeSelectListener();



        builder.setView(view)

                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The OK button only closes the dialog; text fields are saved by the
                            // focus-loss listeners that onDismiss triggers.
                            dismiss();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        // Applies a model given before the dialog was shown: setActivityInfoModel returned early
        // from updateActivityInfo then because the fragment was not yet added, so the widgets are
        // filled here instead.
        if (activityInfoModel != null) {
            updateActivityInfo(false);
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing focus before the superclass dismisses fires the focus listeners, so a name or
        // description still being edited is written to preferences and the model.
        activityNameEt.clearFocus();
        activityDescriptionEt.clearFocus();
        super.onDismiss(dialog);
    }

    /**
     * Installs the name-type handler; updateActivityInfo also reinstalls it after setting the
     * radio group without triggering it.
     */
    private void setNameTypeCheckedChangeListener() {
        activityNameTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Clearing focus first saves any pending text edit before the name text is
                // replaced below.
                activityNameEt.clearFocus();
                activityDescriptionEt.clearFocus();

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = settings.edit();

                // Falls back to the model held by MainActivity; a failed cast or a missing
                // activity is swallowed and treated as no model.
                if (activityInfoModel == null) {
                    try {
                        activityInfoModel = ((MainActivity) getActivity()).getActivityInfoModel();
                    } catch (Exception e) {

                    }
                }

                // Without a model there is nothing to edit, so the dialog closes.
                if (activityInfoModel == null) {
                    dismiss();
                    return;
                }

                // Each case sets the mode in the model, shows that mode's name and stores a code
                // under activity_name_type: 2 for my name, 0 for date and time, 1 for location.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.activity_name_type_my_name_rb:
                        if (activityInfoModel != null) {
                            activityInfoModel.setActivityNameType(ActivityInfoModel.ActivityNameType.MY_NAME);
                        }
                        setNameTextManually = true;
                        activityNameEt.setText(activityInfoModel.getActivityNameMyName());
                        activityNameEt.setTypeface(null, Typeface.NORMAL);
                        // Only a typed name can be edited; the other two modes disable the field.
                        activityNameEt.setEnabled(true);

                        editor.putInt("activity_name_type", 2);
                        editor.commit();
                        break;
                    case R.id.activity_name_type_date_time_rb:
                        if (activityInfoModel != null) {
                            activityInfoModel.setActivityNameType(ActivityInfoModel.ActivityNameType.DATE_AND_TIME);
                        }
                        setNameTextManually = true;
                        activityNameEt.setText(activityInfoModel.getActivityNameDateAndTime());
                        activityNameEt.setTypeface(null, Typeface.NORMAL);
                        activityNameEt.setEnabled(false);

                        editor.putInt("activity_name_type", 0);
                        editor.commit();
                        break;
                    case R.id.activity_name_type_location_rb:
                        if (activityInfoModel != null) {
                            activityInfoModel.setActivityNameType(ActivityInfoModel.ActivityNameType.LOCATION_NAME);
                        }
                        activityNameEt.setEnabled(false);
                        setNameTextManually = true;
                        activityNameEt.setText(activityInfoModel.getActivityNameLocation());
                        activityNameEt.setTypeface(null, Typeface.NORMAL);

                        // With no location name yet, an italic placeholder is shown instead of an
                        // empty field.
                        if (activityNameEt.getText().toString().isEmpty()) {
                            activityNameEt.setText(getString(R.string.location_replacement));
                            activityNameEt.setTypeface(null, Typeface.ITALIC);
                        }

                        editor.putInt("activity_name_type", 1);
                        editor.commit();
                        break;
                }

                // false makes updateActivityInfo re-sync all widgets from the model with these
                // listeners detached, then push the model to MainActivity.
                updateActivityInfo(false);
            }
        });
    }

    /**
     * Installs the activity-type handler, which like the name-type handler saves pending text and
     * resolves the model before recording the choice.
     */
    private void setTypeSelectListener() {
        activityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                activityNameEt.clearFocus();
                activityDescriptionEt.clearFocus();

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = settings.edit();

                if (activityInfoModel == null) {
                    try {
                        activityInfoModel = ((MainActivity) getActivity()).getActivityInfoModel();
                    } catch (Exception e) {

                    }
                }

                if (activityInfoModel == null) {
                    dismiss();
                    return;
                }

                // Picking the second entry sets SNOWBOARD and stores 1; a position outside 0 to 2
                // leaves the model's type unchanged but is still stored.
                switch (position) {
                    case 0:
                        activityInfoModel.setActivityType(ActivityType.SKI);
                        break;
                    case 1:
                        activityInfoModel.setActivityType(ActivityType.SNOWBOARD);
                        break;
                    case 2:
                        activityInfoModel.setActivityType(ActivityType.CROSS_COUNTRY);
                        break;
                }

                editor.putInt("activity_type", position);
                editor.commit();

                updateActivityInfo(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Syncs the dialog with activityInfoModel and hands the model to MainActivity. With textChange
     * false it rewrites the description, name type, name text, type spinner and icon from the
     * model; with true it skips all widget updates so the field just edited is left alone. It does
     * nothing while the fragment is not added, which is why onCreateDialog calls it again.
     */
    private void updateActivityInfo(boolean textChange) {

        if (!isAdded()) return;

        if (!textChange) {

            selectManually = true;
            setNameTextManually = true;
            setDescTextManually = true;

            if (!textChange) {
                activityDescriptionEt.setText(activityInfoModel.getActivityDescription());
            }
            // Detaching the handlers first keeps check() and setSelection() below from running
            // them, which would clear focus, write preferences and call this method again.
            activityNameTypeRg.setOnCheckedChangeListener(null);
            activityTypeSpinner.setOnItemSelectedListener(null);

            if (activityInfoModel.getActivityNameType() == ActivityInfoModel.ActivityNameType.MY_NAME) {

                activityNameEt.setEnabled(true);

                activityNameTypeRg.check(R.id.activity_name_type_my_name_rb);

                if (!textChange) {
                    activityNameEt.setText(activityInfoModel.getActivityNameMyName());
                    activityNameEt.setTypeface(null, Typeface.NORMAL);
                }
            } else if (activityInfoModel.getActivityNameType() == ActivityInfoModel.ActivityNameType.DATE_AND_TIME) {

                activityNameEt.setEnabled(false);

                activityNameTypeRg.check(R.id.activity_name_type_date_time_rb);
                if (!textChange) {
                    activityNameEt.setText(activityInfoModel.getActivityNameDateAndTime());
                    activityNameEt.setTypeface(null, Typeface.NORMAL);
                }
            } else if (activityInfoModel.getActivityNameType() == ActivityInfoModel.ActivityNameType.LOCATION_NAME) {

                activityNameEt.setEnabled(false);

                activityNameTypeRg.check(R.id.activity_name_type_location_rb);

                if (!textChange) {
                    activityNameEt.setText(activityInfoModel.getActivityNameLocation());

                    if (activityNameEt.getText().toString().isEmpty()) {
                        activityNameEt.setText(getString(R.string.location_replacement));
                        activityNameEt.setTypeface(null, Typeface.ITALIC);
                    }
                }
            }

            // The theme preference picks the icon set: 0 uses the plain icon, 1 the _dark one and
            // any other value the _dark_dark one; for example theme 2 with SNOWBOARD shows
            // ico_activity_snowboard_dark_dark.
            boolean isLight = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0)==0;
            boolean isGold = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0)==1;

            switch (activityInfoModel.getActivityType()) {
                case SKI:
                    activityTypeSpinner.setSelection(0);
                    activityTypeImgView.setImageResource(isLight?R.drawable.ico_activity_ski:isGold?R.drawable.ico_activity_ski_dark:R.drawable.ico_activity_ski_dark_dark);
                    break;
                case SNOWBOARD:
                    activityTypeSpinner.setSelection(1);
                    activityTypeImgView.setImageResource(isLight?R.drawable.ico_activity_snowboard:isGold?R.drawable.ico_activity_snowboard_dark:R.drawable.ico_activity_snowboard_dark_dark);
                    break;
                case CROSS_COUNTRY:
                    activityTypeSpinner.setSelection(2);
                    activityTypeImgView.setImageResource(isLight?R.drawable.ico_activity_cross_country:isGold?R.drawable.ico_activity_cross_country_dark:R.drawable.ico_activity_cross_country_dark_dark);
                    break;
            }

            // Reattached only after all programmatic changes, so later picks by the user are
            // handled again.
            setNameTypeCheckedChangeListener();
            setTypeSelectListener();
        }

        ((MainActivity) getActivity()).setActivityInfoModel(activityInfoModel);
    }

    /**
     * Gives the dialog its model. Called before the dialog is shown, the widget refresh is skipped
     * and happens in onCreateDialog instead; called while it is shown, the widgets update at once.
     */
    public void setActivityInfoModel(ActivityInfoModel activityInfoModel) {
        this.activityInfoModel = activityInfoModel;
        updateActivityInfo(false);
    }
}
