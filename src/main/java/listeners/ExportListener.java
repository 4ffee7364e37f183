package listeners;

/** Top and average speed of the running fast ride. */
public interface ExportListener {
    void onSpeedsChanged(float topSpeed, float averageSpeed);
}
