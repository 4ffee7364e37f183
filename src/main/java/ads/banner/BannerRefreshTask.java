/*
 * Timer task that, on each tick, posts work to the UI thread to show the next item from the
 * controller's list in the banner container, creating the image view on first use. It reads and
 * writes the controller's shared rotation fields, so it relies on BannerController's scheduling
 * and pause bookkeeping. Once cancelled or without an activity, a tick shuts the timer down
 * instead.
 */
package ads.banner;

import app.resources.IdRes;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class BannerRefreshTask extends BannerController.RefreshTask {

    final BannerController controller;

    BannerRefreshTask(BannerController controller) {
        // Needed because RefreshTask is an inner class of BannerController.
        controller.super();
        this.controller = controller;
    }

    /**
     * Runs the item's action and logs its name; store items thus log twice, since openStore logs
     * too.
     */
    private void onItemClicked(int index, View v1) {
        controller.items.get(index).action.run();
        if (controller.analytics != null)
            controller.analytics.trackEvent("ExaAds", "BannerClick", controller.items.get(index).analyticsName, 1L);
    }

    private void showNextBanner() {
        if (controller.activity == null) {
            return;
        }
        RelativeLayout layout = controller.activity.findViewById(IdRes.banner_container);
        if (layout == null) return;

        if (controller.bannerImage == null) {
            controller.bannerImage = new ImageView(controller.activity);
            controller.bannerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(controller.bannerImage);
            controller.bannerImage.setVisibility(View.VISIBLE);
        }

        try {
            // The first tick moves the index from -1 to 0 and starts timing.
            if (BannerController.rotationIndex < 0 || controller.rotationStartTime < 0) {
                BannerController.rotationIndex++;
                controller.rotationStartTime = System.currentTimeMillis();
            } else {
                // Advance only once nearly a full interval has been shown
                long duration = System.currentTimeMillis() - controller.rotationStartTime + controller.elapsedTime;
                // 27000 sits below the 30000 period so a slightly early tick still advances; e.g.
                // after an 18000 ms resume delay with 12000 ms elapsed, 30000 advances.
                if (duration >= 27000L) {
                    BannerController.rotationIndex++;
                    controller.rotationStartTime = System.currentTimeMillis();
                }
            }
            // elapsedTime has been folded into the check above, so it is cleared for the next
            // pause.
            controller.elapsedTime = 0;
            // Modulo wraps the shared index, e.g. index 5 with 4 items shows item 1.
            final int index = BannerController.rotationIndex % controller.items.size();
            controller.bannerImage.setImageResource(controller.items.get(index).imageRes);
            controller.bannerImage.setOnClickListener(v -> onItemClicked(index, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // A cancelled task or a missing activity stops the timer instead of refreshing.
        if (controller.activity != null && !isCancelled()) {
            controller.activity.runOnUiThread(
                    this::showNextBanner
            );
        } else {
            if (controller.timer != null) {
                try {
                    controller.timer.cancel();
                    controller.timer.purge();
                    controller.timer = null;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
