package p2;

import android.content.Context;

/** Context helper of the Play Core parts. */
final class TrackUtils {
    private TrackUtils() {
    }

    static Context applicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
