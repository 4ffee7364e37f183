package listeners;

public interface HeadingListener {
    void onHeadingChanged(float degreesDelta);
}
