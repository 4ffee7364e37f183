/*
 * Blurs or unblurs a view with a render effect of 14 dp converted to pixels. Below API level S
 * (31) both calls leave the view unchanged.
 */
package app.subscription;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

public abstract class ListUtils {

    public static boolean isBlurSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static void applyBlur(View view, boolean active) {
        if (!isBlurSupported()) {
            return;
        }

        if (active) {
            float px = 14 * view.getResources().getDisplayMetrics().density;
            view.setRenderEffect(
                    RenderEffect.createBlurEffect(px, px, Shader.TileMode.DECAL));
        } else {
            view.setRenderEffect(null);
        }
    }
}
