/*
 * Shows a themed message with two buttons. One opens the settings screen given by
 * FeatureFlags.getSettingsIntent, and the other is a cancel button that only closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import base.BaseDialogFragment;
import app.subscription.FeatureFlags;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

public class SettingsPromptDialog extends BaseDialogFragment {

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
        body.setText(getString(R.string.resume_stop_smart_bike_driver));
        if (theme == ColorTheme.BLACK) {
            body.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        builder.setView(view).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // startActivity sits outside the try, so an exception from it or from
                        // building the intent is not caught here. Only the dismiss is guarded.
                        startActivity(FeatureFlags.getSettingsIntent(getContext()));
                        try {
                            SettingsPromptDialog.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }
}
