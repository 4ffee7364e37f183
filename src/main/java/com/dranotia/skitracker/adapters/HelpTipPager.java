/*
 * Pager of help screens built from three string-array resources read once in the constructor:
 * titles set the page count, descriptions are read at the same positions, and "more" texts are
 * optional per page. Each inflated page is both added to the container and returned as the page
 * key. That is why isViewFromObject compares by identity and destroyItem removes that same view.
 * Pages with extended text get a button whose listener animates the title and description out and
 * the extended text in.
 */
package com.dranotia.skitracker.adapters;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dranotia.skitracker.R;

public class HelpTipPager extends PagerAdapter {
    private String[] titles;
    /**
     * Read at the same positions as titles, so it needs at least as many entries.
     */
    private String[] descr;
    /**
     * May be shorter than titles; instantiateItem checks the bound before reading it.
     */
    private String[] more;
    private LayoutInflater inflater;

    public HelpTipPager(Context context) {
        super();
        titles = context.getResources().getStringArray(R.array.help_titles);
        descr = context.getResources().getStringArray(R.array.help_descriptions);
        more = context.getResources().getStringArray(R.array.help_more);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup screen = (ViewGroup) inflater.inflate(R.layout.help_layout_page, container, false);

        TextView title = (TextView) screen.findViewById(R.id.help_title);
        title.setText(titles[position]);

        TextView descrView = (TextView) screen.findViewById(R.id.help_description);
        descrView.setText(descr[position]);

        View moreButton = screen.findViewById(R.id.help_more_button);
        TextView extendedDescription = (TextView) screen.findViewById(R.id.help_extended_description);
        // The button appears only when an entry exists and is longer than one character, so an
        // empty or one-character entry hides it.
        if (position < more.length && more[position].length() > 1) {
            extendedDescription.setText(more[position]);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new MoreClickListener(screen));
        } else {
            moreButton.setVisibility(View.GONE);
        }
        container.addView(screen);
        return screen;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }


    /**
     * One instance per page holds that page's views and three animations, so repeated clicks reuse
     * them.
     */
    private class MoreClickListener implements View.OnClickListener {
        private Animation translate;
        private Animation alpha1;
        private Animation alpha2;
        private View title;
        private View more;
        private View descr;

        public MoreClickListener(ViewGroup group) {
            super();
            title = group.findViewById(R.id.help_title);
            descr = group.findViewById(R.id.help_description_container);
            more = group.findViewById(R.id.help_extended_description_container);
            // Moves the title up by 1.2 times its own height, starting 300 ms after the click and
            // ending at 600 ms.
            translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.2f);
            translate.setFillAfter(true);
            translate.setStartOffset(300);
            translate.setDuration(300);
            alpha1 = new AlphaAnimation(1, 0);
            // Fill-after keeps each view at its final frame, so the title stays raised and the
            // description stays hidden once the animations end.
            alpha1.setFillAfter(true);
            alpha1.setDuration(300);

            // Fades the extended text in from 500 ms to 800 ms, after the description has faded
            // out over the first 300 ms.
            alpha2 = new AlphaAnimation(0, 1);
            alpha2.setFillAfter(true);
            alpha2.setStartOffset(500);
            alpha2.setDuration(300);
        }

        @Override
        public void onClick(View v) {
            // Clearing first lets a second click restart all three animations from their first
            // frame.
            title.clearAnimation();
            more.clearAnimation();
            descr.clearAnimation();
            title.startAnimation(translate);
            descr.startAnimation(alpha1);
            more.startAnimation(alpha2);
        }
    }
}
