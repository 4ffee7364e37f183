package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.config.AppUtils;
import app.resources.IdRes;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen built the way the app's screens are: base onCreate, own layout, own toolbar. */
    public static class Screen extends BaseActivity {
        Toolbar toolbar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            toolbar = new Toolbar(this);
            setContentView(toolbar);
            setSupportActionBar(toolbar);
        }
    }

    @Before
    public void setUp() {
        StandInAds.reset();
    }

    @Test
    public void screenOpensWithItsThemeToolbarAndBanner() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("theme", 2).commit();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // black theme chosen in the settings
        TypedArray a = screen.getTheme().obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimaryDark});
        assertEquals(0xFF000000, a.getColor(0, 0));
        a.recycle();
        // the screen's own layout inside the base layout, its toolbar as the action bar
        assertSame(screen.findViewById(IdRes.contentRoot), screen.toolbar.getParent());
        assertNotNull(screen.getSupportActionBar());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.contentRoot).getVisibility());

        RelativeLayout slot = screen.findViewById(IdRes.adContainer);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getLayoutParams().height > 0);
        boolean hasBanner = false;
        for (int i = 0; i < slot.getChildCount(); i++) {
            hasBanner |= slot.getChildAt(i) instanceof AdView;
        }
        assertTrue(hasBanner);
    }

    @Test
    public void paidUsersGetNoBannerSlot() {
        AppUtils.setAdblockPurchased(RuntimeEnvironment.getApplication(), true);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RelativeLayout slot = screen.findViewById(IdRes.adContainer);
        assertEquals(0, slot.getLayoutParams().height);
        for (int i = 0; i < slot.getChildCount(); i++) {
            assertTrue(!(slot.getChildAt(i) instanceof AdView));
        }
    }
}
