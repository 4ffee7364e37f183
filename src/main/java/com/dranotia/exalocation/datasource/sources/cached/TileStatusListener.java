/*
 * Receives the tile id and its new status after each setStatus call.
 */
package com.dranotia.exalocation.datasource.sources.cached;

public interface TileStatusListener {
    void onStatusChanged(String tileId, TileStatus status);
}
