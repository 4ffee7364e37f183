/*
 * Shows a themed alert about one list entry, with a message chosen by the entry's numeric type
 * code, and passes a confirmation back to the caller. newInstance stores the entry and listener
 * straight into the fragment's fields. onCreateDialog reads the saved theme index to pick an alert
 * style. It then wires the positive button to confirmDelete, which hands the entry to the listener
 * only when both are set. The negative button only dismisses.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import app.session.DateEntry;
import app.session.DistanceEntry;
import app.session.FastRide;
import app.session.ListItem;
import app.session.SkiSession;

import base.BaseDialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.UnitFormatter;

import java.text.DateFormat;

public class ActivityInfoDialog extends BaseDialogFragment {
    private ListItem entry;
    private OnChangeListener listener;

    public static ActivityInfoDialog newInstance(ListItem item, OnChangeListener listener) {
        ActivityInfoDialog dialog = new ActivityInfoDialog();
        dialog.setEntry(item);
        dialog.listener = listener;
        return dialog;
    }

    public void setEntry(ListItem entry) {
        this.entry = entry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing "theme" preference reads as index 0, which ColorTheme.fromIndex turns into the
        // enum value.
        ColorTheme theme = ColorTheme.fromIndex(sp.getInt("theme", 0));

        // Any theme other than BLACK and GOLD keeps the base AlertTheme style.
        int style = R.style.AlertTheme;
        if (theme == ColorTheme.BLACK) {
            style = R.style.AlertTheme_Black;
        } else if (theme == ColorTheme.GOLD) {
            style = R.style.AlertTheme_Gold;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), style);
        // The button labelled with the modify string calls confirmDelete with the current entry,
        // and the AlertDialog closes itself after the click.
        builder.setPositiveButton(R.string.activity_info_modify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDelete(entry);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // The message depends on the item's type code; unknown codes get no message
        if (entry == null) return builder.create();
        // Each case casts entry to the subclass for its type code, so getType must agree with the
        // runtime class. For example, type 2 must be a SkiSession, or the cast throws
        // ClassCastException.
        switch (entry.getType()) {
            case -1:
                builder.setMessage(R.string.activity_info_default);
                break;
            case 0:
                // Type 0 formats the entry's time as month and year through UnitFormatter, while
                // type 1 below uses the locale's short date format.
                builder.setMessage(getString(R.string.activity_info_monthly_stat, new UnitFormatter(getContext()).formatMonthYear(((DistanceEntry) entry).getTime())));
                break;
            case 1:
                builder.setMessage(getString(R.string.activity_info_monthly_stat, DateFormat.getDateInstance(DateFormat.SHORT).format(((DateEntry) entry).getDate())));
                break;
            case 2:
                builder.setMessage(getString(R.string.activity_info_session, ((SkiSession) entry).getSessionName()));
                break;
            case 3:
                // Appending "" turns a null name into the text "null" instead of passing null into
                // the format arguments.
                builder.setMessage(getString(R.string.activity_info_fast_ride, ((FastRide) entry).getName() + "", DateFormat.getDateInstance(DateFormat.SHORT).format(((FastRide) entry).getStartTime())));
                break;
            default:
                break;
        }
        return builder.create();
    }

    /**
     * Does nothing when either the listener or the entry is null, so a dialog built without them
     * just closes.
     */
    public void confirmDelete(ListItem entry) {
        if (listener != null && entry != null) {
            listener.onDeleteConfirmed(entry);
        }
    }

    public interface OnChangeListener {
        void onDeleteConfirmed(ListItem entry);
    }
}
