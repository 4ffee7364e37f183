/*
 * Writes a new status for a tile id; CachedTileSource implements it.
 */
package com.dranotia.exalocation.datasource.sources.cached;

public interface TileStatusWriter {
    void setStatus(String tileId, TileStatus status);
}
