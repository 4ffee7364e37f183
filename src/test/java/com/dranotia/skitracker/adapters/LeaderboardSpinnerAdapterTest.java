package com.dranotia.skitracker.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardSpinnerAdapterTest {

    @Test
    public void spinnerListsTheChoicesOfItsStringArray() {
        Context context = RuntimeEnvironment.getApplication();
        String[] choices = context.getResources().getStringArray(R.array.help_titles);
        LeaderboardSpinnerAdapter adapter = new LeaderboardSpinnerAdapter(context, R.array.help_titles);
        FrameLayout parent = new FrameLayout(context);

        assertEquals(choices.length, adapter.getCount());
        assertEquals(choices[2], ((TextView) adapter.getView(2, null, parent)).getText().toString());
        assertEquals(choices[4], ((TextView) adapter.getDropDownView(4, null, parent)).getText().toString());
    }
}
