package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import app.core.ThemeColors;

/**
 * Confirmation dialogs in the colours of the current theme.
 */
public abstract class DialogHelper {

    public static AlertDialog showConfirmation(Activity activity, ThemeColors colors, int titleRes,
                                               String message, int confirmRes, Runnable onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(confirmRes, (d, which) -> onConfirm.run())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.accentColor);
        return dialog;
    }
}
