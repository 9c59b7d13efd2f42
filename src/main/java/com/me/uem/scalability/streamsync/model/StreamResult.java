package com.me.uem.scalability.streamsync.model;

/**
 * Result of streaming one page: whether more rows remain, the last row written, and the output.
 */
public class StreamResult {

    private final boolean nextSync;
    private final Object lastRow;
    private final Object output;

    public StreamResult(boolean nextSync, Object lastRow, Object output) {
        this.nextSync = nextSync;
        this.lastRow = lastRow;
        this.output = output;
    }

    public boolean isNextSync() {
        return nextSync;
    }

    public Object lastRow() {
        return lastRow;
    }

    public Object getOutput() {
        return output;
    }
}
