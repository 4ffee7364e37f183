/*
 * A SwitchCompat whose isShown answers from this view's own visibility alone, ignoring ancestors,
 * whenever the call comes from inside setChecked.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AspSwitchCompat extends androidx.appcompat.widget.SwitchCompat {
    public AspSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // While setChecked runs, isShown only checks this view's own visibility
    private boolean inSetChecked = false;

    @Override
    public boolean isShown() {
        if(inSetChecked){
            return getVisibility() == View.VISIBLE;
        }else{
            return super.isShown();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        inSetChecked = true;
        // Any isShown call the superclass makes while checking sees the flag set.
        super.setChecked(checked);
        // Clearing the flag restores the normal ancestor-aware isShown for later callers.
        inSetChecked = false;
    }
}
