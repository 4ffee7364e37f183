/*
 * Shows one modal alert dialog that lists the permissions and system settings that let location
 * tracking keep running in the background: background location, notifications, exemption from
 * battery optimization, battery saver, and the vendor startup and protected-app screens. Each of
 * these is a tappable row that opens the matching settings screen or permission request. The
 * caller sets an arguments Bundle and an optional dismiss listener, then calls show(activity);
 * createDialog reads the flags, inflates the layout, caches the row views and runs the row setup
 * methods, which refresh later re-runs on the same view. A static weak reference records the
 * instance that is showing, so show refuses to open a second dialog while that one is up. In
 * terminated mode a contact row and a second button compose an error-report email with version, OS
 * release, a permission summary and the device model.
 */
package dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.config.AnalyticsTracker;
import app.config.AppUtils;
import app.ride.AdMobManager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.utils.PermissionUtils;
import com.dranotia.skitracker.utils.TintUtils;

import java.lang.ref.WeakReference;

public class PowerSaverDialog implements DialogInterface.OnDismissListener {
    /**
     * Argument keys that createDialog reads from the Bundle, each defaulting to false when absent.
     */
    public static String showTerminatedInfoKey = "ShowTerminatedInfo";
    public static String dontShowOnPlayKey = "DontShowOnPlayCheckbox";
    public static String hideWarningKey = "HideWarningChbx";

    /**
     * Preference keys written by the checkbox listener; prefAfterFirstOpen is set the first time
     * the dialog opens with the checkbox enabled, so the checkbox appears only from the next
     * opening on.
     */
    public static String prefDontShowAgain = "PowerSaverDialog_DontShowAgain";
    public static String prefDontShowAgainOnPlay = "PowerSaverDialog_DontShowAgainOnPlay";
    public static String prefHideWarning = "PowerSaverDialog_HideWarning";
    public static String prefAfterFirstOpen = "PowerSaverDialog_AfterFirstOpen";
    /**
     * Argument key that enables the don't-show-again checkbox.
     */
    public static String dontShowCheckboxKey = "DontShowCheckbox";

    /**
     * Holds the instance that show last opened; being weak, it does not keep that instance or its
     * activity alive, and clearing replaces it with an empty reference.
     */
    private static WeakReference currentDialog = new WeakReference(null);

    /**
     * Flags copied from the arguments by createDialog; click listeners read them when tapped, not
     * when attached.
     */
    private boolean dontShowCheckboxEnabled = false;
    private boolean dontShowOnPlay = false;
    private boolean hideWarning = false;
    /**
     * Starts as an empty Bundle, so createDialog reads false flags when setArguments was never
     * called.
     */
    private Bundle arguments = new Bundle();
    private boolean terminated = false;
    /**
     * Set by onNotificationsDenied; afterwards the notification row opens app settings and shows
     * the permission-off title.
     */
    private boolean settingsRequired = false;
    /**
     * Assigned in createDialog; getActivity and getContext both return it, so both are null until
     * show runs.
     */
    private Activity activity;
    private DialogInterface.OnDismissListener dismissListener;
    private AlertDialog dialog;
    /**
     * Row views cached by createDialog so the setup methods, also called from refresh, attach
     * listeners to the same views.
     */
    private LinearLayout batteryLayout;
    private LinearLayout batterySaverLayout;
    private LinearLayout protectedAppsLayout;
    private LinearLayout huaweiLayout;
    private View dialogView;
    /**
     * Swapped between the warning and ok icons by createDialog and refresh.
     */
    ImageView warningImage;

    // ── Helpers ───────────────────────────────────────────────────────────────

