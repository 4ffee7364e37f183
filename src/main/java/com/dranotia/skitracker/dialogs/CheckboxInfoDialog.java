/*
 * Shows a message with a checkbox whose state is stored as a boolean preference under a key chosen
 * by the caller, then notifies an optional listener when OK is pressed. The message and the key
 * travel in the fragment's arguments bundle, set by newInstance and read back in onCreate before
 * onCreateDialog uses them.
 */
package com.dranotia.skitracker.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.StatelessDialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranotia.skitracker.R;

public class CheckboxInfoDialog extends StatelessDialogFragment {

    /**
     * Bundle keys for the arguments, not preference keys; the preference key itself is the value
     * stored under CHECKBOX_PREFS_TAG_TAG.
     */
    private static final String MESSAGE_TAG = "DIALOG_MESSAGE";
    private static final String CHECKBOX_PREFS_TAG_TAG = "CHECKBOX_TAG";

    private String message;
    private String checkbox_prefs_tag;

    private DialogInterface.OnDismissListener listener;


    /**
     * Create instances through this factory so the arguments that onCreate reads are present.
     */
    public static CheckboxInfoDialog newInstance(String message, String doNotShowAgainTag) {
        CheckboxInfoDialog f = new CheckboxInfoDialog();

        Bundle args = new Bundle();
        args.putString(MESSAGE_TAG, message);
        args.putString(CHECKBOX_PREFS_TAG_TAG, doNotShowAgainTag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading from the arguments bundle rather than from values kept only in fields means the
        // text and key come from the bundle whenever the fragment is created from it.
        message = getArguments().getString(MESSAGE_TAG);
        checkbox_prefs_tag = getArguments().getString(CHECKBOX_PREFS_TAG_TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info_checkbox, null);
        ((TextView)view.findViewById(R.id.checkbox_dialog_message)).setText(message);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_dialog_checkbox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = settings.edit();
                // Each toggle writes true or false under the caller's key; for example
                // newInstance(msg, "x") stores x as true when the box is ticked.
                editor.putBoolean(checkbox_prefs_tag, isChecked);
                editor.commit();
            }
        });

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dismiss();
                            // Called only from OK, after dismiss(); an exception from either is
                            // printed and swallowed.
                            if (listener != null){
                                listener.onDismiss(dialog);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });

        return builder.create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }
}
