package com.dranotia.skitracker.myskilife.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dranotia.skitracker.R;

import de.hdodenhof.circleimageview.CircleImageView;

import r1.AvatarState;

/**
 * The round profile picture at the top of the dashboard, or the app icon when there is none.
 */
public class RankedAvatarView extends CircleImageView {

    public RankedAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(AvatarState state) {
        if (state == null || state.icon == null) {
            setImageResource(R.drawable.app_icon);
            return;
        }
        setImageBitmap(state.icon);
        if (state.width > 0 && state.height > 0 && getLayoutParams() != null
                && (getLayoutParams().width != state.width || getLayoutParams().height != state.height)) {
            getLayoutParams().width = state.width;
            getLayoutParams().height = state.height;
            requestLayout();
        }
    }
}
