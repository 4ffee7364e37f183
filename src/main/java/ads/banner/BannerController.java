/*
 * Drives a consent overlay and an image ad slot for one activity. The constructor binds the
 * consent container's views and builds the list of rotating banner items. checkConsent or
 * forceConsentDialog then asks the User Messaging Platform for fresh consent info and shows either
 * the platform form or the in-app two-screen container, whose buttons and link spans route through
 * onClick and the form callbacks back to the BannerHost. The flags ready, consentReady, loading
 * and pendingConsentShow carry progress between these asynchronous callbacks. Separately,
 * showBanner starts a Timer that runs BannerRefreshTask every 30 s to swap the image, and
 * pauseRotation and resumeRotation keep the elapsed time so a pause does not restart the count.
 */
package ads.banner;

import app.resources.AdColors;
import app.resources.AdType;
import app.resources.AppResourceIds;
import app.resources.IdRes;

import app.base.BaseAdActivity;
import app.config.AnalyticsTracker;
import app.config.AppUtils;

import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.FormError;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener of both consent buttons; what each click does depends on
 * state.
 */
public class BannerController implements View.OnClickListener {
    /**
     * Callbacks the controller raises on the host screen: loading start and end around consent
     * work, readiness, the privacy button choice, and whether the banner is enabled.
     */
    public interface BannerHost {
        void onLoadStart();
        void onLoadEnd();
        void onReady();
        void onConsentReady();
        void setPrivacyButton(boolean show);
        void onRotationStop();
        void setBannerEnabled(boolean enabled);
    }

    /**
     * BANNER_ROTATING uses the timer-driven item list; the other two show one fixed image through
     * addSpecialBanner.
     */
    public enum BannerType {
        BANNER_ROTATING(0), BANNER_SKI(1), BANNER_BIKE(2);
        private int type;

        BannerType(int type) {
            this.type = type;
        }
    }

    private final String tag = BannerController.class.getName();

    public interface ConsentResultCallback {
        void onConsentResult(FormError error);
    }

    private ConsentDebugSettings debugSettings;
    private BannerHost listener;
    /**
     * Set when the user opens the form from the first screen; on form dismissal it decides whether
     * the in-app container comes back (consent still refused) instead of the banner just being
     * disabled.
     */
    private boolean pendingConsentShow;
    /**
     * Saved by showSecondConsentText and passed to setPrivacyButton when the settings path hides
     * the container.
     */
    private boolean showPrivacyButton;
    private Context context;
    public final RelativeLayout bannerContainer;
    private final ImageView logo;
    private final TextView titleText;
    private final TextView messageText;
    public ConsentInformation consentInformation;
    public boolean consentReady;
    /**
     * 0 while the first-screen texts are shown, 1 after the second-screen texts; onClick reads it
     * to pick each button's action.
     */
    private short state;
    private final Button primaryButton;
    private final Button secondaryButton;
    public boolean ready;
    /**
     * True while a consent form is being loaded or shown; isBannerVisible counts that time as
     * visible.
     */
    private boolean loading;
    private RefreshTask refreshTask;
    Timer timer;
    ImageView bannerImage;
    /**
     * Milliseconds of the current item already shown before a pause; starts at -1 and is reset to
     * 0 by every refresh.
     */
    long elapsedTime;

    private boolean premiumEnabled;
    private boolean skiEnabled;
    private boolean bikeEnabled;
    private boolean developerPageEnabled;

