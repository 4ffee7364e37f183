package app.listeners;

/** Told by the stats cards when all of them are laid out. */
public interface AltitudeListener {
    void onAllCardsReady();
}
