package listeners;

public interface NavigationListener {
    void onAutoResumed();
}