    private String describePermissions(Context context) {
        // Builds a compact code of the permission state for the report: one location token (fine
        // checked before coarse, else none), then one token per permission that exists on the
        // running API level. Example on API 34 with fine location and foreground-service location
        // granted but background and notifications denied: "LFA" + "_FGLA" + "_BGLNA" + "_NNA"
        // gives "LFA_FGLA_BGLNA_NNA".
        String result = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            result += "LFA";
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            result += "LCA";
        } else {
            result += "LNA";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Passed as a string literal; this permission exists only from API 34.
            result += ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE_LOCATION") == PackageManager.PERMISSION_GRANTED ? "_FGLA" : "_FGLNA";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result += ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED ? "_BGLA, " : "_BGLNA";
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            result += ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED ? "_NA" : "_NNA";
        }
        return result;
    }

    /**
     * A dialog whose activity is finishing or destroyed counts as not showing, so show may open a
     * new one for a fresh activity.
     */
    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Static check across instances through the weak reference; false when the referent was
     * cleared or collected.
     */
    public static boolean isAnyDialogShowing() {
        PowerSaverDialog dialog = (PowerSaverDialog) currentDialog.get();
        return dialog != null && dialog.isDialogShowing();
    }

    // ── Click handlers ────────────────────────────────────────────────────────

    private void onContactTextClick(Activity activity, View view) {
        // The email chooser always opens; the analytics event is sent only in terminated mode.
        sendTerminationReport();
        if (terminated) {
            AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "CONTACT_CLICK_TEXT", "CONTACT_CLICK_TEXT", 1L);
        }
    }

    /**
     * Same effect as the contact text click, wired to the link view.
     */
    private void onContactLinkClick(Activity activity, View view) {
        sendTerminationReport();
        if (terminated) {
            AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "CONTACT_CLICK_TEXT", "CONTACT_CLICK_TEXT", 1L);
        }
    }

    private void onBackgroundLocationClick(View root, View clicked) {
        // Tracked whether or not the dialog is in terminated mode.
        AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "ACCESS_BACKGROUND_LOCATION", "ACCESS_BACKGROUND_LOCATION", 1L);
        // Half opacity marks the row as already tapped until refresh hides it once the permission
        // is granted.
        root.findViewById(R.id.backgroundLocationLayout).setAlpha(0.5f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 background location is a runtime permission; the result goes to the
            // activity's permission callback, not to this class.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1999);
        } else {
            // Below API 29 there is no separate request, so the app's details settings page is
            // opened instead.
            activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.dranotia.skitracker")));
        }
    }

    /**
     * The cast requires that the dialog was shown from MainActivity; any other activity throws
     * ClassCastException here.
     */
    private void onNotificationClick(View root, View clicked) {
        if (terminated) {
            AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "POST_NOTIFICATIONS", "POST_NOTIFICATIONS", 1L);
        }
        // After a denial the system no longer offers the prompt reliably, so the row goes straight
        // to app settings.
        if (settingsRequired) {
            root.findViewById(R.id.notificationLayout).setAlpha(0.5f);
            activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.dranotia.skitracker")));
        } else if (((MainActivity) activity).checkNotificationPermission(1)) {
            root.findViewById(R.id.notificationLayout).setAlpha(0.5f);
            activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.dranotia.skitracker")));
        }
    }

    private void sendTerminationReport() {
        // Version from the string resource, used as is if the lookup below fails.
        String version = getContext().getString(R.string.version_number);
        // SDK version reported by the ad manager, appended to the version string.
        String adapterSdkVersion = new AdMobManager(getActivity()).getSdkVersion();
        try {
            // Any exception, including an unknown package name, leaves the resource version in
            // place.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName + "." + getContext().getResources().getInteger(R.integer.build_number) + "." + getContext().getResources().getString(R.string._fd) + adapterSdkVersion + "_8.3.0" ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        sendEmailIntent.setType("message/rfc822");
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: App terminated while measuring");
        // The body starts with blank lines and a separator so the user can type above the
        // diagnostic block.
        sendEmailIntent.putExtra(Intent.EXTRA_TEXT,
            "\n\n--------------------------------------------------\n" +
            "APP: " + getContext().getString(R.string.app_name) + " v." + version + "\n" +
            "Version: " + Build.VERSION.RELEASE + "\n" +
            "Perm: " + describePermissions(getContext()) + "\n" +
            "Model: " + Build.MODEL);
        getActivity().startActivity(Intent.createChooser(sendEmailIntent, ""));
    }

    // ── Row setup ─────────────────────────────────────────────────────────────

    private void setupBackgroundLocationRow(View view) {
        // Called again by refresh; setOnClickListener replaces the earlier listener instead of
        // adding one, and the row disappears once the permission is granted.
        View backgroundLocationLayout = view.findViewById(R.id.backgroundLocationLayout);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            backgroundLocationLayout.setVisibility(View.GONE);
        } else {
            backgroundLocationLayout.setVisibility(View.VISIBLE);
            // Passes the dialog root so the handler can find and dim the row.
            backgroundLocationLayout.setOnClickListener(view2 -> onBackgroundLocationClick(view, view2));
        }
    }

    private void setupBatteryOptimizationRow(View view) {
        // When the battery settings screen cannot be opened, neither the row nor its header is
        // touched and both keep their layout visibility.
        if (PermissionUtils.canOpenBatterySettings(getContext())) {
            batteryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (terminated) {
                        AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "BATTERY_OPTIMIZATION_SETTINGS", "BATTERY_OPTIMIZATION_SETTINGS", 1L);
                    }
                    batteryLayout.setAlpha(0.5f);
                    PermissionUtils.openBatterySettings(getContext());
                }
            });
            batteryLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.batteryHeader).setVisibility(View.VISIBLE);
            // Already exempt: the row is hidden again right after being shown, so a refresh after
            // the user grants the exemption removes it.
            if (PermissionUtils.isIgnoringBatteryOptimizations(getContext())) {
                view.findViewById(R.id.batteryLayout).setVisibility(View.GONE);
                return;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ((TextView) view.findViewById(R.id.batteryHeader)).setText(R.string.battery_optimization_needed_title4);
            }
        }
    }

    private void setupDontShowCheckbox(View view) {
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        // The checkbox is used when hideWarning is set, or when it is enabled and the dialog has
        // been opened before. Example: the first show with the checkbox enabled finds
        // prefAfterFirstOpen false, writes true and hides the checkbox; the next show finds true
        // and keeps it. This branch never sets visibility, so it relies on the layout default.
        if ((dontShowCheckboxEnabled && AppUtils.getPreferences(getContext()).getBoolean(prefAfterFirstOpen, false)) || hideWarning) {
            if (hideWarning) {
                checkBox.setText(R.string.hideThisWarning);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // hideWarning takes priority over dontShowOnPlay; the general key is used only
                    // when neither is set. commit writes synchronously.
                    String key = hideWarning ? prefHideWarning : (dontShowOnPlay ? prefDontShowAgainOnPlay : prefDontShowAgain);
                    AppUtils.getPreferences(getActivity()).edit().putBoolean(key, isChecked).commit();
                }
            });
        } else {
            if (dontShowCheckboxEnabled) {
                AppUtils.getPreferences(getContext()).edit().putBoolean(prefAfterFirstOpen, true).commit();
            }
            checkBox.setVisibility(View.GONE);
        }
    }

    private void setupDontShowRow(View view) {
        // In power save mode the checkbox gives way to the battery saver row.
        if (PermissionUtils.isPowerSaveMode(activity)) {
            view.findViewById(R.id.checkBox).setVisibility(View.GONE);
            view.findViewById(R.id.batterySaverLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.batterySaverLayout).setVisibility(View.GONE);
        }
    }

    private void setupHuaweiRows(View view) {
        // Vendor startup row: launched directly when its intent resolves, otherwise offered only
        // on devices whose manufacturer string contains the vendor name, where it opens a help web
        // page.
        if (PermissionUtils.canResolveIntent(getContext(), PermissionUtils.huaweiStartupIntent)) {
            huaweiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (terminated) {
                        AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "HUAWEI_APP_LAUNCH", "HUAWEI_APP_LAUNCH", 1L);
                    }
                    huaweiLayout.setAlpha(0.5f);
                    try {
                        PermissionUtils.startIfResolvable(getContext(), PermissionUtils.huaweiStartupIntent);
                    } catch (SecurityException e) {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://support.example/help_huawei_1/")));
                    }
                }
            });
            huaweiLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.huaweiTitle).setVisibility(View.VISIBLE);
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            huaweiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (terminated) {
                        AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "HUAWEI_APP_LAUNCH", "HUAWEI_APP_LAUNCH", 1L);
                    }
                    huaweiLayout.setAlpha(0.5f);
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://support.example/help_huawei_1/")));
                }
            });
            huaweiLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.huaweiTitle).setVisibility(View.VISIBLE);
        }

        // The protected-apps row is decided on its own, independent of the startup row.
        if (PermissionUtils.canResolveIntent(getContext(), PermissionUtils.huaweiProtectIntent)) {
            protectedAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (terminated) {
                        AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "HUAWEI_PROTECTED_APPS", "HUAWEI_PROTECTED_APPS", 1L);
                    }
                    protectedAppsLayout.setAlpha(0.5f);
                    PermissionUtils.startIfResolvable(getContext(), PermissionUtils.huaweiProtectIntent);
                }
            });
            protectedAppsLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.protectedAppsLayout).setVisibility(View.VISIBLE);
        }
    }

    private void setupNotificationRow(View view) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never show
        // this row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                view.findViewById(R.id.notificationLayout).setVisibility(View.GONE);
            } else {
                // After a denial the title says the permission is off; otherwise it shows the
                // clickable hint from buildPermissionHint.
                if (settingsRequired) {
                    ((TextView) view.findViewById(R.id.notificationTitle)).setText(R.string.notification_permission_off);
                } else {
                    ((TextView) view.findViewById(R.id.notificationTitle)).setText(buildPermissionHint());
                }
                view.findViewById(R.id.notificationLayout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.notificationLayout).setOnClickListener(view2 -> onNotificationClick(view, view2));
            }
        } else {
            view.findViewById(R.id.notificationLayout).setVisibility(View.GONE);
        }
    }

    private void setupBatteryOptimizationRowsOrSaver(View view) {
        // Only wires the saver row's click and the title; setupDontShowRow decides whether the row
        // is visible.
        if (PermissionUtils.canOpenBatterySaverSettings(getContext())) {
            batterySaverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (terminated) {
                        AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "BATTERY_SAVER_SETTINGS", "BATTERY_SAVER_SETTINGS", 1L);
                    }
                    batterySaverLayout.setAlpha(0.5f);
                    PermissionUtils.openBatterySaverSettings(getContext());
                }
            });
            view.findViewById(R.id.batteryTitle1).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.batteryTitle1).setVisibility(View.GONE);
        }
    }

    // True when every permission and setting the dialog asks for is already in place.
    private boolean areAllSettingsInPlace() {
        // On API 33+ notification permission is also required. Example on API 30: background
        // location granted, no resolvable vendor intent, exempt from battery optimization and
        // power save off gives true, and refresh then closes the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
                && PermissionUtils.hasNotificationPermission(activity)
                && !PermissionUtils.canResolveIntent(getContext(), PermissionUtils.huaweiStartupIntent)
                && !PermissionUtils.canResolveIntent(getContext(), PermissionUtils.huaweiProtectIntent)
                && (!PermissionUtils.canOpenBatterySettings(getContext()) || PermissionUtils.isIgnoringBatteryOptimizations(getContext()))
                && !PermissionUtils.isPowerSaveMode(activity);
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
            && !PermissionUtils.canResolveIntent(getContext(), PermissionUtils.huaweiStartupIntent)
            && !PermissionUtils.canResolveIntent(getContext(), PermissionUtils.huaweiProtectIntent)
            && (!PermissionUtils.canOpenBatterySettings(getContext()) || PermissionUtils.isIgnoringBatteryOptimizations(getContext()))
            && !PermissionUtils.isPowerSaveMode(activity);
    }

    private void clearCurrentDialog() {
        // Clears only if the recorded instance is this one, so dismissing an older instance cannot
        // erase another instance's record.
        if (currentDialog.get() == this) {
            currentDialog = new WeakReference(null);
        }
    }

    // ── Dialog creation ───────────────────────────────────────────────────────

    private AlertDialog createDialog(Activity activity) {
        // Must come first: getContext and getActivity return this field, and everything below uses
        // them.
        this.activity = activity;
        // Theme index from default preferences, 0 when unset; black and gold map to their own
        // dialog styles, any other value to the default style.
        ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
        int styleRes = colorTheme == ColorTheme.BLACK ? R.style.Theme_App_AlertDialog_Dark :
            (colorTheme == ColorTheme.GOLD ? R.style.Theme_App_AlertDialog_Gold : R.style.Theme_App_AlertDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), styleRes);

        // Flags are re-read on every creation, so arguments set after an earlier show take effect
        // on the next one.
        dontShowCheckboxEnabled = getArguments().getBoolean(dontShowCheckboxKey, false);
        dontShowOnPlay = getArguments().getBoolean(dontShowOnPlayKey, false);
        hideWarning = getArguments().getBoolean(hideWarningKey, false);
        terminated = getArguments().getBoolean(showTerminatedInfoKey, false);

        View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.activity_power_saver_dialog, null);
        builder.setView(inflatedView)
               .setPositiveButton(R.string.ok, null);
        // Not cancelable, so back and outside taps do not close it; only the OK button,
        // dismissDialog or refresh do.
        builder.setCancelable(false);
        builder.setOnDismissListener(this);

        warningImage = inflatedView.findViewById(R.id.warningImage);

        // Terminated mode shows the contact row; when every setting is already in place the plain
        // contact text replaces the link.
        if (terminated) {
            builder.setNegativeButton(R.string.email_error_report, null);
            ((TextView) inflatedView.findViewById(R.id.contactText)).setText(R.string.send_us_log_mail_please);
            inflatedView.findViewById(R.id.contactTableRow).setVisibility(View.VISIBLE);
            inflatedView.findViewById(R.id.contactTextView).setOnClickListener(view -> onContactTextClick(activity, view));
            inflatedView.findViewById(R.id.contactLinkView).setOnClickListener(view -> onContactLinkClick(activity, view));
            if (areAllSettingsInPlace()) {
                ((TextView) inflatedView.findViewById(R.id.contactInfoText)).setText(R.string.if_you_agree_to_send_your_log);
                inflatedView.findViewById(R.id.contactLinkView).setVisibility(View.GONE);
                inflatedView.findViewById(R.id.contactTextView).setVisibility(View.VISIBLE);
            } else {
                inflatedView.findViewById(R.id.contactLinkView).setVisibility(View.VISIBLE);
                inflatedView.findViewById(R.id.contactTextView).setVisibility(View.GONE);
            }
        } else {
            // Outside terminated mode these rows are hidden, though setupNotificationRow runs
            // later and sets the notification row's final visibility.
            inflatedView.findViewById(R.id.contactInfoText).setVisibility(View.GONE);
            inflatedView.findViewById(R.id.notificationLayout).setVisibility(View.GONE);
            inflatedView.findViewById(R.id.contactLinkView).setVisibility(View.GONE);
        }

        // In the black theme all text and checkboxes are tinted for dark backgrounds, and titles
        // that act as links get the link colour.
        if (colorTheme == ColorTheme.BLACK) {
            int textColor = ContextCompat.getColor(getContext(), R.color.dark_textColorPrimary);
            int linkColor = ContextCompat.getColor(getContext(), R.color.link_blue);
            TintUtils.tintTextViews(inflatedView, textColor, true);
            TintUtils.tintCheckBoxes(inflatedView, textColor, true);
            ((TextView) inflatedView.findViewById(R.id.batteryTitle1)).setTextColor(linkColor);
            ((TextView) inflatedView.findViewById(R.id.batteryTitle2)).setTextColor(linkColor);
            ((TextView) inflatedView.findViewById(R.id.batteryInfoTitle)).setTextColor(linkColor);
            ((TextView) inflatedView.findViewById(R.id.batterySaverTitle)).setTextColor(linkColor);
            ((TextView) inflatedView.findViewById(R.id.protectedAppsTitle)).setTextColor(linkColor);
            ((TextView) inflatedView.findViewById(R.id.contactFooterText)).setTextColor(linkColor);
            ((TextView) inflatedView.findViewById(R.id.notificationTitle)).setTextColor(linkColor);
        }

        // Fields must be filled before the setup calls below, which use them directly.
        batteryLayout = inflatedView.findViewById(R.id.batteryLayout);
        batterySaverLayout = inflatedView.findViewById(R.id.batterySaverLayout);
        protectedAppsLayout = inflatedView.findViewById(R.id.protectedAppsLayout);
        huaweiLayout = inflatedView.findViewById(R.id.huaweiLayout);

        setupHuaweiRows(inflatedView);
        setupBatteryOptimizationRowsOrSaver(inflatedView);
        setupBatteryOptimizationRow(inflatedView);
        setupDontShowCheckbox(inflatedView);
        setupDontShowRow(inflatedView);
        setupBackgroundLocationRow(inflatedView);
        setupNotificationRow(inflatedView);

        // The icon depends only on power save mode and background location; other missing settings
        // still leave the ok icon.
        warningImage.setImageResource(
            (PermissionUtils.isPowerSaveMode(inflatedView.getContext()) || !PermissionUtils.hasBackgroundLocation(inflatedView.getContext()))
                ? R.drawable.warning_66 : R.drawable.ok_66);

        // Kept for refresh and onNotificationsDenied, which update rows after creation.
        dialogView = inflatedView;
        return builder.create();
    }

    private Activity getActivity() {
        return activity;
    }

    private Spanned buildPermissionHint() {
        // The font colour is black in the black theme and white otherwise; flag 0 selects the
        // legacy HTML parsing mode.
        ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
        return HtmlCompat.fromHtml(
            "<h10><br></h10><u>" + getContext().getString(R.string.please_click_here_to)
                + " ></u><font size=\"20\" color=\"" + (colorTheme == ColorTheme.BLACK ? "#000000" : "#FFFFFF") + "\">\\u2315</font>",
            0);
    }

    private Context getContext() {
        return activity;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public View getDialogView() {
        return dialogView;
    }

    public void setArguments(Bundle bundle) {
        arguments = bundle;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    /**
     * For the caller to invoke after a notification permission denial; the title is updated at
     * once if the dialog view exists, and later refreshes keep it.
     */
    public void onNotificationsDenied() {
        settingsRequired = true;
        if (getDialogView() != null) {
            ((TextView) getDialogView().findViewById(R.id.notificationTitle)).setText(R.string.notification_permission_off);
        }
    }

    public void show(Activity activity) {
        // Does nothing for a missing or dying activity, or while any instance's dialog is showing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || isAnyDialogShowing()) {
            return;
        }
        dialog = createDialog(activity);
        dialog.show();
        // Replacing the button's listener after show stops the dialog's automatic dismiss, so the
        // dialog is closed here explicitly.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (terminated) {
                    AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "OK_CLICK", "OK_CLICK", 1L);
                }
                dialog.dismiss();
                // onDismiss also clears the record; clearing here too makes it happen regardless
                // of when the dismiss callback arrives.
                clearCurrentDialog();
            }
        });
        if (terminated) {
            // With its own listener the report button does not close the dialog, so the user can
            // send the report and then tap OK.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendTerminationReport();
                    AnalyticsTracker.getInstance(activity).trackEvent("SESSION_TERMINATED_DIALOG", "CONTACT_CLICK", "CONTACT_CLICK", 1L);
                }
            });
        }
        // Recorded only after the dialog is shown and its buttons are wired.
        currentDialog = new WeakReference(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        clearCurrentDialog();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    /**
     * Meant to run after the user returns from a settings screen: closes the dialog once
     * everything is in place, otherwise re-runs the row setup and icon choice on the existing
     * view. Does nothing if the dialog was never created.
     */
    public void refresh() {
        View view = getDialogView();
        if (dialog != null && dialog.isShowing() && areAllSettingsInPlace()) {
            // Cleared before dismissing; onDismiss then forwards the dismissal to the caller's
            // listener.
            clearCurrentDialog();
            dialog.dismiss();
        } else if (view != null) {
            setupHuaweiRows(view);
            setupBatteryOptimizationRowsOrSaver(view);
            setupBatteryOptimizationRow(view);
            setupDontShowCheckbox(view);
            setupDontShowRow(view);
            setupBackgroundLocationRow(view);
            setupNotificationRow(view);
            warningImage.setImageResource(
                (PermissionUtils.isPowerSaveMode(view.getContext()) || !PermissionUtils.hasBackgroundLocation(view.getContext()))
                    ? R.drawable.warning_66 : R.drawable.ok_66);
        }
    }

    public void dismissDialog() {
        // Dropped first, so a dismissal started here is not reported to the caller's listener.
        dismissListener = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        clearCurrentDialog();
    }

    /**
     * Returns the Bundle itself, so changes by the caller are seen on the next createDialog.
     */
    public Bundle getArguments() {
        return arguments;
    }
}
