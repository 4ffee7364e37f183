/*
 * Asks whether to continue a fast ride. It offers three buttons and can't be dismissed by back
 * press or by touching outside. onCreateDialog builds the themed dialog around a custom message
 * view, and an OnShowListener then takes over the negative button's clicks. The positive button
 * tells the callback the ride is waiting for GPS, and the neutral button reports that the wait was
 * cancelled. The negative button doesn't close the dialog: it shortens the message and hides
 * itself and the positive button, leaving only the neutral one. The callback comes from
 * setCallback before the dialog is shown.
 */
package dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

import listeners.RideActionCallback;

public class ConfirmDialog2 extends DialogFragment {
    private RideActionCallback callback;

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
        // The view is inflated with a null parent, so the layout's root layout params are not
        // applied. The AlertDialog hosts it through setView.
        View view = inflater.inflate(R.layout.dialog_message, null);

        TextView body = view.findViewById(R.id.messsage_content);
        // The full message is two strings joined by a newline, and the negative button later cuts
        // it back to the first one.
        body.setText(getString(R.string.continue_fast_ride) + "\n" + getString(R.string.resume_fast_ride_confirm));
        if (theme == ColorTheme.BLACK) {
            body.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        builder.setView(view).setPositiveButton(R.string.fast_ride_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            if (callback != null) {
                                // The callback runs before dismiss. An exception from either is
                                // printed and swallowed, so the dialog can stay open.
                                callback.onFastWaitingForGps();
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.resume_zero, null)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            if (callback != null) {
                                callback.onWaitingForGpsCancelled();
                            }
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        // Together with the next line, this leaves the buttons as the only way out of the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The buttons exist only once the dialog is shown, so getButton has to run inside onShow,
        // not right after create.
        dialog.setOnShowListener(new ButtonStyleListener(this, dialog, body));
        return dialog;
    }

    public void setCallback(RideActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Being a static nested class, it reaches the fragment, dialog and message view only through
     * these fields.
     */
    static class ButtonStyleListener implements DialogInterface.OnShowListener {
        final ConfirmDialog2 fragment;
        final AlertDialog dialog;
        final TextView messageView;

        ButtonStyleListener(ConfirmDialog2 fragment, AlertDialog dialog, TextView messageView) {
            this.fragment = fragment;
            this.dialog = dialog;
            this.messageView = messageView;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The negative button keeps the dialog open and switches it to the short message
            negativeButton.setOnClickListener(new HideButtonsClickListener(this, positiveButton, negativeButton));
        }

        static class HideButtonsClickListener implements View.OnClickListener {
            final ButtonStyleListener listener;
            final Button positiveButton;
            final Button negativeButton;

            HideButtonsClickListener(ButtonStyleListener listener, Button positiveButton, Button negativeButton) {
                this.listener = listener;
                this.positiveButton = positiveButton;
                this.negativeButton = negativeButton;
            }

            @Override
            public void onClick(View v) {
                // Replacing the text drops the second line, leaving only the continue prompt. The
                // neutral cancel button is then the only button still visible.
                listener.messageView.setText(listener.fragment.getString(R.string.continue_fast_ride));
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
        }
    }
}
