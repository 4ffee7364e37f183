package app.resources;

import com.dranotia.skitracker.R;

/** The color resources the base activity and the banners use, under the names they use. */
public final class AdColors {
    public static final int consent_link_background_first = R.color.base_consent_link_background_first;
    public static final int consent_link_background_second = R.color.base_consent_link_background_second;
    public static final int consent_link_text = R.color.base_consent_link_text;
    public static final int defaultColor = R.color.morph_default_color;

    private AdColors() {
    }
}
