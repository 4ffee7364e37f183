package listeners;

/** Distance covered so far in the running fast ride. */
public interface DialogListener {
    void onDistanceChanged(float distance);
}
