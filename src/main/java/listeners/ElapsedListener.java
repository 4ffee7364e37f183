package listeners;

/** Elapsed time of the running fast ride, once a tick. */
public interface ElapsedListener {
    void onElapsedTime(long elapsed);
}
