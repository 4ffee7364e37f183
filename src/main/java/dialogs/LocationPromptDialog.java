/*
 * Tells the user that location is off and offers two choices: open the system location settings,
 * or stop and save the ride. Both buttons call the hosting MainActivity directly, so the dialog
 * must be shown from that activity. Any other host makes the cast throw, and the catch blocks
 * print and swallow that.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ColorTheme;

public class LocationPromptDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        ColorTheme theme = ColorTheme.fromIndex(sp.getInt("theme", 0));
        int style = R.style.AlertTheme;
        if (theme == ColorTheme.BLACK) {
            style = R.style.AlertTheme_Black;
        } else if (theme == ColorTheme.GOLD) {
            style = R.style.AlertTheme_Gold;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), style);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_message, null);

        TextView body = view.findViewById(R.id.messsage_content);
        body.setText(getString(R.string.resume_location_off));
        if (theme == ColorTheme.BLACK) {
            body.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            ((MainActivity) getActivity()).setResumed(true);
                            // ACTION_LOCATION_SOURCE_SETTINGS is the platform action for the
                            // system location settings screen.
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.location_off_stop_and_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            ((MainActivity) getActivity()).stopAndSaveRide();
                            ((MainActivity) getActivity()).showInfoDialog(getString(R.string.resume_location_off_saved));
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The dialog keeps the default cancelable behaviour, so back press or an outside touch
        // closes it without either action.
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }
}
