package com.dranotia.skitracker.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTipPagerTest {

    @Test
    public void eachTourStepGetsItsPageAndMoreOnlyWhereThereIsMoreToRead() {
        Context context = RuntimeEnvironment.getApplication();
        String[] titles = context.getResources().getStringArray(R.array.help_titles);
        String[] more = context.getResources().getStringArray(R.array.help_more);
        FrameLayout container = new FrameLayout(context);
        HelpTipPager pager = new HelpTipPager(context);

        assertEquals(titles.length, pager.getCount());
        for (int i = 0; i < pager.getCount(); i++) {
            View page = (View) pager.instantiateItem(container, i);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.help_title)).getText().toString());
            View moreButton = page.findViewById(R.id.help_more_button);
            assertEquals(more[i].length() > 1 ? View.VISIBLE : View.GONE, moreButton.getVisibility());
            if (moreButton.getVisibility() == View.VISIBLE) {
                assertEquals(more[i], ((TextView) page.findViewById(R.id.help_extended_description)).getText().toString());
            }
            pager.destroyItem(container, i, page);
        }
        assertEquals(0, container.getChildCount());
    }
}
