package playservices;

public interface ResolutionCallbacks {
    void onResolutionRequired(ResolutionLauncher launcher);

    void onUnavailable();

    void onSuccess();
}
