/*
 * Edits the user's profile: the shared profile object held by InstanceHolder, plus the activity
 * type, height and weight, which live only in default SharedPreferences. onCreate first loads the
 * profile from SkiDatabase if the holder has none, then initWidgets builds the views and fills
 * them from the profile and the preferences. Gender, birthday and image path go into the profile
 * object as soon as they are picked. Typed text fields are copied in only by saveProfile on each
 * onPause, which then writes the whole profile to the database on a worker thread. Height and
 * weight are committed as soon as their dialogs are confirmed, in the unit the "units" preference
 * selects at that moment (0 shows metric labels, any other value imperial).
 */
package com.dranotia.skitracker.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.dranotia.skitracker.utils.InstanceHolder;
import com.dranotia.exalocation.utils.UnitConverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.base.BaseActivity;
import storage.SkiDatabase;
import com.dranotia.skitracker.enums.Gender;

/**
 * Acts as its own View.OnClickListener, so the image, the athlete header and both gender buttons
 * share one onClick that dispatches by view id.
 */
public class MyProfileDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every view field is assigned in initWidgets and stays null until onCreate calls it after
     * setContentView.
     */
    private Toolbar toolbar;
    private CircleImageView profileImage;
    private EditText nickNameEdit;
    private EditText emailEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText cityEdit;
    private EditText stateEdit;
    private ImageView activityTypeImage;
    private Spinner activityTypeSpinner;
    private RelativeLayout athleteInfoHeader;
    private RelativeLayout athleteInfoLayout;
    private RelativeLayout editInfoLayout;
    private ImageButton manButton;
    private ImageButton womanButton;

    private TextView manLabel;
    private TextView womanLabel;
    private EditText birthdayEdit;
    private EditText heightEdit;
    private EditText weightEdit;

    private ImageView expandCollapseImage;



    /**
     * Ties the gallery request started in launchImagePicker to the result check in
     * onActivityResult; both must use the same value.
     */
    private final int pickImageRequestCode = 1045;
    /**
     * True while editInfoLayout is visible; initWidgets starts it at true, and toggleInfoSection
     * reads it to decide which way to flip.
     */
    private boolean infoExpanded;

    /**
     * Must run after setContentView and after the holder has a profile, because nearly every step
     * either looks up a view or reads the profile. The order inside matters too: labels are found
     * before updateGenderSelection colors them, and birthdayEdit is found before
     * updateBirthdayText writes to it.
     */
    private void initWidgets() {
        Log.d("SkiTrackerBackup", "initWidgets");

        // Keeps the soft keyboard closed when the window first gains focus, even though an
        // EditText could take focus on open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        infoExpanded = true;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The arrow takes the normal back path, and leaving the activity pauses it, so onPause
        // still calls saveProfile.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.my_profile));
        }

        // Theme 0 keeps the toolbar colors from the layout. For any other theme, gold builds use
        // one dark palette for theme 1 and a darker one for every other value; other builds always
        // use the darker palette. setNavigationIcon has already run, so the toolbar has an
        // ImageButton child for findNavigationButton to tint.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0) != 0 ) {
            if (getResources().getBoolean(R.bool.is_gold)) {
                if (PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0) ==  1) {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorBarDarkTheme));
                    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbarDarkThemeTextColor));
                    findNavigationButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.toolbarItemColorDark));
                } else {
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorBarDarkDarkTheme));
                    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorButton));
                    findNavigationButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.colorButton));
                }
            } else {
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorBarDarkDarkTheme));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorButton));
                findNavigationButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.colorButton));
            }
        }

        profileImage = findViewById(R.id.profile_edit_image_view);
        // Placeholder face, shown until loadProfileImage replaces it with the stored picture after
        // layout.
        profileImage.setImageResource(R.drawable.empty_face);
        profileImage.setOnClickListener(this);

        nickNameEdit = findViewById(R.id.profile_edit_nick_name_et);
        emailEdit = findViewById(R.id.profile_edit_email_et);
        firstNameEdit = findViewById(R.id.profile_edit_first_name_et);
        lastNameEdit = findViewById(R.id.profile_edit_last_name_et);
        cityEdit = findViewById(R.id.profile_edit_city_et);
        stateEdit = findViewById(R.id.profile_edit_state_et);
        activityTypeImage = findViewById(R.id.profile_edit_activity_type_img_view);
        activityTypeSpinner = findViewById(R.id.profile_edit_activity_type_spinner);
        // The list order (ski, snowboard, cross country) defines positions 0, 1 and 2. The stored
        // "activity_type" int and the icon switch in setupActivitySpinner both depend on that
        // mapping.
        List<String> activityTypeList = new ArrayList<String>();
        activityTypeList.add(getString(R.string.ski));
        activityTypeList.add(getString(R.string.snowboard));
        activityTypeList.add(getString(R.string.cross_country));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, activityTypeList);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        activityTypeSpinner.setAdapter(spinnerAdapter);
        // Values 0 to 2 select the matching position. Any other stored value leaves the spinner's
        // selection untouched.
        int activityType = PreferenceManager.getDefaultSharedPreferences(this).getInt("activity_type", 0);
        switch (activityType) {
            case 0:
                activityTypeSpinner.setSelection(0);
                break;
            case 1:
                activityTypeSpinner.setSelection(1);
                break;
            case 2:
                activityTypeSpinner.setSelection(2);
                break;
        }
        // The icon is set only inside this listener, so activityTypeImage shows the stored type
        // once the spinner reports its selection.
        setupActivitySpinner();

        athleteInfoHeader = findViewById(R.id.profile_edit_athlete_information_layout);
        athleteInfoHeader.setOnClickListener(this);

        manButton = findViewById(R.id.profile_edit_man_btn);
        manButton.setOnClickListener(this);
        womanButton = findViewById(R.id.profile_edit_woman_btn);
        womanButton.setOnClickListener(this);

        athleteInfoLayout = findViewById(R.id.profile_athelete_info_layout);

        expandCollapseImage = findViewById(R.id.profile_edit_info_expand_collapse_btn);

        editInfoLayout = findViewById(R.id.profile_edit_info_layout);

        // The button's height is 0 until it has been laid out, so the resize waits for the first
        // global layout. The listener removes itself first, so athleteInfoLayout takes the
        // button's height once and is not resized on later layout passes.
        manButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                manButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) athleteInfoLayout.getLayoutParams();
                layoutParams.height = manButton.getHeight();
                athleteInfoLayout.setLayoutParams(layoutParams);
            }
        });

        // These must be assigned before updateGenderSelection, which sets their text colors.
        manLabel = findViewById(R.id.profile_edit_man_tv);
        womanLabel = findViewById(R.id.profile_edit_woman_tv);
        // A profile with no gender falls into the last branch of updateGenderSelection, which
        // greys out both options.
        updateGenderSelection(InstanceHolder.getInstance().getProfile().getGender());

        birthdayEdit = findViewById(R.id.profile_edit_birthday_et);
        heightEdit = findViewById(R.id.profile_edit_height_et);
        weightEdit = findViewById(R.id.profile_edit_weight_et);

        // The Calendar starts from the current moment and only year, month and day are replaced,
        // so the stored Date keeps today's time of day. monthOfYear is zero-based like
        // Calendar.MONTH; picking March passes 2, which is stored unchanged.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                InstanceHolder.getInstance().getProfile().setBirthday(calendar.getTime());
                updateBirthdayText(InstanceHolder.getInstance().getProfile().getBirthday());
            }

        };

        // Not focusable, so a tap opens the date dialog instead of the keyboard. The text changes
        // only through updateBirthdayText. The height and weight fields below use the same
        // pattern.
        birthdayEdit.setFocusable(false);
        birthdayEdit.setClickable(true);
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date birthday = InstanceHolder.getInstance().getProfile().getBirthday();
                // With no stored birthday, the dialog opens on today's day and month 24 years
                // back. This value only positions the dialog; the profile changes only when a date
                // is confirmed through the listener above.
                if (birthday == null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 24);
                    birthday = calendar.getTime();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthday);
                new DatePickerDialog(MyProfileDataActivity.this, date,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });

        heightEdit.setFocusable(false);
        heightEdit.setClickable(true);
        heightEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHeightPicker();
            }
        });

        weightEdit.setFocusable(false);
        weightEdit.setClickable(true);
        weightEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeightPicker();
            }
        });

        updateBirthdayText(InstanceHolder.getInstance().getProfile().getBirthday());
        // The image is decoded only when a path is stored; otherwise the placeholder stays.
        if (InstanceHolder.getInstance().getProfile().getProfileImagePath() != null) {
            loadProfileImage();
        }

        // Each text field is filled only when the profile value is neither null nor empty, so the
        // layout's own content stays otherwise. saveProfile applies the same non-empty rule in the
        // other direction.
        if (InstanceHolder.getInstance().getProfile().getNickname() != null && !InstanceHolder.getInstance().getProfile().getNickname().isEmpty()) {
            nickNameEdit.setText(InstanceHolder.getInstance().getProfile().getNickname());
        }
        if (InstanceHolder.getInstance().getProfile().getEmail() != null && !InstanceHolder.getInstance().getProfile().getEmail().isEmpty()) {
            emailEdit.setText(InstanceHolder.getInstance().getProfile().getEmail());
        }
        if (InstanceHolder.getInstance().getProfile().getFirstName() != null && !InstanceHolder.getInstance().getProfile().getFirstName().isEmpty()) {
            firstNameEdit.setText(InstanceHolder.getInstance().getProfile().getFirstName());
        }
        if (InstanceHolder.getInstance().getProfile().getLastName() != null && !InstanceHolder.getInstance().getProfile().getLastName().isEmpty()) {
            lastNameEdit.setText(InstanceHolder.getInstance().getProfile().getLastName());
        }
        if (InstanceHolder.getInstance().getProfile().getCity() != null && !InstanceHolder.getInstance().getProfile().getCity().isEmpty()) {
            cityEdit.setText(InstanceHolder.getInstance().getProfile().getCity());
        }
        if (InstanceHolder.getInstance().getProfile().getState() != null && !InstanceHolder.getInstance().getProfile().getState().isEmpty()) {
            stateEdit.setText(InstanceHolder.getInstance().getProfile().getState());
        }

        // Height and weight come from SharedPreferences, not from the profile object.
        updateHeightText();
        updateWeightText();

        Log.d("SkiTrackerProfile", "After initializing widgets");
    }

    /**
     * The request code lets onActivityResult recognize the answer. The returned content Uri is
     * turned into a file path there.
     */
    private void launchImagePicker() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, pickImageRequestCode);
    }

    /**
     * Three visual states: MAN and WOMAN each highlight one button and label, and any other value,
     * null included, shows both unselected. Only views change here; onClick stores the gender in
     * the profile before calling this.
     */
    private void updateGenderSelection(Gender gender) {
        if (gender == Gender.MAN) {
            manButton.setImageResource(R.drawable.profile_man_selected);
            womanButton.setImageResource(R.drawable.profile_woman);
            manLabel.setTextColor(ContextCompat.getColor(this, R.color.colorProfileProgressGradientTop));
            womanLabel.setTextColor(ContextCompat.getColor(this, R.color.colorProfileGray));
        }
        else if (gender == Gender.WOMAN) {
            manButton.setImageResource(R.drawable.profile_man);
            womanButton.setImageResource(R.drawable.profile_woman_selected);
            manLabel.setTextColor(ContextCompat.getColor(this, R.color.colorProfileGray));
            womanLabel.setTextColor(ContextCompat.getColor(this, R.color.colorProfileProgressGradientTop));
        } else {
            manButton.setImageResource(R.drawable.profile_man);
            womanButton.setImageResource(R.drawable.profile_woman);
            manLabel.setTextColor(ContextCompat.getColor(this, R.color.colorProfileGray));
            womanLabel.setTextColor(ContextCompat.getColor(this, R.color.colorProfileGray));
        }
    }

    /**
     * On each selection, the icon for the position is set and the position is committed to
     * "activity_type". Then a broadcast limited by setPackage to this app announces the change.
     * commit writes synchronously, so receivers that read the preference after the broadcast see
     * the new value. Only positions 0 to 2 exist because the adapter holds three items.
     */
    private void setupActivitySpinner() {
        activityTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("SkiTrackerBackup", "On spinner item selected: " + i);
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).edit();
                switch (i) {
                    case 0:
                        activityTypeImage.setImageResource(R.drawable.ico_activity_ski);
                        break;
                    case 1:
                        activityTypeImage.setImageResource(R.drawable.ico_activity_snowboard);
                        break;
                    case 2:
                        activityTypeImage.setImageResource(R.drawable.ico_activity_cross_country);
                        break;
                }
                prefs.putInt("activity_type", i);
                prefs.commit();
                sendBroadcast(new Intent("com.dranotia.skitracker.ACTIVITY_TYPE_CHANGED").setPackage(getPackageName()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Height is stored either as "profile_user_height" (a float in centimetres) or as the
     * "profile_user_height_feet" and "profile_user_height_inches" ints. Saving in one unit removes
     * the other unit's keys. Loading prefers the key of the current unit and converts from the
     * other one when only that is present.
     */
    private void showHeightPicker() {
        Log.d("SkiTrackerBackup", "Should show height picker");
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogLayout = inflater.inflate(R.layout.dialog_height_picker, null);
        float savedHeightInCm = PreferenceManager.getDefaultSharedPreferences(this).getFloat("profile_user_height", 0);
        int feet = PreferenceManager.getDefaultSharedPreferences(this).getInt("profile_user_height_feet", 0);
        int inches = PreferenceManager.getDefaultSharedPreferences(this).getInt("profile_user_height_inches", 0);
        final NumberPicker numberPicker1 = dialogLayout.findViewById(R.id.dialog_height_picker_first_picker);
        final NumberPicker numberPicker2 = dialogLayout.findViewById(R.id.dialog_height_picker_second_picker);
        final TextView units1 = dialogLayout.findViewById(R.id.dialog_height_picker_first_tv);
        final TextView units2 = dialogLayout.findViewById(R.id.dialog_height_picker_second_tv);

        // The picker ranges depend on the unit: metric allows 0 to 2 m plus 0 to 99 cm, imperial 0
        // to 8 ft plus 0 to 11 in. The second picker therefore never carries into the first.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0) {
            units1.setText(getString(R.string.m));
            units2.setText(getString(R.string.cm));
            numberPicker1.setMinValue(0);
            numberPicker1.setMaxValue(2);
            numberPicker2.setMinValue(0);
            numberPicker2.setMaxValue(99);
        } else {
            units1.setText(getString(R.string.ft));
            units2.setText(getString(R.string.in));
            numberPicker1.setMinValue(0);
            numberPicker1.setMaxValue(8);
            numberPicker2.setMinValue(0);
            numberPicker2.setMaxValue(11);

        }

        // Metric loading falls back from stored centimetres to converted feet and inches, then to
        // 1 m 75 cm. For example, 5 ft 10 in gives 5*12*2.54 + 10*2.54 = 177.8, truncated to 177,
        // so the pickers show 1 and 77.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0) {
            if (savedHeightInCm != 0) {
                // The cast applies before the division, so 182.0 becomes 182, then 182/100 = 1 and
                // 182%100 = 82.
                numberPicker1.setValue((int) savedHeightInCm / 100);
                numberPicker2.setValue((int) savedHeightInCm % 100);
            } else if (feet != 0) {
                int heightInCm = (int) (feet * 12 * 2.54 + inches * 2.54);
                numberPicker1.setValue((int) heightInCm / 100);
                numberPicker2.setValue((int) heightInCm % 100);
            } else {
                numberPicker1.setValue(1);
                numberPicker2.setValue(75);
            }
        } else {
            // Imperial loading checks only whether feet is non-zero, so inches stored with 0 feet
            // count as no value. Otherwise the stored centimetres, or 175 cm by default, are
            // converted through UnitConverter.cmToFeetInches, whose array holds feet at index 0
            // and inches at index 1.
            if (feet != 0) {
                Log.d("SkiTrackerProfile", "Feet: " + feet + ", inches: " + inches);
                numberPicker1.setValue(feet);
                numberPicker2.setValue(inches);
            } else if (savedHeightInCm != 0) {
                int[] feetInches = UnitConverter.cmToFeetInches(savedHeightInCm);
                numberPicker1.setValue(feetInches[0]);
                numberPicker2.setValue(feetInches[1]);
            } else {
                int[] feetInches = UnitConverter.cmToFeetInches(175);
                numberPicker1.setValue(feetInches[0]);
                numberPicker2.setValue(feetInches[1]);
            }

        }

        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.profile_height)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int value1 = numberPicker1.getValue();
                        int value2 = numberPicker2.getValue();


                        // The unit is read again when OK is pressed rather than captured when the
                        // dialog opened. Metric saves value1*100+value2 centimetres, so 1 and 82
                        // store 182.0, and removes both imperial keys. Imperial uses two commits:
                        // the first stores feet and removes the centimetre key, the second stores
                        // inches.
                        if (PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).getInt("units", 0) == 0) {
                            PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).edit().putFloat("profile_user_height", value1 * 100 + value2).remove("profile_user_height_feet").remove("profile_user_height_inches").commit();
                        } else {
                            Log.d("SkiTrackerProfile", "Saving values, feet: " + numberPicker1.getValue() + ", inches: " + numberPicker2.getValue());
                            PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).edit().putInt("profile_user_height_feet", numberPicker1.getValue()).remove("profile_user_height").commit();
                            PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).edit().putInt("profile_user_height_inches", numberPicker2.getValue()).commit();
                        }

                        // The field is refreshed from the just-committed preferences, so it
                        // follows the same rules as the initial display.
                        updateHeightText();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Each call flips infoExpanded and sets the section's visibility and the header icon to match.
     * A tap on athleteInfoHeader reaches this through onClick.
     */
    private void toggleInfoSection() {
        if (infoExpanded) {
            infoExpanded = false;
            editInfoLayout.setVisibility(View.GONE);
            expandCollapseImage.setImageResource(R.drawable.collapse);
        }
        else {
            infoExpanded = true;
            editInfoLayout.setVisibility(View.VISIBLE);
            expandCollapseImage.setImageResource(R.drawable.expand);
        }
    }

    /**
     * Weight is stored as a float under "weight_in_kg" or "weight_in_lbs", with tenths chosen on
     * the second picker (0 to 9). Metric whole units range from 0 to 200, imperial from 0 to 400.
     * Loading prefers the current unit's key, converts from the other one, or falls back to 70 kg
     * or 150 lbs.
     */
    private void showWeightPicker() {
        Log.d("SkiTrackerProfile", "Should show weight picker");
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogLayout = inflater.inflate(R.layout.dialog_weight_picker, null);
        float savedWeightInKg = PreferenceManager.getDefaultSharedPreferences(this).getFloat("weight_in_kg", 0);
        float savedWeightInLbs = PreferenceManager.getDefaultSharedPreferences(this).getFloat("weight_in_lbs", 0);
        final NumberPicker numberPicker1 = dialogLayout.findViewById(R.id.dialog_weight_picker_first_picker);
        final NumberPicker numberPicker2 = dialogLayout.findViewById(R.id.dialog_weight_picker_second_picker);
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0) {
            numberPicker1.setMinValue(0);
            numberPicker1.setMaxValue(200);
            numberPicker2.setMinValue(0);
            numberPicker2.setMaxValue(9);
            if (savedWeightInKg != 0) {
                numberPicker1.setValue((int) savedWeightInKg);
                // The fractional part is scaled to tenths and rounded: 72.5 kg leaves 0.5, times
                // 10 is 5, so the pickers show 72 and 5.
                float value = (savedWeightInKg - (int) savedWeightInKg) * 10;
                Log.d("SkiTrackerProfile", "Setting pickers: " + (int) value);
                numberPicker2.setValue(Math.round(value));
            } else if (savedWeightInLbs != 0) {

                float weightInKg = UnitConverter.lbsToKg(savedWeightInLbs);
                numberPicker1.setValue((int) weightInKg);
                numberPicker2.setValue(Math.round((weightInKg - (int)weightInKg) * 10));
            } else {
                numberPicker1.setValue(70);
                numberPicker2.setValue(0);
            }
        } else {
            numberPicker1.setMinValue(0);
            numberPicker1.setMaxValue(400);
            numberPicker2.setMinValue(0);
            numberPicker2.setMaxValue(9);
            if (savedWeightInLbs != 0) {
                numberPicker1.setValue((int) savedWeightInLbs);
                numberPicker2.setValue(Math.round(((float) savedWeightInLbs - (int)savedWeightInLbs) * 10));
            } else if (savedWeightInKg != 0) {
                float weightInLbs = UnitConverter.kgToLbs(savedWeightInKg);
                numberPicker1.setValue((int) weightInLbs);
                numberPicker2.setValue(Math.round((weightInLbs - (int)weightInLbs) * 10));
            } else {
                numberPicker1.setValue(150);
                numberPicker2.setValue(0);
            }

        }
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.profile_weight)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).getInt("units", 0) == 0) {
                            // Whole units plus tenths: 72 and 5 give 72.5. The other unit's key is
                            // removed, so later loads read only this value.
                            float weightInKg = numberPicker1.getValue() * 1.0f + numberPicker2.getValue() * 1.0f / 10.0f;
                            PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).edit().putFloat("weight_in_kg", weightInKg).remove("weight_in_lbs").commit();
                        } else {
                            float weightInLbs = numberPicker1.getValue() * 1.0f + numberPicker2.getValue() * 1.0f / 10.0f;
                            PreferenceManager.getDefaultSharedPreferences(MyProfileDataActivity.this).edit().putFloat("weight_in_lbs", weightInLbs).remove("weight_in_kg").commit();
                        }

                        updateWeightText();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * A null date leaves the field as it is. Non-null dates use the medium date style of the
     * default locale.
     */
    private void updateBirthdayText(Date birthday) {
        if (birthday != null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String dateString = df.format(birthday);
            birthdayEdit.setText(dateString);
        }
    }

    /**
     * Empty fields are skipped, so clearing a field on screen does not erase the stored value. The
     * database write runs on a new thread so onPause does not wait on storage. That thread reads
     * the shared profile object at the moment it runs.
     */
    private void saveProfile() {

        if (!nickNameEdit.getText().toString().isEmpty()) {
            InstanceHolder.getInstance().getProfile().setNickname(nickNameEdit.getText().toString());
        }

        if (!emailEdit.getText().toString().isEmpty()) {
            InstanceHolder.getInstance().getProfile().setEmail(emailEdit.getText().toString());
        }
        if (!firstNameEdit.getText().toString().isEmpty()) {
            InstanceHolder.getInstance().getProfile().setFirstName(firstNameEdit.getText().toString());
        }
        if (!lastNameEdit.getText().toString().isEmpty()) {
            InstanceHolder.getInstance().getProfile().setLastName(lastNameEdit.getText().toString());
        }
        if (!cityEdit.getText().toString().isEmpty()) {
            InstanceHolder.getInstance().getProfile().setCity(cityEdit.getText().toString());
        }
        if (!stateEdit.getText().toString().isEmpty()) {
            InstanceHolder.getInstance().getProfile().setState(stateEdit.getText().toString());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SkiDatabase.getInstance(getApplicationContext()).saveProfile(InstanceHolder.getInstance().getProfile());
            }
        }).start();
    }

    /**
     * The stored path becomes a file Uri, and decoding waits for the next global layout of
     * profileImage because decodeScaledBitmap scales against the view's width, which is 0 before
     * layout. The listener removes itself so decoding happens once per call. Decoding errors are
     * printed and leave the current image in place. Callers check that the path is non-null before
     * calling, since new File rejects null.
     */
    private void loadProfileImage() {
        File file = new File( InstanceHolder.getInstance().getProfile().getProfileImagePath());
        final Uri imageUri = Uri.fromFile(file);

        try {
            profileImage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            profileImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            try {
                                profileImage.setImageBitmap(decodeScaledBitmap(imageUri, profileImage));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        catch (Exception e) {
        }
    }


    /**
     * Decodes in two passes. The first sets inJustDecodeBounds, so only the dimensions are read
     * and no pixels are allocated. The stream is then reopened, because the first pass consumed
     * it, and decoded with a power-of-two inSampleSize. For example, a 4000x3000 image and a 200
     * px wide view give a ratio of 20, a sample size of 16, and a bitmap of about 250x187.
     */
    private Bitmap decodeScaledBitmap(Uri pictureUri, ImageView imageView)
            throws IOException
    {
        InputStream input = getContentResolver().openInputStream(pictureUri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, options);
        input.close();

        // BitmapFactory reports -1 dimensions when it cannot decode the stream, and null is
        // returned instead of running the second pass.
        if ((options.outWidth == -1) || (options.outHeight == -1))
            return null;

        // Scaling uses the longer side against the view's width. An image no larger than the view
        // keeps ratio 1, which is decoded at full size.
        int originalSize = (options.outHeight > options.outWidth) ? options.outHeight
                : options.outWidth;
        double ratio = 1;

        if (originalSize > imageView.getWidth())
            ratio = (originalSize / (imageView.getWidth() * 1.0));

        options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(ratio);
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = getContentResolver().openInputStream(pictureUri);
        Bitmap resultBitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();

        return resultBitmap;
    }

    // Largest power of two not above the ratio, at least 1
    private int calculateInSampleSize(double ratio) {
        // Flooring first keeps the result at or below the ratio: 7.5 floors to 7, whose highest
        // one bit is 4. highestOneBit returns 0 for 0, and the final line turns that into 1.
        int floorRatio =(int) Math.floor(ratio);
        int maxPowerOfTwo = Integer.highestOneBit(floorRatio);

        return maxPowerOfTwo == 0 ? 1 : maxPowerOfTwo;
    }

    /**
     * Returns the first ImageButton among the toolbar's direct children, or null when there is
     * none. initWidgets uses it to tint the navigation arrow.
     */
    private ImageButton findNavigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                return (ImageButton)toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Uses the same precedence as showHeightPicker's loading, but shows an empty field instead of
     * a default when no height is stored. In metric, 182 cm shows as 1 and 82 joined with the m
     * and cm strings. In imperial, 5 ft 10 in shows as 5' 10''.
     */
    private void updateHeightText() {
        float savedHeightInCm = PreferenceManager.getDefaultSharedPreferences(this).getFloat("profile_user_height", 0);
        int feet = PreferenceManager.getDefaultSharedPreferences(this).getInt("profile_user_height_feet", 0);
        int inches = PreferenceManager.getDefaultSharedPreferences(this).getInt("profile_user_height_inches", 0);


            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0) {
                if (savedHeightInCm != 0) {
                    heightEdit.setText((int) savedHeightInCm / 100 + getString(R.string.m) + " " + ((int) savedHeightInCm % 100) + getString(R.string.cm));
                } else if (feet != 0) {
                    int heightInCm = (int) (feet * 12 * 2.54 + inches * 2.54);
                    heightEdit.setText((int) heightInCm / 100 + getString(R.string.m) + " " + ((int) heightInCm % 100) + getString(R.string.cm));
                } else {
                    heightEdit.setText("");
                }
            } else {
                if (feet != 0) {
                    heightEdit.setText(feet + "\' " + inches + "\'\'");
                } else if (savedHeightInCm != 0) {
                    int[] feetInches = UnitConverter.cmToFeetInches(savedHeightInCm);
                    heightEdit.setText(feetInches[0] + "\' " + feetInches[1] + "\'\'");
                } else {
                    heightEdit.setText("");
                }
            }

    }

    /**
     * Always prints one decimal. Unlike the height field, it shows 70.0 kg or 150.0 lbs when
     * nothing is stored, which matches the pickers' defaults. String.format uses the default
     * locale, so the decimal separator follows the device language.
     */
    private void updateWeightText() {
        float savedWeightInKg = PreferenceManager.getDefaultSharedPreferences(this).getFloat("weight_in_kg", 0);
        float savedWeightInLbs = PreferenceManager.getDefaultSharedPreferences(this).getFloat("weight_in_lbs", 0);

            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0) {
                if (savedWeightInKg != 0) {
                    weightEdit.setText(String.format("%.1f %s", savedWeightInKg, getString(R.string.kg)));
                } else if (savedWeightInLbs != 0) {
                    float weightInKg = UnitConverter.lbsToKg(savedWeightInLbs);
                    weightEdit.setText(String.format("%.1f %s", weightInKg, getString(R.string.kg)));
                } else {
                    weightEdit.setText(String.format("%.1f %s", 70.0f, getString(R.string.kg)));
                }
            } else {
                if (savedWeightInLbs != 0) {
                    weightEdit.setText(String.format("%.1f %s", savedWeightInLbs, getString(R.string.lbs)));
                } else if (savedWeightInKg != 0) {
                    float weightInLbs = UnitConverter.kgToLbs(savedWeightInKg);
                    weightEdit.setText(String.format("%.1f %s", weightInLbs, getString(R.string.lbs)));
                } else {
                    weightEdit.setText(String.format("%.1f %s", 150.0f, getString(R.string.lbs)));
                }
            }

    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the picked Uri and returns that
     * path string. A null cursor returns null. The path is later wrapped with Uri.fromFile in
     * loadProfileImage.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s=cursor.getString(column_index);
        cursor.close();
        return s;
    }

    /**
     * Only results for pickImageRequestCode with RESULT_OK are handled. The profile gets the new
     * path first, then the image is reloaded. Any exception in these steps, such as from missing
     * result data, is printed and the screen keeps its current image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == pickImageRequestCode && resultCode == RESULT_OK)
        {
            try
            {
                Uri selectedImage = data.getData();

                InstanceHolder.getInstance().getProfile().setProfileImagePath(getRealPathFromUri(selectedImage));
                loadProfileImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gender taps write to the profile object right away and repaint both buttons from the stored
     * value. That value reaches the database through saveProfile on the next pause.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.profile_edit_image_view) {
            launchImagePicker();
        } else if (id == R.id.profile_edit_athlete_information_layout) {
            toggleInfoSection();
        } else if (id == R.id.profile_edit_man_btn) {
            InstanceHolder.getInstance().getProfile().setGender(Gender.MAN);
            updateGenderSelection(InstanceHolder.getInstance().getProfile().getGender());
        } else if (id == R.id.profile_edit_woman_btn) {
            InstanceHolder.getInstance().getProfile().setGender(Gender.WOMAN);
            updateGenderSelection(InstanceHolder.getInstance().getProfile().getGender());
        }
    }

    /**
     * The profile is loaded synchronously from SkiDatabase only when the holder has none, and
     * always before initWidgets, which reads it throughout. Portrait orientation is requested on
     * every API level except Android 8.0 (API 26).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setUpActivity(savedInstanceState, -2177);
        setContentView(R.layout.activity_my_profile_edit);
        if (InstanceHolder.getInstance().getProfile() == null) {
            InstanceHolder.getInstance().setProfile(SkiDatabase.getInstance(this).getProfile());
        }

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initWidgets();
    }

    /**
     * Runs each time the activity leaves the foreground, including when the image picker opens, so
     * typed text is copied into the profile and written out before that picker appears.
     */
    @Override
    protected void onPause() {
        super.onPause();

        saveProfile();
    }
}
