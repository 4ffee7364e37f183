/*
 * Decides whether a tile download starts; it may also change the tile's status.
 */
package com.dranotia.exalocation.datasource.sources.cached;

public interface DownloadPolicy {
    boolean shouldDownload(TileRequest tileRequest, TileStatusWriter tileStatusWriter);
}
