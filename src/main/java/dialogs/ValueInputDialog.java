/*
 * Shows a themed alert dialog that asks for a speed in the user's unit system, prefilled from
 * NotificationHelper.getSpeedText, and passes both the raw text and a metric value to the listener
 * given at construction. onCreateDialog reads the theme and units preferences and builds the view.
 * Once the dialog is shown, it replaces the positive button's click handler, so a bad entry
 * reveals the error text instead of closing the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseDialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.NotificationHelper;
import com.dranotia.skitracker.enums.UnitSystem;

public class ValueInputDialog extends BaseDialogFragment {
    public interface OnValueEnteredListener {
        void onValueEntered(String rawInput, float metricValue);
    }

    private OnValueEnteredListener listener;
    private EditText input;
    private TextView error;
    /**
     * Set in onCreateDialog and read later by the OK handler to decide whether the entry needs
     * converting.
     */
    private UnitSystem units;

    public ValueInputDialog() {
    }

    public ValueInputDialog(OnValueEnteredListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts a comma as decimal separator, so "12,5" parses as 12.5. Any parse failure returns a
     * negative sentinel, which the caller's positive check rejects.
     */
    private float parseValue(String rawInput) {
        try {
            return Float.parseFloat(rawInput.replace(',', '.'));
        } catch (Exception e) {
            return -9999f;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        ColorTheme theme = ColorTheme.fromIndex(sp.getInt("theme", 0));
        int style = R.style.AlertTheme;
        // Themes other than BLACK and GOLD keep the default AlertTheme style.
        if (theme == ColorTheme.BLACK) {
            style = R.style.AlertTheme_Black;
        } else if (theme == ColorTheme.GOLD) {
            style = R.style.AlertTheme_Gold;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), style);
        // re-created by the system: the listener is gone and nothing would take the value
        if (listener == null) {
            dismiss();
            return builder.create();
        }
        // A stored units value of 0 means metric, and any other value is treated as imperial.
        units = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0) == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_value_input, null);
        input = view.findViewById(R.id.input);
        error = view.findViewById(R.id.wrong_value_error);

        input.setText(NotificationHelper.getSpeedText(getContext(), units, false));
        builder.setView(view);
        builder.setTitle(getString(R.string.enter_value, getString(units == UnitSystem.IMPERIAL ? R.string.unit_mile_per_hour : R.string.unit_kilometer_per_hour)));
        builder.setMessage(R.string.enter_value_message);
        builder.setNegativeButton(R.string.cancel, null);
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float value = parseValue(input.getText().toString());
                // Zero, negative and unparseable input all fail here, leaving the dialog open with
                // the error visible.
                if (value > 0) {
                    if (units == UnitSystem.IMPERIAL) {
                        // Dividing by this factor turns the imperial entry into the metric value,
                        // so entering 62.1371192 gives 100.
                        value = (float) (value / 0.621371192);
                    }
                    if (listener != null) {
                        listener.onValueEntered(input.getText().toString(), value);
                    }
                    dismiss();
                } else {
                    error.setVisibility(View.VISIBLE);
                }
            }
        };
        // The button is added with no handler so that AlertDialog does not dismiss on every click.
        // The real handler is attached in onShow.
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog is shown, which is why this
                // wiring waits for onShow.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okListener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return alert;
    }
}
