package com.rennenia.applib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    @Test
    public void updateCheckWithoutPlayStoreReportsNoUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        InAppUpdateManager.getInstance().checkForUpdate(activity, (available, version) -> results.add(available + " " + version));
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[false -1]", results.toString());
        assertFalse(InAppUpdateManager.getInstance().isUpdateInProgress());
    }
}
