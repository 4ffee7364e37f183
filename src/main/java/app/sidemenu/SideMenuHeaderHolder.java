package app.sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of the side menu header. */
public class SideMenuHeaderHolder {
    public View root;
    public TextView title;
    public ImageView icon;
}
