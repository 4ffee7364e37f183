/*
 * Builds the bottom pager's pages from one of two enums: SkiBottomPageItemEnum when premium and
 * SkiBottomAdsPageItemEnum otherwise. Enum order gives page order, and each constant supplies a
 * layout and a title. Pages are inflated into the container, used as their own keys, and removed
 * on destroy. After the first finishUpdate, the listener is told that layout finished. setPremium
 * switches between the enums and notifies the pager.
 */
package com.dranotia.skitracker.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotia.skitracker.enums.SkiBottomAdsPageItemEnum;
import com.dranotia.skitracker.enums.SkiBottomPageItemEnum;
import com.dranotia.skitracker.interfaces.OnSkiPagerFinishedListener;

public class SkiViewsPagerAdapter extends PagerAdapter {

    private Context context;
    private OnSkiPagerFinishedListener onSkiPagerFinishedListener;
    /**
     * Becomes true on the first finishUpdate, so the listener is called at most once for each
     * adapter instance.
     */
    private boolean finishedLayout;
    private boolean premium;

    public SkiViewsPagerAdapter(Context context,
                                OnSkiPagerFinishedListener onSkiPagerFinishedListener,
                                boolean premium) {
        this.context = context;
        this.premium = premium;
        this.onSkiPagerFinishedListener = onSkiPagerFinishedListener;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        if (premium) {
            // The position indexes the enum's values, and getCount uses the same enum's length.
            SkiBottomPageItemEnum customPagerEnum = SkiBottomPageItemEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is inflated with attachToRoot false and added by hand, so the inflated
            // view itself is returned as the page key.
            ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
            collection.addView(layout);
            return layout;
        } else {
            SkiBottomAdsPageItemEnum customPagerEnum = SkiBottomAdsPageItemEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
            collection.addView(layout);
            return layout;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // The flag is set before the callback, so a callback that triggers another update does not
        // call the listener again.
        if (!finishedLayout && onSkiPagerFinishedListener != null) {
            finishedLayout = true;
            onSkiPagerFinishedListener.onSkiPagerLayoutFinished();
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The object is the view returned by instantiateItem.
        collection.removeView((View) view);
    }



    @Override
    public int getCount() {
        return premium ? SkiBottomPageItemEnum.values().length : SkiBottomAdsPageItemEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, since instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        if (premium) {
            SkiBottomPageItemEnum customPagerEnum = SkiBottomPageItemEnum.values()[position];
            title = context.getString(customPagerEnum.getTitleResId());
        } else {
            SkiBottomAdsPageItemEnum customPagerEnum = SkiBottomAdsPageItemEnum.values()[position];
            title = context.getString(customPagerEnum.getTitleResId());
        }
        return title;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
        Log.d("SkiTracker","setPremium");
        // Tells the pager to read the count and titles again from the enum that now applies.
        notifyDataSetChanged();
    }


    public boolean isPremium() {
        return premium;
    }
}
