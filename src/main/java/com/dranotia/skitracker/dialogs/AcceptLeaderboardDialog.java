/*
 * Shows the leaderboard terms in an alert dialog and reports acceptance to a registered listener;
 * the terms text depends on whether location sharing is enabled in preferences.
 */
package com.dranotia.skitracker.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.config.AppUtils;
import com.dranotia.skitracker.R;

public class AcceptLeaderboardDialog extends DialogFragment {

    private AcceptDialogListener listener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);
        // Defaults to true, so with no stored value the long terms are shown; only an explicit
        // false picks the short text.
        boolean sendlocation =  AppUtils.getPreferences(getContext()).getBoolean("share_location_in_leaderboard", true);
        String message = getString(sendlocation?R.string.leaderboard_terms_long:R.string.leaderboard_terms_short);
        ((TextView)rootView.findViewById(R.id.dialog_info_tv)).setText(message);

        builder.setView(rootView)
                .setPositiveButton(R.string.leaderboard_accept_terms, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The dialog is dismissed before the callback runs, and any exception
                            // from either is printed and not propagated out of the click.
                            dismiss();
                            if (listener != null){
                                listener.onAccept();
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(R.string.leaderboard_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AcceptLeaderboardDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Implemented by the caller that needs to know the terms were accepted; the cancel button
     * never calls it.
     */
    public interface AcceptDialogListener {
        public void onAccept();
    }

    /**
     * Must be set before the positive button is pressed; if it is null, accepting only closes the
     * dialog.
     */
    public void setListener(AcceptDialogListener listener) {
        this.listener = listener;
    }
}
