/*
 * Edits the current ActivityData: how its name is formed (date, location or own name), its sport
 * type and its description. onCreateDialog inflates the layout, attaches focus listeners to the
 * two text fields and change listeners to the radio group and spinner, then syncs the views if an
 * activity is already set. Each user change writes to the activity, commits a preference when
 * persistSettings is true, and calls updateViews. updateViews rewrites the views with the
 * listeners detached and hands the activity to MainActivity through setCurrentRide.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.session.ActivityData;
import app.session.ActivityData.NameType;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.SkiType;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.TintUtils;

import java.util.ArrayList;

/**
 * Dialog for naming an activity, choosing its type and adding a description.
 */
public class ActivityEditDialog extends DialogFragment {

	/**
	 * Activity being edited; stays null until setActivity is called or a listener fetches it from
	 * MainActivity.getStatsProvider.
	 */
	private ActivityData activity;

	private RadioGroup typeGroup;
	private ImageView typeIcon;
	private RadioButton dateRadio, locationRadio, myNameRadio;
	private EditText descriptionEdit, nameEdit;
	private Spinner typeSpinner;
	/**
	 * When persistSettings is true, every change is also committed to the default
	 * SharedPreferences; onCreateDialog sets it to true and nothing here resets it.
	 */
	private boolean updatingViews, nameTypeChanged, activityTypeChanged,
			persistSettings;

