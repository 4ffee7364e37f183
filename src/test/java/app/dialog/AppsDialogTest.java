package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.base.BaseActivity;
import app.config.AppUtils;
import com.dranotia.skitracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppsDialogTest {

    /** A screen that shows the recommended apps when the user leaves it (feature 32). */
    public static class ExitScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            initActivityCompat(savedInstanceState, 32);
            setContentView(new FrameLayout(this));
        }
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void leavingShowsTheRecommendedAppsAndClosingFinishes() {
        // the server turned the exit banner on (Feat bit 2)
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("Feat", 2).commit();
        ExitScreen screen = Robolectric.buildActivity(ExitScreen.class).setup().get();

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppsDialog);
        // nothing synced: the built-in list
        assertEquals(2, ((ListView) dialog.findViewById(R.id.apps_list)).getAdapter().getCount());
        assertFalse(screen.isFinishing());

        dialog.findViewById(R.id.close_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOutOfTheAppsLetsGoOfTheScreen() {
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("Feat", 2).commit();
        ExitScreen screen = Robolectric.buildActivity(ExitScreen.class).setup().get();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // the shared list no longer holds the closed dialog and its screen
        assertNull(ReflectionHelpers.getStaticField(AppsDialog.class, "sharedAdapter"));
    }

    @Test
    public void withoutTheServerFlagBackJustLeaves() {
        ExitScreen screen = Robolectric.buildActivity(ExitScreen.class).setup().get();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppsDialog);
        assertTrue(screen.isFinishing());
    }
}
