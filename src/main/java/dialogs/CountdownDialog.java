/*
 * Lets the user pick a countdown length from 5 to 30 in a number picker inside a themed alert
 * dialog. The picker starts from the stored "fast_ride_countdown_value" preference, or 10 when it
 * is unset. Each change is written back to that preference at once and passed to the optional
 * CountdownListener2, so the OK button only has to close the dialog. The theme is chosen from the
 * "theme" preference the same way as in ConfirmDialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.views.ThemedNumberPicker;
import listeners.CountdownListener2;

public class CountdownDialog extends DialogFragment {

    /**
     * Optional receiver of each new picker value; while it is null, changes are only saved to
     * preferences.
     */
    private CountdownListener2 countdownListener2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        AlertDialog dialog;

        final ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("theme", 0));

        final int themeId;
        if (colorTheme == ColorTheme.BLACK) {
            themeId = R.style.DarkDialogTheme;
        } else if (colorTheme == ColorTheme.GOLD) {
            themeId = R.style.LightDialogTheme;
        } else {
            themeId = R.style.LightDialogTheme_WhiteText;
        }

        builder = new AlertDialog.Builder(getActivity(), themeId);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_countdown, null);

        final ThemedNumberPicker countdownPicker = view.findViewById(R.id.countdown);
        // The range is set before the stored value so that setValue works against the 5 to 30
        // bounds.
        countdownPicker.setMinValue(5);
        countdownPicker.setMaxValue(30);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        countdownPicker
                .setValue(settings.getInt("fast_ride_countdown_value", 10));

        // Saving happens on every value change, not on OK, so closing the dialog any other way
        // keeps the last picked value.
        countdownPicker
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("fast_ride_countdown_value", newVal);
                        // commit writes synchronously before the listener runs; e.g. scrolling
                        // from 10 to 11 stores 11, then calls onCountdownChanged(11).
                        editor.commit();

                        if (countdownListener2 != null)
                            countdownListener2.onCountdownChanged(newVal);
                    }
                });

        // Only the BLACK theme recolours the label, using the checkbox_white colour.
        if (colorTheme == ColorTheme.BLACK) {
            final int color = ContextCompat.getColor(getContext(), R.color.checkbox_white);
            TextView labelTextView = view.findViewById(R.id.shifting_label);
            labelTextView.setTextColor(color);
        }

        builder
                .setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Any exception thrown while dismissing is printed and caught, so it never
                        // leaves the click handler.
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        return dialog;
    }

    /**
     * Changes made before this is called reach no listener; they are only stored.
     */
    public void setCountdownListener(CountdownListener2 countdownListener2) {
        this.countdownListener2 = countdownListener2;
    }
}
