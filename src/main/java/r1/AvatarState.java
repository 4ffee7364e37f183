package r1;

import android.graphics.Bitmap;

/**
 * What the ranked avatar shows: the profile picture (null for none) at the size it is drawn.
 */
public class AvatarState {
    public final Bitmap icon;
    public final int height;
    public final int width;

    public AvatarState(Bitmap icon, int height, int width) {
        this.icon = icon;
        this.height = height;
        this.width = width;
    }
}