    /**
     * The activity layout must contain the consent container with its logo, title, message and
     * both buttons, because they are looked up once and used right away.
     */
    public BannerController(BaseAdActivity baseActivity, AnalyticsTracker tracker, BannerHost listener, ConsentInformation consentInformation, ConsentDebugSettings debugSettings) {
        this.consentReady = false;
        this.ready = false;
        this.pendingConsentShow = false;
        this.showPrivacyButton = false;
        this.loading = false;
        this.skiEnabled = true;
        this.bikeEnabled = true;
        this.premiumEnabled = true;
        this.developerPageEnabled = true;
        this.rotationStartTime = -1;
        this.elapsedTime = -1;
        this.context = baseActivity;
        this.activity = baseActivity;
        this.bannerContainer = (RelativeLayout) baseActivity.findViewById(IdRes.consent_container);
        this.analytics = tracker;
        this.listener = listener;
        this.debugSettings = debugSettings;
        // Keeps the consent overlay above its sibling views.
        bannerContainer.bringToFront();
        logo = baseActivity.findViewById(IdRes.consent_logo);
        titleText = baseActivity.findViewById(IdRes.consent_title);
        messageText = baseActivity.findViewById(IdRes.consent_message);
        primaryButton = baseActivity.findViewById(IdRes.consent_primary_button);
        secondaryButton = baseActivity.findViewById(IdRes.consent_secondary_button);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        // Without a movement method the ClickableSpans set on the message text would not react to
        // taps.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        logo.setImageResource(baseActivity.getAppIconRes());
        // buildBannerItems reads the enable flags, so it has to run after they are set above.
        buildBannerItems();
        this.consentInformation = consentInformation;
    }

    /**
     * Stops the current task and its Timer and nulls both, so a later scheduleRefresh starts
     * clean; purge drops cancelled tasks from the timer queue.
     */
    private void cancelTasks() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Fades the container out over 600 ms; beginDelayedTransition must come before the visibility
     * change for the change to be animated.
     */
    private void hideContainer() {
        Transition transition = new Fade();
        transition.setDuration(600);
        transition.addTarget(IdRes.consent_container);
        TransitionManager.beginDelayedTransition((ViewGroup) bannerContainer.getParent(), transition);
        bannerContainer.setVisibility(View.GONE);
    }

    /**
     * Insertion order is the rotation order: bike, ski only in December through March, developer
     * page, then premium. Store items open their link and log their name; premium calls
     * onPremiumClick instead. With every flag true, June gives 3 items and January gives 4.
     */
    private void buildBannerItems() {
        items = new ArrayList<>();
        if (bikeEnabled) {
            items.add(new BannerItem(AdType.banner_bike, linkAction("https://play.google.com/store/apps/details?id=com.sportandtravel.biketracker", "BIKE"), "BIKE"));
        }
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        if (month == Calendar.DECEMBER || month == Calendar.JANUARY || month == Calendar.FEBRUARY || month == Calendar.MARCH) {
            if (skiEnabled) {
                items.add(new BannerItem(AdType.banner_ski, linkAction("https://play.google.com/store/apps/details?id=com.dranotia.skitracker", "SKI"), "SKI"));
            }
        }
        if (developerPageEnabled) {
            items.add(new BannerItem(AdType.banner_developer_page, linkAction("https://play.google.com/store/apps/developer?id=EXA+Tools", "EXA_TOOLS"), "EXA_TOOLS"));
        }
        if (this.premiumEnabled) {
            items.add(new BannerItem(AdType.banner_premium, this::onPremiumClick, "PREMIUM"));
        }
    }

    /**
     * Read by index from BannerRefreshTask; built only in the constructor.
     */
    ArrayList<BannerItem> items;

    /**
     * Pairs an image resource with its click action and the label logged when it is clicked in the
     * rotation.
     */
    public class BannerItem {

        final int imageRes;

        BannerAction action;

        String analyticsName;

        public BannerItem(int imageRes, BannerAction action, String analyticsName) {
            this.imageRes = imageRes;
            this.action = action;
            this.analyticsName = analyticsName;
        }
    }

    public interface BannerAction {
        void run();
    }

    /**
     * Static, so the rotation position carries over to later controller instances; -1 means
     * nothing shown yet, and the first refresh raises it to 0.
     */
    public static int rotationIndex = -1;
    /**
     * Period of the timer and the basis of the resume delay.
     */
    private final int refreshIntervalMs = 30000;
    Activity activity;
    final AnalyticsTracker analytics;
    /**
     * Wall-clock ms when the current item started; -1 until the first refresh.
     */
    long rotationStartTime;

