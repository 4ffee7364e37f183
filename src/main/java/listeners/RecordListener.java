package listeners;

public interface RecordListener {
    void onSessionSaved();
}
