package listeners;

/** The main screen's bottom pager: told when its pages are laid out, shown or hidden. */
public interface PanelListener {
    void onSkiPagerLayoutFinished();

    void onPanelShown();

    void onPanelHidden();
}
