package app.evdevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.stats.ResortSummarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListAdapterTest {

    @Test
    public void favouritesComeFirstAndTapsReachTheScreen() {
        // the ski passport's theme
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.MyLifeTheme);
        AppCompatActivity host = controller.setup().get();
        final Object[] told = new Object[3];
        FavoriteListAdapter adapter = new FavoriteListAdapter(host, new FavoriteListAdapter.ItemActionListener() {
            @Override
            public void onItemSelected(ResortSummarizer.ResortSummary summary) {
                told[0] = summary;
            }

            @Override
            public void onDetailsClick() {
            }

            @Override
            public void onFavoriteChanged(ResortSummarizer.ResortSummary summary, boolean isFavorite) {
                told[1] = summary;
                told[2] = isFavorite;
            }
        }, 0xFF000000, 0xFF666666, 0xFFFFFFFF);
        ResortSummarizer.ResortSummary alpha = new ResortSummarizer.ResortSummary(1, "Alpha", "Tyrol", null);
        ResortSummarizer.ResortSummary beta = new ResortSummarizer.ResortSummary(2, "Beta", "Valais", null);
        beta.dayCount = 3;
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        adapter.submitItems(Arrays.asList(alpha, beta), new HashSet<>(Collections.singleton(2L)));
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Beta", ((TextView) first.findViewById(R.id.fav_item_name)).getText().toString());
        assertEquals(true, ((TextView) first.findViewById(R.id.fav_item_stats)).getText().toString().startsWith("3"));

        first.findViewById(R.id.fav_item_card).performClick();
        assertSame(beta, told[0]);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fav_item_fav).performClick();
        assertSame(alpha, told[1]);
        assertEquals(true, told[2]);

        // a new day at Beta: the refreshed list shows it
        ResortSummarizer.ResortSummary betaAgain = new ResortSummarizer.ResortSummary(2, "Beta", "Valais", null);
        betaAgain.dayCount = 4;
        adapter.submitItems(Arrays.asList(alpha, betaAgain), new HashSet<>(Collections.singleton(2L)));
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(true, ((TextView) first.findViewById(R.id.fav_item_stats)).getText().toString().startsWith("4"));
    }
}
