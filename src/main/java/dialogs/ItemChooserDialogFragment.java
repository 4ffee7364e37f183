/*
 * Builds a themed list dialog of actions for one ListItem, titled from that item. newInstance
 * hands over the item and a callback, and onCreateDialog picks a dialog style from the saved
 * theme. It then chooses the action strings by the item's version and marks the second row with a
 * pro badge when it is locked. A click on the first row reports delete, while any later row either
 * opens the premium intent when locked or reports export; every click dismisses the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.session.ListItem;
import app.session.DateEntry;
import app.session.DistanceEntry;
import app.session.FastRide;
import app.session.SkiSession;

import base.BaseDialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.SuperscriptSpan;
import com.dranotia.skitracker.utils.UnitFormatter;

import java.text.DateFormat;

import app.subscription.FeatureFlags;

public class ItemChooserDialogFragment extends BaseDialogFragment {
    /**
     * The entry and listener live only in these fields, so they are null when the system
     * re-creates the fragment on its own.
     */
    private ListItem entry;
    private OnEntryActionListener listener;

    private void setEntry(ListItem entry) {
        this.entry = entry;
    }

    public interface OnEntryActionListener {
        void onDeleteChosen(ListItem entry);
        void onExportChosen(ListItem entry);
    }

    public static ItemChooserDialogFragment newInstance(ListItem entry, OnEntryActionListener listener) {
        ItemChooserDialogFragment fragment = new ItemChooserDialogFragment();
        fragment.setEntry(entry);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme index comes from the default preferences and is 0 when unset; only BLACK and
        // GOLD get their own style, and every other theme uses AlertDialogTheme.
        ColorTheme currentTheme =
                ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
        int dialogTheme;
        if (currentTheme == ColorTheme.BLACK) {
            dialogTheme = R.style.AlertDialogThemeBlack;
        } else if (currentTheme == ColorTheme.GOLD) {
            dialogTheme = R.style.AlertDialogThemeGold;
        } else {
            dialogTheme = R.style.AlertDialogTheme;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), dialogTheme);
        // re-created by the system: the entry and its listener are gone
        if (entry == null) {
            dismiss();
            return builder.create();
        }
        // The trial is active while under 3600000 ms (one hour) has passed since the stored start.
        // With no stored start the value is 0, so the difference is the current epoch time and the
        // trial is off.
        boolean isTemporaryPremium =
                System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("temporary_premium_start_time", 0) < 3600000;
        // Version 3 items use fast_ride_options and are never locked; every other version uses
        // info_possible_actions.
        boolean isNotFastRide = 3 != entry.getVersion();
        boolean isPremium = FeatureFlags.isPremium(getContext()) || isTemporaryPremium;
        String[] menuItems = getResources().getStringArray(isNotFastRide ? R.array.info_possible_actions : R.array.fast_ride_options);
        boolean lockedItem = isNotFastRide && !isPremium;
        // Only BLACK gets a separate row layout; GOLD rows use the default one.
        int listLayout = (currentTheme == ColorTheme.BLACK) ? R.layout.item_row_black : R.layout.item_row;
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.item_choice_dialog, null, false);
        final ListView listView = dialogView.findViewById(R.id.item_options_list);
        // The local adapter captures menuItems, listLayout and lockedItem, which works only
        // because none of them is reassigned after this point.
        class SingleRowAdapter extends ArrayAdapter<String> {
            public SingleRowAdapter(Context context) {
                super(context, listLayout, android.R.id.text1, menuItems);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView textView = row.findViewById(android.R.id.text1);
                // Only row 1 gets the badge, yet the click handler runs the lock check for every
                // row past 0.
                if (position == 1 && lockedItem) {
                    CharSequence withPremium = SuperscriptSpan.appendProBadge(getContext(), menuItems[position], true);
                    textView.setText(withPremium);
                } else {
                    textView.setText(menuItems[position]);
                }
                return row;
            }
        }
        listView.setAdapter(new SingleRowAdapter(getContext()));
        builder.setView(dialogView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a click does nothing but dismiss.
                if (listener != null) {
                    if (position == 0) {
                        listener.onDeleteChosen(entry);
                    } else {
                        if (lockedItem)
                            startActivity(FeatureFlags.createIntent(getContext()));
                        else
                            listener.onExportChosen(entry);
                    }
                }
                dismiss();
            }
        });
        StringBuilder sb = new StringBuilder();
        // Each version casts the entry to its matching class, so a wrong subclass for a version
        // throws ClassCastException. A version outside -1 to 3 leaves the title empty.
        switch (entry.getVersion()) {
            case -1:
                sb.append(getString(R.string.create_new_ride));
                break;
            case 0:
                DistanceEntry distanceEntry = (DistanceEntry) entry;
                UnitFormatter formatter = new UnitFormatter(getContext());
                sb.append(formatter.formatMonthYear(distanceEntry.getTime()));
                break;
            case 1:
                DateEntry dateEntry = (DateEntry) entry;
                sb.append(DateFormat.getDateInstance(DateFormat.SHORT).format(dateEntry.getTime()));
                break;
            case 2:
                SkiSession skiSession = (SkiSession) entry;
                sb.append(skiSession.getSessionName());
                break;
            case 3:
                FastRide fastRide = (FastRide) entry;
                sb.append(getString(R.string.fast_ride_format, fastRide.getNumber() + "", DateFormat.getDateInstance(DateFormat.SHORT).format(fastRide.getTime())));
                break;
        }
        // Titles longer than 39 characters are cut to 37 plus "...", so a 45-character session
        // name becomes 40 characters.
        if (sb.length() > 39) {
            sb.setLength(37);
            sb.append("...");
        }
        builder.setTitle(sb.toString());
        return builder.create();
    }
}
