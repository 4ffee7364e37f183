package app.resources;

import com.dranotia.skitracker.R;

/** The anim resources the base activity and the banners use, under the names they use. */
public final class AnimRes {
    public static final int splashAnimation = R.anim.base_splash;

    private AnimRes() {
    }
}
