package com.tencent.mtt.filereader;

/**
 * Whether the user closed the reader's banner; it stays closed for the rest of the process.
 */
public class BannerState {

    private static final BannerState INSTANCE = new BannerState();
    private boolean closed;

    public static BannerState getInstance() {
        return INSTANCE;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
