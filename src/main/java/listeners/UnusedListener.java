package listeners;

/** Taken by SkiService.setUnusedListener, which keeps nothing. */
public interface UnusedListener {
}
