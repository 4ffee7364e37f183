/*
 * Builds a themed message alert from fragment arguments: "message" (required), an optional
 * "dontShowAgainKey", and the flags "permission", "is_gps_info" and "is_free". The flags pick one
 * of three button sets: plain OK, OK/No that calls back into PremiumActivity, or Settings/No that
 * opens either the app details screen or the location settings. When a key is given, a layout with
 * a checkbox is used, and onDismiss saves the checkbox state under that key.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import base.BaseDialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.PremiumActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.TintUtils;

public class MessageDialogFragment extends BaseDialogFragment {
    private AppCompatCheckBox dontShowCheckBox;
    private String dontShowAgainKey;
    private OnConfirmListener confirmListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be present and contain "message"; a null message fails at the equals
        // check below.
        final Bundle args = getArguments();
        final String message = args.getString("message");
        dontShowAgainKey = args.getString("dontShowAgainKey");
        ColorTheme currentTheme =
                ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
        int dialogTheme;
        if (currentTheme == ColorTheme.BLACK) {
            dialogTheme = R.style.AlertDialogThemeBlack;
        } else if (currentTheme == ColorTheme.GOLD) {
            dialogTheme = R.style.AlertDialogThemeGold;
        } else {
            dialogTheme = R.style.AlertDialogTheme;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), dialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView;
        // The checkbox exists only when a key is supplied, which is why onDismiss checks both
        // fields.
        if (dontShowAgainKey == null)
            contentView = inflater.inflate(R.layout.dialog_layout, null);
        else {
            contentView = inflater.inflate(R.layout.dialog_with_checkbox_layout, null);
            dontShowCheckBox = contentView.findViewById(R.id.dontShowCheckbox);
        }
        TextView textView = contentView.findViewById(R.id.dialogMessage);
        final boolean permission = args.getBoolean("permission", false);
        textView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // The BLACK theme recolours every checkbox and text view in the content to white.
        if (currentTheme == ColorTheme.BLACK) {
            int tintColor = ContextCompat.getColor(getContext(), R.color.md_white_1000);
            TintUtils.tintCheckBoxes(contentView, tintColor, true);
            TintUtils.tintTextViews(contentView, tintColor, true);
        }
        // Only the GPS-fix message is rendered as HTML with clickable links. It is matched by
        // comparing against the localised string itself.
        if (message.equals(getString(R.string.gps_fix_not_available))) {
            textView.setText(Html.fromHtml(getString(R.string.gps_fix_not_available)));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            textView.setText(message);
        }
        // is_gps_info takes precedence over is_free; with neither flag set, a single OK button is
        // shown.
        if (!args.getBoolean("is_gps_info", false)) {
            if (!args.getBoolean("is_free", false)) {
                builder.setView(contentView).setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The out-of-space message also finishes the host activity.
                                    if (message.equalsIgnoreCase(getString(R.string.alert_message_no_more_space_on_device)))
                                        getActivity().finish();
                                    dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            } else {
                builder.setView(contentView).setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ((PremiumActivity) getActivity()).onPermissionGranted();
                                    dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ((PremiumActivity) getActivity()).trackTurnedOff();
                                    dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } else
            builder.setView(contentView).setPositiveButton(
                    R.string.settings,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // When permission is true, the app's own details screen is opened
                                // through a package: URI; the flags keep that screen out of the
                                // history and the recents list.
                                if (permission) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    getContext().startActivity(intent);
                                } else {
                                    ((MainActivity) getActivity()).setResumed(true);
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                                // The confirm listener is notified only from the Settings button,
                                // and only if launching the intent did not throw.
                                if (confirmListener != null)
                                    confirmListener.onConfirmed();
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dismiss();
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

    public interface OnConfirmListener {
        void onConfirmed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dontShowAgainKey != null && dontShowCheckBox != null) {
            SettingsPrefs.getPreferences(getContext()).edit()
                    .putBoolean(dontShowAgainKey, dontShowCheckBox.isChecked()).commit();
        }
        super.onDismiss(dialog);
    }

    public void setConfirmListener(MessageDialogFragment.OnConfirmListener listener) {
        this.confirmListener = listener;
    }
}
