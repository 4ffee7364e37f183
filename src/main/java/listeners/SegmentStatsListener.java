package listeners;

public interface SegmentStatsListener {
    void onSegmentStats(double descentHeight, double flatHeight, double ascentHeight);
}
