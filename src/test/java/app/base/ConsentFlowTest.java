package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import app.resources.IdRes;
import com.google.android.gms.ads.StandInAds;
import com.google.android.ump.StandInConsent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    /** A screen with ads behind the consent step (features 1 and 4096). */
    public static class AdScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            initActivityCompat(savedInstanceState, 1 | 4096);
            setContentView(new FrameLayout(this));
        }
    }

    @Before
    public void setUp() {
        StandInAds.reset();
        StandInConsent.reset();
    }

    @After
    public void tearDown() {
        StandInConsent.reset();
    }

    private AdScreen open() {
        AdScreen screen = Robolectric.buildActivity(AdScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aForcedConsentFormAnswersOnceWhenClosed() {
        AdScreen screen = open();
        java.util.List<com.google.android.ump.FormError> results = new java.util.ArrayList<>();
        screen.getAdManager().forceConsentDialog(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList(null), results);
    }

    @Test
    public void consentFormRunsAndItsAnswerIsKept() {
        AdScreen screen = open();
        View banner = screen.findViewById(IdRes.consent_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(screen.getAdManager().hasRefusedConsent());

        // continue, then open the form; the user consents in it
        StandInConsent.userConsents = true;
        screen.findViewById(IdRes.consent_primary_button).performClick();
        screen.findViewById(IdRes.consent_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.getAdManager().hasRefusedConsent());
        assertTrue(screen.getAdManager().canRequestAds());
        assertTrue(screen.consentFinished);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IABTCF_PurposeConsents", "").startsWith("1"));

        // the next screen finds the answer and asks nothing
        AdScreen next = open();
        assertEquals(View.GONE, next.findViewById(IdRes.consent_container).getVisibility());
        assertTrue(next.getAdManager().isReady());
    }

    @Test
    public void refusedConsentShowsTheConsentOrPayBannerAgain() {
        AdScreen screen = open();
        screen.findViewById(IdRes.consent_primary_button).performClick();
        screen.findViewById(IdRes.consent_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getAdManager().hasRefusedConsent());

        AdScreen next = open();
        assertEquals(View.VISIBLE, next.findViewById(IdRes.consent_container).getVisibility());
    }

    @Test
    public void failedConsentRequestLetsTheScreenGoOn() {
        StandInConsent.errorCode = 2;
        AdScreen screen = open();
        assertEquals(View.GONE, screen.findViewById(IdRes.consent_container).getVisibility());
        assertTrue(screen.getAdManager().isReady());
    }
}
