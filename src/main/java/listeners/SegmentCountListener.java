package listeners;

public interface SegmentCountListener {
    void onSegmentCounts(int descents, int flats, int ascents);
}
