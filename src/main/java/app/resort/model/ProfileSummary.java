package app.resort.model;

import android.graphics.Bitmap;

/** Profile summary. */
public class ProfileSummary {
    private final String name;
    private final Bitmap icon;
    private final boolean highlighted;
    private final boolean selected;
    private final int width;
    private final int height;

    /**
     * @param tag name
     * @param icon profile image
     * @param vip highlighted flag
     * @param selected selection flag
     * @param width icon width
     * @param height icon height
     */
    public ProfileSummary(String tag, Bitmap icon, boolean vip, boolean selected, int width, int height) {
        this.name = tag;
        this.icon = icon;
        this.highlighted = vip;
        this.selected = selected;
        this.width = width;
        this.height = height;
    }

    /**
     * Builds a new object on every call and passes height ahead of width.
     */
    public r1.AvatarState getAvatarSummary() {
        return new r1.AvatarState(icon, height, width);
    }

    public String getName() {
        return name;
    }

    /**
     * Reports the third constructor argument, the highlighted flag.
     */
    public boolean isVerified() {
        return highlighted;
    }

    public boolean isSelected() {
        return selected;
    }
}
