package com.dranotia.exalocation.datasource.sources.cached;

/** State of a tile in the TileRequests table; a new row (tileStatus 0) is one to download. */
public enum TileStatus {
    TO_DOWNLOAD(0),
    AVAILABLE(1),
    DOWNLOADING(2),
    NOT_AVAILABLE(3),
    MANY_REQUESTS(4),
    TOO_MANY_DOWNLOADS(5);

    private final int value;

    TileStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TileStatus fromValue(int value) {
        for (TileStatus s : values()) {
            if (s.value == value) return s;
        }
        return NOT_AVAILABLE;
    }
}
