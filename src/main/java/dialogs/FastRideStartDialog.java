/*
 * Shows a themed notice before a fast ride starts, with a checkbox whose state lives in the
 * default shared preferences under "fast_ride_start_dialog_cbx". The checkbox starts from the
 * stored value, or false if none is stored, and writes each toggle immediately. Pressing OK asks
 * the PreferenceListener given through setCallback to start the fast ride, then dismisses.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

import listeners.PreferenceListener;

public class FastRideStartDialog extends DialogFragment {
    private PreferenceListener callback;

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
        View view = inflater.inflate(R.layout.dialog_fast_ride_accelerometer, null);
        // This is the same default preferences store as sp. The anonymous listener below captures
        // it to save toggles.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        CheckBox cbx = view.findViewById(R.id.fast_ride_start_checkbox);
        cbx.setChecked(prefs.getBoolean("fast_ride_start_dialog_cbx", false));
        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("fast_ride_start_dialog_cbx", isChecked);
                // commit writes synchronously and returns a success flag that is ignored here, so
                // the value is stored even if OK is never pressed.
                editor.commit();
            }
        });

        if (theme == ColorTheme.BLACK) {
            int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
            // The disabled and enabled states both map to white, so in the black theme the
            // checkbox tint stays white whatever its enabled state.
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[]{
                            whiteColor //disabled
                            , whiteColor //enabled
                    });
            cbx.setButtonTintList(csl);
            cbx.invalidate();
        }
        // OK is the only button. The dialog keeps the default cancelable behaviour, so back press
        // or an outside touch closes it without calling the callback.
        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // With no callback set, OK only dismisses.
                            if (callback != null) {
                                callback.onStartFastRide();
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    public void setCallback(PreferenceListener callback) {
        this.callback = callback;
    }
}
