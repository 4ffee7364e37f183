package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even spacing around the items of a list; a negative spacing takes the app's card margin. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpacingDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int h = horizontal >= 0 ? horizontal
                : view.getResources().getDimensionPixelSize(com.dranotia.skitracker.R.dimen.card_spacing);
        outRect.left = h;
        outRect.right = h;
        outRect.top = vertical;
        outRect.bottom = vertical;
    }
}
