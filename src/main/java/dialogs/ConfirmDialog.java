/*
 * Shows a yes/no alert whose title, message and positive-button label come from string resource
 * ids passed to newInstance, styled by the saved "theme" preference. Pressing the positive button
 * calls the registered ConfirmListener; the negative button has no click handler of its own.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

public class ConfirmDialog extends DialogFragment {

    /**
     * Receiver of the confirmation; it may stay null, in which case the positive button only
     * closes the dialog.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirmed();
    }

    /**
     * The three resource ids go into the fragment arguments, not fields, so onCreateDialog can
     * read them back. The listener is not stored there and must be set separately with
     * setListener.
     */
    public static ConfirmDialog newInstance(int title, int message, int positiveText) {
        Bundle bundle = new Bundle();
        bundle.putInt("title_res", title);
        bundle.putInt("message_res", message);
        bundle.putInt("positive_text_res", positiveText);
        ConfirmDialog d = new ConfirmDialog();
        d.setArguments(bundle);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int themeId;

        // Theme index 0 is used when nothing is saved; BLACK picks the dark style, GOLD the light
        // style, and any other theme the light style with white text.
        final ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getInt("theme", 0));
        if (colorTheme == ColorTheme.BLACK) {
            themeId = R.style.DarkDialogTheme;
        } else if (colorTheme == ColorTheme.GOLD) {
            themeId = R.style.LightDialogTheme;
        } else {
            themeId = R.style.LightDialogTheme_WhiteText;
        }
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId)
                .setTitle(args.getInt("title_res"))
                .setMessage(args.getInt("message_res"))
                .setPositiveButton(args.getInt("positive_text_res"), (dialog1, which) -> onPositiveClicked(dialog1, which))
                .setNegativeButton(R.string.dialog_no, null);

        return builder.create();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onConfirmed();
        }
    }
}
