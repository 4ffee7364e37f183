package com.dranotia.skitracker.myskilife.stats;

/**
 * Told by {@link StatsLoader} when the saved sessions have been (re)loaded.
 */
public interface DataChangeListener {
    void onDataChanged();
}
