/*
 * Shows a notice about the beta version with clickable links and a don't-show-again checkbox, and
 * tells an optional listener when the user presses OK. The message has two variants, chosen from
 * the version and a preference flag. The checkbox state is committed to preferences on each
 * toggle, so it is kept even if the dialog is closed without OK.
 */
package com.dranotia.skitracker.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.Settings;

public class BetaDialog extends DialogFragment {

    private DialogInterface.OnDismissListener listener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_beta_version, null);

        TextView messageTv = rootView.findViewById(R.id.application_beta_desc_tv);
        // Full-version users and those with free_premium_passed set (default false) get the
        // after_30 variant; everyone else gets the standard description.
        if(Settings.isFullVersion(getContext()) || PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("free_premium_passed", false)){
            messageTv.setText(Html.fromHtml(getString(R.string.application_is_in_beta_version_desc_after_30)));
        }else{
            messageTv.setText(Html.fromHtml(getString(R.string.application_is_in_beta_version_desc)));
        }
        // Needed for links in the HTML text to respond to taps; Html.fromHtml alone only styles
        // them.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox checkBox = rootView.findViewById(R.id.application_beta_dont_show_again_cbx);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = settings.edit();
                // Written with commit on every toggle, so unchecking again stores false.
                editor.putBoolean("dont_show_beta", isChecked);
                editor.commit();
            }
        });

        builder.setView(rootView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dismiss();
                            // The listener is only called from the OK button, not when the dialog
                            // is closed another way, and receives the AlertDialog as its argument.
                            if (listener != null){
                                listener.onDismiss(dialog);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }
}