    /**
     * Wraps openStore so store items and the premium item share one click path in
     * BannerRefreshTask.
     */
    private BannerAction linkAction(String link, String name) {
        return () -> openStore(link, name);
    }

    /**
     * Replaces any running timer with a new one that runs a fresh BannerRefreshTask after delayMs
     * and then every 30 s at a fixed rate; cancelling first keeps a single timer alive.
     */
    private void scheduleRefresh(long delayMs) {
        cancelTasks();
        (this.timer = new Timer()).scheduleAtFixedRate(refreshTask = new BannerRefreshTask(BannerController.this), delayMs, refreshIntervalMs);
    }

    /**
     * Delegates to the consent info, which must already be set.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Only the rotating type also stops the timer; both types hide the image, drop its click
     * handler, detach it from the banner container and null it, so the next refresh or special
     * banner makes a new view.
     */
    public void removeBanner(BannerType type) {
        if (type == BannerType.BANNER_ROTATING) {
            cancelTasks();
            if (bannerImage != null) {
                setBannerVisibility(View.GONE);
                bannerImage.setOnClickListener(null);
            }
        } else {
            if (bannerImage != null) {
                setBannerVisibility(View.GONE);
                bannerImage.setOnClickListener(null);
            }
        }
        if (activity != null) {
            if (bannerImage != null) {
                RelativeLayout layout = activity.findViewById(IdRes.banner_container);
                if (layout != null) {
                    layout.removeView(bannerImage);
                }
            }
        }
        bannerImage = null;
    }

    /**
     * Fades the container out, then, if the stored strings show no refusal, marks the banner
     * disabled and ready on the UI thread. It loads no form itself; callers pair it with
     * requestConsentForm.
     */
    public void hideAndRequestConsent() {
        hideContainer();
        if (activity == null)
            return;
        if (!hasRefusedConsent()) {
            activity.runOnUiThread(this::onConsentDismissed);
        }
    }

    /**
     * Counts as visible while a form is loading, even with the container hidden, so hosts can tell
     * consent UI is in progress.
     */
    public boolean isBannerVisible() {
        return loading || (bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Unlike cancelTasks this stops only the Timer; clearing consentReady makes the next
     * checkConsent request consent info again.
     */
    public void cancelRotation() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        consentReady = false;
    }

    /**
     * Adds the time the current item has been on screen to elapsedTime so resumeRotation can wait
     * only for the rest of the interval. E.g. item started at 100000, paused at 112000 with
     * elapsedTime 0: elapsedTime becomes 12000.
     */
    public void pauseRotation(BannerType type) {
        if (type == BannerType.BANNER_ROTATING) {
            if (rotationStartTime > 0L)
                elapsedTime += (System.currentTimeMillis() - rotationStartTime);
            cancelTasks();
        }
    }

    /**
     * Replaces consentInformation with the platform's instance for the given activity before
     * requesting an update; results go only to the caller's listeners, not to this class's
     * handlers.
     */
    public void requestConsentInfo(Activity activity, ConsentInformation.OnConsentInfoUpdateSuccessListener onSuccess, ConsentInformation.OnConsentInfoUpdateFailureListener onFail) {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        if (debugSettings != null) {
            builder.setConsentDebugSettings(debugSettings);
        }
        ConsentRequestParameters params = builder.build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                onSuccess,
                onFail);
    }

