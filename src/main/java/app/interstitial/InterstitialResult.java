package app.interstitial;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.config.AnalyticsTracker;
import com.dranotia.skitracker.R;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.fa4u.FrontApp4You;

/** The full-screen promotion of one app: its picture opens the app's store page. */
public class InterstitialResult extends Dialog {
    private static final String CATEGORY = "FrontApps4You";

    public InterstitialResult(Context context, final FrontApp4You app) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.base_front_app_dialog);
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        findViewById(R.id.base_front_app_close).setOnClickListener(v -> dismiss());
        ImageView image = findViewById(R.id.base_front_app_image);
        image.setImageBitmap(app.getImage());
        image.setOnClickListener(v -> {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
            } catch (ActivityNotFoundException e) {
                dismiss();
                return;
            }
            tracker.trackEvent(CATEGORY, "click_app", app.getPackageName(), 1L);
            A4UInstallVerifier.scheduleVerification(getContext(), app.getPackageName(), "METHOD_FA4U");
            dismiss();
        });
        tracker.trackEvent(CATEGORY, "display", app.getPackageName(), 1L);
    }
}
