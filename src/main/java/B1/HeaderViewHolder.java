package B1;

import android.view.View;

import app.session.ListItem;

/** Header row of the history list (the upgrade offer); click → onHeaderClick. */
public abstract class HeaderViewHolder extends BaseViewHolder {

    public HeaderViewHolder(View itemView, SessionListCallbacks callbacks) {
        super(itemView, callbacks, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderClick();
            }
        });
    }

    @Override
    void bindItem(ListItem item) {
    }

    public abstract void onHeaderClick();
}
