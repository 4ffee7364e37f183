package app.resources;

import com.dranotia.skitracker.R;

/** The integer resources the base activity and the banners use, under the names they use. */
public final class ResourceIds {
    public static final int applibVersion = R.integer.base_applib_version;

    private ResourceIds() {
    }
}
