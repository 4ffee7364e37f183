package app.session.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dranotia.skitracker.enums.SkiBottomAdsPageItemEnum;
import com.dranotia.skitracker.enums.SkiBottomPageItemEnum;

import listeners.PanelListener;

/** The pager under the stats cards: the Pro pages, or the page with the banner. */
public class SkiPagerAdapter extends PagerAdapter {

    private final Context context;
    private final PanelListener panelListener;
    private boolean finishedLayout;
    private boolean premium;

    public SkiPagerAdapter(Context context, PanelListener panelListener, boolean premium) {
        this.context = context;
        this.premium = premium;
        this.panelListener = panelListener;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        int layoutResId = premium ? SkiBottomPageItemEnum.values()[position].getLayoutResId()
                : SkiBottomAdsPageItemEnum.values()[position].getLayoutResId();
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(layoutResId, collection, false);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (!finishedLayout && panelListener != null) {
            finishedLayout = true;
            panelListener.onSkiPagerLayoutFinished();
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return premium ? SkiBottomPageItemEnum.values().length : SkiBottomAdsPageItemEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(premium ? SkiBottomPageItemEnum.values()[position].getTitleResId()
                : SkiBottomAdsPageItemEnum.values()[position].getTitleResId());
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
        Log.d("SkiTracker", "setPremium");
        notifyDataSetChanged();
    }

    public boolean isPremium() {
        return premium;
    }
}
