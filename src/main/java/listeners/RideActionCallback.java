package listeners;

/** Answers of the "continue fast ride?" dialog (ConfirmDialog2). */
public interface RideActionCallback {
    void onFastWaitingForGps();

    void onWaitingForGpsCancelled();
}