    // Reads the stored TCF strings; any missing purpose or vendor bit counts as refused.
    public boolean hasRefusedConsent() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With default 1 an absent key still leads to the string checks; any stored value other
        // than 1 means no refusal.
        int gdprApplies = preferences.getInt("IABTCF_gdprApplies", 1);
        if (gdprApplies != 1)
            return false;
        String consent = preferences.getString("IABTCF_PurposeConsents", "");
        String consentInt = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        String vendorConsent = preferences.getString("IABTCF_VendorConsents", "");
        String vendorInt = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        // Positions are zero-based characters of the stored '0'/'1' strings; a string too short
        // for its position fails the check and so counts as refused. E.g. a legitimate-interests
        // string of length 5 fails at position 6.
        return !isConsentBitSet(consent, 0)
                || !isConsentBitSet(consentInt, 1)
                || !isConsentBitSet(consentInt, 6) || !isConsentBitSet(consentInt, 8) || !isConsentBitSet(consentInt, 9) || !isConsentBitSet(vendorConsent, 754) || !isConsentBitSet(vendorInt, 754);
    }

    /**
     * True only when the character at position is '1'; positions past the end give false instead
     * of throwing.
     */
    private boolean isConsentBitSet(String bits, int position) {
        if (bits.length() < 1)
            return false;
        if (position >= bits.length())
            return false;
        return bits.charAt(position) == '1';
    }

    /**
     * Does nothing until a rotating image exists. If a pause left 0 < elapsedTime < 30000 the
     * first refresh waits for the remainder, e.g. 12000 gives 18000 ms, and rotationStartTime is
     * reset so the refresh sees 18000 + 12000 = 30000 and advances; otherwise it runs at once.
     */
    public void resumeRotation(BannerType type) {
        if (type == BannerType.BANNER_ROTATING) {
            if (bannerImage != null) {
                long delay = 0;
                if (elapsedTime > 0 && elapsedTime < refreshIntervalMs) {
                    delay = refreshIntervalMs - elapsedTime;
                    rotationStartTime = System.currentTimeMillis();
                }
                scheduleRefresh(delay);
            }
        }
    }

    /**
     * bringToFront keeps the image above its siblings in the container.
     */
    public void setBannerVisibility(int visibility) {
        if (bannerImage != null) {
            bannerImage.setVisibility(visibility);
            bannerImage.bringToFront();
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Primary in state 0 moves to the second screen; in state 1 it starts the form path and
     * records that the first screen was passed. Secondary in state 0 starts the form with
     * pendingConsentShow set; in state 1 it hides the container and clears readiness.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.consent_primary_button) {
            if (state == 0) {
                showSecondConsentState();
            } else if (state == 1) {
                onAcceptClicked();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // This flag makes a later refusal go straight to the second screen in
                // showConsentDialogs.
                editor.putBoolean("GDPR_checked_first_time", true);
                editor.apply();
            }
        } else if (v.getId() == IdRes.consent_secondary_button) {
            if (state == 0) {
                onAcceptClicked();
                // Set after the load has started; it is read only in the dismissal callback, which
                // runs later.
                pendingConsentShow = true;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("GDPR_checked_first_time", true);
                editor.apply();
            } else if (state == 1) {
                onSettingsClicked();
            }
        }
    }

    public void setConsentReady(boolean consentReady) {
        this.consentReady = consentReady;
    }

    /**
     * The rotating type restarts the timer with no delay so an image appears at once; the fixed
     * types build their image on the UI thread.
     */
    public void showBanner(Activity activity, BannerType type) {
        if (type == BannerType.BANNER_ROTATING) {
            cancelTasks();
            scheduleRefresh(0);
        } else {
            activity.runOnUiThread(() -> addSpecialBanner(activity, type));
        }
    }

    /**
     * Loads and shows the platform form. The canRequestAds check runs right after the load starts,
     * so it sees the consent state from before the user answers.
     */
    public void requestConsentForm() {
        if (listener != null) listener.onLoadStart();
        loading = true;
        UserMessagingPlatform.loadConsentForm(
                activity.getApplicationContext(),
                this::showConsentForm,
                this::onConsentFormLoadFailed);
        if (listener != null) {
            if (consentInformation.canRequestAds()) {
                listener.onConsentReady();
            }
        }
    }

    /**
     * Three outcomes: already consentReady, or consent not required per AppUtils, both finish at
     * once with the banner enabled; otherwise an info update is requested and
     * onConsentUpdateSuccess or onConsentUpdateFailed continues. Requires a non-null listener.
     */
    public void checkConsent() {
        if (consentInformation == null) {
            Log.e(tag, "showConsentDialogs: consentInformation is null, please override getConsentInformation() function in activity");
            return;
        }
        listener.onLoadStart();
        if (consentReady) {
            ready = true;
            listener.setBannerEnabled(true);
            listener.onLoadEnd();
            return;
        }

        if (!AppUtils.isConsentRequired(context)) {
            ready = consentReady = true;
            listener.setBannerEnabled(true);
            listener.onLoadEnd();
            return;
        }

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false);
        if (debugSettings != null)
            builder.setConsentDebugSettings(debugSettings);
        ConsentRequestParameters params = builder.build();

        Log.d(tag, "showConsentDialog: requestConsentInfoUpdate");
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                this::onConsentUpdateSuccess,
                this::onConsentUpdateFailed);
    }

    /**
     * Ignores consentReady and always requests fresh info and shows the form, reporting to
     * resultCallback the update or load error, the dismissal error, or null after a normal
     * dismissal.
     */
    public void forceConsentDialog(ConsentResultCallback resultCallback) {
        if (listener != null) listener.onLoadStart();
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false);
        if (debugSettings != null)
            builder.setConsentDebugSettings(debugSettings);
        ConsentRequestParameters params = builder.build();

        Log.d(tag, "showConsentDialogForce: requestConsentInfoUpdate");
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadConsentForm(resultCallback),
                error -> onForcedConsentFailed(resultCallback, error));
    }

    /**
     * Runs when the form from requestConsentForm closes. A dismissal error sets consentReady. With
     * pendingConsentShow set and a refusal still stored, the container fades back in; otherwise
     * the host disables the banner. The flag is reset on both paths and the flow ends with ready
     * true and loading false.
     */
    private void onConsentFormDismissed(FormError error) {
        if (listener != null) {
            listener.onLoadEnd();
        }
        if (error != null) {
            consentReady = true;
            Log.d(tag, "onConsentFormLoadSuccess: " + error.getMessage());
        }
        if (listener != null) {
            if (consentInformation.canRequestAds()) {
                listener.onConsentReady();
            }
        }

        if (listener != null) {
            listener.onLoadEnd();

            if (pendingConsentShow) {
                if (hasRefusedConsent()) {
                    activity.runOnUiThread(this::showContainer);
                } else {
                    listener.setBannerEnabled(false);
                }
                pendingConsentShow = false;
            } else {
                pendingConsentShow = false;
                listener.setBannerEnabled(false);
            }
        }

        ready = true;
        loading = false;
    }

    /**
     * Resets the texts to the second screen with the privacy button off before fading the
     * container in.
     */
    private void showContainer() {
        showSecondConsentText(false, false);

        Transition transition = new Fade();
        transition.setDuration(600);
        transition.addTarget(IdRes.consent_container);
        TransitionManager.beginDelayedTransition((ViewGroup) bannerContainer.getParent(), transition);
        bannerContainer.setVisibility(View.VISIBLE);

        listener.onLoadEnd();
    }

    private void showConsentForm(ConsentForm consentForm) {
        consentForm.show(
                activity, this::onConsentFormDismissed);
    }

    /**
     * On load failure the banner is enabled anyway and the flow is marked finished, so the host is
     * not left waiting.
     */
    private void onConsentFormLoadFailed(FormError error) {
        Log.d(tag, "onConsentFormLoadFail: " + error.getMessage());
        if (listener != null) {
            listener.onLoadEnd();
            listener.setBannerEnabled(true);
        }
        pendingConsentShow = false;
        ready = true;
        loading = false;
    }

    private void onConsentUpdateSuccess() {
        showConsentDialogs();
    }

    private void onConsentUpdateFailed(FormError error) {
        showFormError(error);
    }

    /**
     * Same load as requestConsentForm, but shown and dismissed through the forced handlers so
     * resultCallback is called.
     */
    private void loadConsentForm(ConsentResultCallback resultCallback) {
        loading = true;
        UserMessagingPlatform.loadConsentForm(
                activity.getApplicationContext(),
                form -> showForcedConsentForm(resultCallback, form),
                error -> onForcedConsentLoadFailed(resultCallback, error));
        if (listener != null) {
            if (consentInformation.canRequestAds()) {
                listener.onConsentReady();
            }
        }
    }


    private void onForcedConsentFailed(ConsentResultCallback resultCallback, FormError error) {
        showFormError(error);
        resultCallback.onConsentResult(error);
    }

    /**
     * Unlike onConsentFormDismissed it never brings the container back: with pendingConsentShow
     * and a refusal nothing changes, otherwise the banner is disabled. On the error path ready and
     * loading keep their values.
     */
    private void onForcedConsentFormDismissed(ConsentResultCallback resultCallback, FormError error) {
        if (listener != null) {
            listener.onLoadEnd();
        }
        if (error != null) {
            consentReady = true;
            Log.d(tag, "onConsentFormLoadSuccess: " + error.getMessage());
            resultCallback.onConsentResult(error);
        } else {
            if (listener != null) {
                if (consentInformation.canRequestAds()) {
                    listener.onConsentReady();
                }
            }

            if (listener != null) {
                if (pendingConsentShow) {
                    if (!hasRefusedConsent()) {
                        listener.setBannerEnabled(false);
                    }
                } else {
                    listener.setBannerEnabled(false);
                }
            }

            ready = true;
            loading = false;
            resultCallback.onConsentResult(null);
        }
    }

    private void showForcedConsentForm(ConsentResultCallback resultCallback, ConsentForm consentForm) {
        consentForm.show(
                activity, error -> onForcedConsentFormDismissed(resultCallback, error));
    }

    private void onForcedConsentLoadFailed(ConsentResultCallback resultCallback, FormError error) {
        Log.d(tag, "onConsentFormLoadFail: " + error.getMessage());
        if (listener != null) {
            listener.onLoadEnd();
            listener.setBannerEnabled(true);
        }
        pendingConsentShow = false;
        ready = true;
        loading = false;
        resultCallback.onConsentResult(error);
    }


    /**
     * Uses the animated text change with the privacy button off.
     */
    private void showSecondConsentState() {
        showSecondConsentText(false, false);
    }

    /**
     * Treats a failed info update as finished: the banner is enabled and ready is set without any
     * consent answer.
     */
    private void showFormError(FormError error) {
        Log.d(tag, "showConsentDialog: " + error.getErrorCode() + " " + error.getMessage());
        if (listener != null) {
            listener.onLoadEnd();
            listener.setBannerEnabled(true);
        }
        ready = true;
    }

    /**
     * Runs after a successful info update. Privacy options NOT_REQUIRED, a stored gdprApplies of
     * 0, or a premium or subscribed user all finish with the banner enabled. Otherwise a stored
     * refusal shows the container with the first screen, or the second once the first was passed;
     * no refusal enables the banner.
     */
    private void showConsentDialogs() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Log.d(tag, "showConsentDialogs: consentInformation.canRequestAds() = " + consentInformation.canRequestAds());
        Log.d(tag, "showConsentDialogs: isPrivacyOptionsRequired() = " + isPrivacyOptionsRequired());
        Log.d(tag, "showConsentDialogs: refusedConsentForAds() = " + hasRefusedConsent());
        Log.d(tag, "showConsentDialogs: IABTCF_gdprApplies = " + sharedPreferences.getInt("IABTCF_gdprApplies", -1));
        Log.d(tag, "showConsentDialogs: getPrivacyOptionsRequirementStatus = " + consentInformation.getPrivacyOptionsRequirementStatus());

        // Default -1 here, unlike the 1 in hasRefusedConsent, so only an explicitly stored 0 skips
        // consent.
        if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
                || sharedPreferences.getInt("IABTCF_gdprApplies", -1) == 0
        ) {
            onConsentNotNeeded();
        } else {
            if (AppUtils.isPremium(context) || AppUtils.isSubscribed(context)) {
                onConsentNotNeeded();
            } else {
                if (hasRefusedConsent()) {
                    if (sharedPreferences.getBoolean("GDPR_checked_first_time", false)) {
                        showSecondConsentText(true, false);
                    } else {
                        showFirstConsentText();
                    }

                    Transition transition = new Fade();
                    transition.setDuration(600);
                    transition.addTarget(IdRes.consent_container);
                    TransitionManager.beginDelayedTransition((ViewGroup) bannerContainer.getParent(), transition);
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerContainer.bringToFront();
                    listener.onLoadEnd();
                    // The only place onReady is raised, right after the container becomes visible.
                    listener.onReady();
                } else {
                    listener.onLoadEnd();
                    listener.setBannerEnabled(true);
                    ready = true;
                }
            }
        }
    }

    private void onConsentNotNeeded() {
        listener.onLoadEnd();
        listener.setBannerEnabled(true);
        ready = true;
    }

    /**
     * hideAndRequestConsent may mark the banner disabled before the form loads; the dismissal
     * handler then sets the final state.
     */
    private void onAcceptClicked() {
        hideAndRequestConsent();
        requestConsentForm();
    }

    private void onSettingsClicked() {
        hideContainer();
        if (activity == null) return;
        activity.runOnUiThread(
                this::onConsentFormHidden);
    }

    private void onConsentDismissed() {
        if (listener != null) {
            listener.setBannerEnabled(false);
        }
        ready = true;
    }

    /**
     * Clears both ready flags so the host treats consent as unresolved, and forwards the privacy
     * button choice saved by showSecondConsentText.
     */
    private void onConsentFormHidden() {
        consentReady = false;
        ready = false;
        if (listener != null) listener.setPrivacyButton(showPrivacyButton);
    }

    /**
     * Turns the text between the first two '^' markers into a tappable colored link. E.g. "a ^b^
     * c" gives index1 2 and index2 4; after the markers are removed the text is "a b c" and the
     * span 2..3 covers b, since index2 - 1 allows for the removed first marker. Fewer than two
     * markers leaves plain text.
     */
    private void showFirstConsentText() {
        state = 0;
        titleText.setText(context.getString(AppResourceIds.consent_first_title));
        String text = context.getString(AppResourceIds.consent_first_message_top) + "\n\n" + context.getString(AppResourceIds.consent_first_message_bottom);
        int index1 = text.indexOf("^");
        int index2 = text.indexOf("^", index1 + 1);
        if (index2 > 0) {
            text = text.replace("^", "");
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    hideAndRequestConsent();
                    requestConsentForm();
                    // Read only in the later dismissal callback, so setting it after the load
                    // starts is in time.
                    pendingConsentShow = true;
                }
            }, index1, index2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, AdColors.consent_link_background_first)), index1, index2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, AdColors.consent_link_text)), index1, index2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.setText(spannableString);
        } else {
            messageText.setText(text);
        }
        // The first screen highlights the primary button; the second screen uses the plain
        // background on both.
        primaryButton.setText(context.getString(AppResourceIds.consent_first_primary_button));
        secondaryButton.setText(context.getString(AppResourceIds.consent_open_form_button));
        primaryButton.setBackground(ContextCompat.getDrawable(context, AdType.button_background_highlighted));
        secondaryButton.setBackground(ContextCompat.getDrawable(context, AdType.button_background));
    }

    /**
     * Stops the rotation through the host and logs the click; it opens no link.
     */
    private void onPremiumClick() {
        if (listener != null) {
            listener.onRotationStop();
        }
        if (analytics != null)
            analytics.trackEvent("ExaAds", "BannerClick", "PREMIUM", 1L);
    }

    private void onSpecialBannerClick(BannerType type, View v) {
        if (listener != null) {
            listener.onRotationStop();
        }
        if (analytics != null)
            analytics.trackEvent("ExaAds", "BannerClick", type == BannerType.BANNER_SKI ? "SKI_TRACKER_PREMIUM" : "BIKE_TRACKER_PREMIUM", 1L);
    }

    /**
     * The intent is limited to the store app package; if that app is missing the exception is
     * printed and the click is still logged.
     */
    private void openStore(String link, String eventName) {
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(link));
        viewIntent.setPackage("com.android.vending");
        try {
            activity.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if (analytics != null) {
            analytics.trackEvent("ExaAds", "BannerClick", eventName, 1L);
        }
    }

    /**
     * Replaces any existing banner image with a new full-size, centered one showing the ski or
     * bike premium image; does nothing if this activity has no banner container.
     */
    private void addSpecialBanner(Activity activity, BannerType type) {
        RelativeLayout layout = activity.findViewById(IdRes.banner_container);
        if (layout != null) {
            if (bannerImage != null) {
                try {
                    layout.removeView(bannerImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bannerImage = null;
            }
            bannerImage = new ImageView(activity);
            bannerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            layout.addView(bannerImage);
            bannerImage.setVisibility(View.VISIBLE);
            bannerImage.setImageResource(type == BannerType.BANNER_SKI ? AdType.banner_ski_premium : AdType.banner_bike_premium);
            bannerImage.setOnClickListener(v -> onSpecialBannerClick(type, v));
        }
    }

    /**
     * instantly skips the fade, as when showConsentDialogs shows the container directly. This link
     * opens the form without setting pendingConsentShow, and premium or subscribed users get no
     * secondary button.
     */
    private void showSecondConsentText(boolean instantly, boolean showPrivacyButton) {
        state = 1;
        this.showPrivacyButton = showPrivacyButton;

        if (instantly)
            titleText.setText(context.getString(AppResourceIds.consent_second_title));
        else
            fadeSetText(titleText, SpannableString.valueOf(context.getString(AppResourceIds.consent_second_title)));

        String text = context.getString(AppResourceIds.consent_second_message_top) + "\n\n" +
                context.getString(AppResourceIds.consent_second_message_middle) + "\n\n" +
                context.getString(AppResourceIds.consent_second_message_bottom);
        int index1 = text.indexOf("^");
        int index2 = text.indexOf("^", index1 + 1);
        if (index2 > 0) {
            text = text.replace("^", "");
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    hideAndRequestConsent();
                    requestConsentForm();
                }
            }, index1, index2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, AdColors.consent_link_background_second)), index1, index2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, AdColors.consent_link_text)), index1, index2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (instantly)
                messageText.setText(spannableString);
            else
                fadeSetText(messageText, spannableString);
        } else {
            if (instantly)
                messageText.setText(text);
            else
                fadeSetText(messageText, SpannableString.valueOf(text));
        }

        if (AppUtils.isPremium(context) || AppUtils.isSubscribed(context)) {
            secondaryButton.setVisibility(View.GONE);
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
        }
        primaryButton.setText(context.getString(AppResourceIds.consent_open_form_button));
        secondaryButton.setText(context.getString(AppResourceIds.consent_second_secondary_button));
        primaryButton.setBackground(ContextCompat.getDrawable(context, AdType.button_background));
        secondaryButton.setBackground(ContextCompat.getDrawable(context, AdType.button_background));
    }

    /**
     * The new text is set only when the fade-out ends, so the old text fades before it is
     * replaced.
     */
    private void fadeSetText(TextView textView, SpannableString str) {
        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setText(str);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        textView.startAnimation(anim);
    }

    /**
     * Adds a cancelled flag that run can read, since TimerTask offers no way to ask whether cancel
     * was called.
     */
    abstract class RefreshTask extends TimerTask {
        boolean cancelled = false;

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }
    }
}