	/**
	 * updateViews detaches this listener while it checks a radio button, so it calls this method
	 * again afterwards to reinstall it.
	 */
	private void setNameTypeListener() {
		typeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Clearing focus fires the text fields' focus listeners, so a typed own
						// name or description is saved before the name type switches.
						nameEdit.clearFocus();
						descriptionEdit.clearFocus();

						SharedPreferences preferenceManager = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						SharedPreferences.Editor editor = preferenceManager
								.edit();

						// Falls back to the host's stats provider; any exception, such as a host
						// that is not a MainActivity, is swallowed, and a still-null activity
						// closes the dialog.
						if (activity == null) {
							try {
								activity = ((MainActivity) getActivity())
										.getStatsProvider();
							} catch (Exception e) {

							}
						}
						if (activity == null) {
							dismiss();
							return;
						}

						// Each branch stores a NameType, fills the name field and persists an
						// index: 0 for date, 1 for location, 2 for own name; only own name leaves
						// the field editable.
						int checkedRadioId = group.getCheckedRadioButtonId();
						if (checkedRadioId == R.id.radio_name_date) {
							if (activity != null)
								activity.setNameType(NameType.DATE_AND_TIME);
							nameTypeChanged = true;
							nameEdit.setText(activity.getDateName());
							nameEdit.setTypeface(null, Typeface.NORMAL);
							nameEdit.setEnabled(false);
							if (persistSettings) {
								editor.putInt("activity_name_type", 0);
								editor.commit();
							}
						} else if (checkedRadioId == R.id.radio_name_loc) {
							if (activity != null)
								activity.setNameType(NameType.LOCATION_NAME);

							nameEdit.setEnabled(false);

							nameTypeChanged = true;
							nameEdit.setText(activity.getLocationName());
							nameEdit.setTypeface(null, Typeface.NORMAL);

							// With no location name on the activity, the last saved address is
							// shown in italics as a placeholder.
							if (nameEdit.getText().toString().isEmpty()) {
								nameEdit.setText(SettingsPrefs
										.getLastAddress(getContext()));
								nameEdit.setTypeface(null, Typeface.ITALIC);
							}
							if (persistSettings) {
								editor.putInt("activity_name_type", 1);
								editor.commit();
							}
						} else if (checkedRadioId == R.id.radio_name_my) {
							if (activity != null)
								activity.setNameType(NameType.MY_NAME);
							nameTypeChanged = true;
							nameEdit.setText(activity.getMyName());
							nameEdit.setTypeface(null, Typeface.NORMAL);
							nameEdit.setEnabled(true);
							if (persistSettings) {
								editor.putInt("activity_name_type", 2);
								editor.commit();
							}
						}

						// Resyncs all views from the activity and reinstalls both listeners.
						updateViews(false);
					}
				});
	}

	private void setActivityTypeListener() {

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
									   int position, long l) {

				ColorTheme theme = ColorTheme.fromIndex(PreferenceManager
						.getDefaultSharedPreferences(getContext())
						.getInt("theme", 0));

				// With the BLACK theme the selected item's text view (child 0) is recolored to
				// action_blue.
				if (theme == ColorTheme.BLACK) {
					((TextView) adapterView.getChildAt(0))
							.setTextColor(ContextCompat.getColor(getContext(),
									R.color.action_blue));
				}

				// Clearing focus saves pending text edits first, as in the name-type listener.
				nameEdit.clearFocus();
				descriptionEdit.clearFocus();

				SharedPreferences preferenceManager = PreferenceManager
						.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor editor = preferenceManager
						.edit();

				// Same fallback as the name-type listener: fetch from MainActivity, or dismiss if
				// that fails.
				if (activity == null) {
					try {
						activity = ((MainActivity) getActivity())
								.getStatsProvider();
					} catch (Exception e) {

					}
				}
				if (activity == null) {
					dismiss();
					return;
				}

				// Positions follow the adapter order built in onCreateDialog: 0 ski, 1 snowboard,
				// 2 cross-country; any other position leaves the type unchanged.
				switch (position) {
					case 0:
						activity.setType(SkiType.SKI);
						break;
					case 1:
						activity.setType(SkiType.SNOWBOARD);
						break;
					case 2:
						activity.setType(SkiType.CROSS_COUNTRY);
						break;
				}

				if (persistSettings) {
					// The raw spinner position is stored, so the order of the adapter items
					// decides what a saved value means.
					editor.putInt("activity_type", position);
					editor.commit();
				}

				updateViews(false);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});
	}

	/**
	 * Updates views to the current activity settings
	 */
	private void updateViews(boolean isTriggeredByTextChange) {

		// Before the fragment is added the views may not exist, so calls from setActivity made
		// that early do nothing here; onCreateDialog resyncs later.
		if (!isAdded())
			return;

		// The focus listeners pass true, so only setCurrentRide runs and the text the user just
		// typed is not overwritten.
		if (!isTriggeredByTextChange) {
			updatingViews = true;
			nameTypeChanged = true;
			activityTypeChanged = true;

			// The description is copied only when it is non-null and not the literal string
			// "(null)".
			if (!isTriggeredByTextChange && activity != null && activity.getDescription() != null && !activity.getDescription().equals("(null)"))
				descriptionEdit.setText(activity.getDescription());

			// listeners are detached so that setting the views does not re-trigger them
			typeGroup.setOnCheckedChangeListener(null);
			typeSpinner.setOnItemSelectedListener(null);

			// Checking the radio button here fires no listener, because both were detached above,
			// so no preference is written.
			if (activity.getNameType() == NameType.MY_NAME) {
				nameEdit.setEnabled(true);
				typeGroup.check(R.id.radio_name_my);
				if (!isTriggeredByTextChange) {
					nameEdit.setText(activity.getMyName());
					nameEdit.setTypeface(null, Typeface.NORMAL);
				}
			} else if (activity.getNameType() == NameType.DATE_AND_TIME) {
				nameEdit.setEnabled(false);
				typeGroup.check(R.id.radio_name_date);
				if (!isTriggeredByTextChange) {
					nameEdit.setText(activity.getDateName());
					nameEdit.setTypeface(null, Typeface.NORMAL);
				}
			} else if (activity.getNameType() == NameType.LOCATION_NAME) {
				nameEdit.setEnabled(false);
				typeGroup.check(R.id.radio_name_loc);
				if (!isTriggeredByTextChange) {
					nameEdit.setText(activity.getLocationName());
					// Uses the same italic last-address placeholder as the name-type listener.
					if (nameEdit.getText().toString().isEmpty()) {
						nameEdit.setText(SettingsPrefs
								.getLastAddress(getContext()));
						nameEdit.setTypeface(null, Typeface.ITALIC);
					}
				}
			}

			// Theme index defaults to 0 when no "theme" preference is stored.
			ColorTheme theme = ColorTheme.fromIndex(PreferenceManager
					.getDefaultSharedPreferences(getContext())
					.getInt("theme", 0));

			// Spinner position and icon follow the activity type; BLACK and DARK share the same
			// icon, GOLD and NORMAL each have their own.
			switch (activity.getType()) {
				case SKI:
					typeSpinner.setSelection(0);

					switch (theme) {
						case BLACK:
						case DARK:
							typeIcon.setImageResource(R.drawable.ic_ski_black);
							break;
						case GOLD:
							typeIcon.setImageResource(R.drawable.ic_ski_gold);
							break;
						case NORMAL:
							typeIcon.setImageResource(R.drawable.ic_ski);
							break;
					}
					break;
				case SNOWBOARD:
					typeSpinner.setSelection(1);

					switch (theme) {
						case BLACK:
						case DARK:
							typeIcon.setImageResource(R.drawable.ic_snowboard_black);
							break;
						case GOLD:
							typeIcon.setImageResource(R.drawable.ic_snowboard_gold);
							break;
						case NORMAL:
							typeIcon.setImageResource(R.drawable.ic_snowboard);
							break;
					}
					break;
				case CROSS_COUNTRY:
					typeSpinner.setSelection(2);

					switch (theme) {
						case BLACK:
						case DARK:
							typeIcon.setImageResource(R.drawable.ic_run_black);
							break;
						case GOLD:
							typeIcon.setImageResource(R.drawable.ic_run_gold);
							break;
						case NORMAL:
							typeIcon.setImageResource(R.drawable.ic_run);
							break;
					}
					break;
			}

			// Listeners are restored only after all views have been set.
			setNameTypeListener();
			setActivityTypeListener();
		}

		// Runs for every call, including those from text changes, so the host always holds the
		// edited activity.
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).setCurrentRide(activity);
	}

	/**
	 * Can be called before or after the dialog is built; see the isAdded check in updateViews.
	 */
	public void setActivity(ActivityData act) {
		activity = act;
		updateViews(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ColorTheme theme = ColorTheme.fromIndex(PreferenceManager
				.getDefaultSharedPreferences(getContext())
				.getInt("theme", 0));

		// Maps BLACK to AppTheme2 and GOLD to AppTheme3; every other theme uses AppTheme1.
		int styleId = R.style.AppTheme1;
		if (theme == ColorTheme.BLACK)
			styleId = R.style.AppTheme2;
		else if (theme == ColorTheme.GOLD)
			styleId = R.style.AppTheme3;

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), styleId);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The root is null because the AlertDialog supplies the parent when setView is used.
		View view = inflater.inflate(R.layout.info_rideinfo_dialog, null);

		dateRadio = view.findViewById(R.id.radio_name_date);
		locationRadio = view.findViewById(R.id.radio_name_loc);
		myNameRadio = view.findViewById(R.id.radio_name_my);

		// Set before any listener can fire, so changes made in this dialog are always persisted.
		persistSettings = true;

		nameEdit = view.findViewById(R.id.ride_info_activity_name);
		// These watchers do nothing; the name is saved only when the field loses focus.
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Saves only under the own-name type, and only while the fragment is attached with
				// a context and an activity.
				if (!hasFocus && isAdded() && getContext() != null
						&& activity != null && activity.getNameType() == NameType.MY_NAME) {

					if (persistSettings) {
						SharedPreferences preferenceManager = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						SharedPreferences.Editor editor = preferenceManager
								.edit();

						editor.putString("my_activity_name", nameEdit.getText().toString());
						editor.commit();
					}

					activity.setMyName(nameEdit.getText().toString());
					// Passing true pushes the activity to the host without rewriting the name
					// field.
					updateViews(true);
				}

			}
		});

		descriptionEdit = (EditText) view
				.findViewById(R.id.ride_info_description);
		descriptionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {
				// On focus loss the text is persisted even when empty, but the activity's
				// description is set only when the text is non-empty, so clearing the field leaves
				// the previous description on the activity.
				if (!b) {
					if (persistSettings) {
						SharedPreferences preferenceManager = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						SharedPreferences.Editor editor = preferenceManager
								.edit();

						editor.putString("activity_description", descriptionEdit.getText().toString());
						editor.commit();
					}

					if (descriptionEdit.getText().length() > 0)
						activity.setDescription(descriptionEdit.getText()
								.toString());
					updateViews(true);
				}
			}

		});

		// The listener is installed as soon as the group is found; updateViews reinstalls it after
		// each sync.
		typeGroup = view.findViewById(R.id.radio_group);
		setNameTypeListener();

		typeIcon = view.findViewById(R.id.type_icon);
		typeSpinner = view.findViewById(R.id.activity_type_spinner);
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.activity_type_ski));
		items.add(getString(R.string.activity_type_snowboard));
		items.add(getString(R.string.activity_type_cross_country));
		// With the BLACK theme the white item layout is used for both the closed spinner and its
		// dropdown.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				theme == ColorTheme.BLACK ?
						R.layout.default_spinner_item_white :
						R.layout.default_spinner_item, items);
		adapter.setDropDownViewResource(theme == ColorTheme.BLACK ?
				R.layout.default_spinner_item_white :
				R.layout.default_spinner_item);
		typeSpinner.setAdapter(adapter);
		setActivityTypeListener();

		builder.setView(view)
				.setPositiveButton(
						R.string.dialog_done,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Any exception from dismiss is printed and ignored, so tapping
								// Done never crashes the host.
								try {
									dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

		Dialog ret = builder.create();

		ret.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

			}

		});

		// Covers setActivity being called before the dialog existed, now that the views are
		// inflated.
		if (activity != null)
			updateViews(false);

		if (theme == ColorTheme.BLACK) {
			int color = ContextCompat.getColor(getContext(), R.color.action_blue);

			TintUtils.tintRadioButtons(view, color, true);

			// Both the enabled and disabled states get the same color, so the radio buttons keep
			// the blue tint while disabled.
			int[] colors = new int[]{color, color};
			int[][] states = new int[][]{new int[]{-android.R.attr.state_enabled},
					new int[]{android.R.attr.state_enabled},};

			ColorStateList colorList = new ColorStateList(states, colors);
			dateRadio.setButtonTintList(colorList);
			locationRadio.setButtonTintList(colorList);
			myNameRadio.setButtonTintList(colorList);
			dateRadio.invalidate();
			locationRadio.invalidate();
			myNameRadio.invalidate();

			typeSpinner.setPopupBackgroundResource(R.drawable.spinner_border_blue);

			// mutate gives this field its own drawable state, so the color filter does not spread
			// to other views sharing the same background.
			nameEdit.getBackground()
					.mutate()
					.setColorFilter(
							color,
							PorterDuff.Mode.SRC_ATOP);
			descriptionEdit.getBackground()
					.mutate()
					.setColorFilter(
							color,
							PorterDuff.Mode.SRC_ATOP);
		}

		return ret;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing focus on dismiss fires the focus listeners, so an unsaved name or description
		// is committed before the dialog closes.
		if (nameEdit != null)
			nameEdit.clearFocus();
		if (descriptionEdit != null)
			descriptionEdit.clearFocus();
		super.onDismiss(dialog);
	}

}
