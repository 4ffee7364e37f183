/*
 * Shows a message supplied by the caller, an OK button and a checkbox whose state is stored under
 * "dont_show_stop_fast_ride_dialog" in the default shared preferences. The text comes from the
 * fragment's "message" argument, so callers must set arguments before showing. With no arguments,
 * getArguments returns null and the next line throws. The checkbox starts from the stored value
 * and each toggle is committed at once. OK only dismisses, so storing that preference is all the
 * dialog does beyond showing the text.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

public class MessageCheckDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing "message" key yields null, which the TextView shows as empty text.
        String message = args.getString("message");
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
        View view = inflater.inflate(R.layout.dialog_message_checkbox, null);

        TextView body = view.findViewById(R.id.messsage_content);
        body.setText(message);

        // This is the same default preferences store as sp.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        CheckBox cbx = view.findViewById(R.id.checkbox);
        cbx.setChecked(prefs.getBoolean("dont_show_stop_fast_ride_dialog", false));
        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dont_show_stop_fast_ride_dialog", isChecked);
                // commit writes synchronously, so the value is stored as soon as the box is
                // toggled, even if the dialog is then closed another way.
                editor.commit();
            }
        });

        if (theme == ColorTheme.BLACK) {
            int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
            body.setTextColor(whiteColor);
            // The disabled and enabled states both map to white, keeping the checkbox tint white
            // in the black theme.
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
        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The explicit outer reference is needed because a bare this inside
                            // the anonymous class would be the click listener.
                            MessageCheckDialog.this.dismiss();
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
}
