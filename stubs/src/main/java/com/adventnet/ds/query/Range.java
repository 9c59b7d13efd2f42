// Stand-in for the maker's query framework (not on any registry): a window of result rows (OFFSET / LIMIT).
package com.adventnet.ds.query;

public class Range {
    final int startIndex;
    final int numOfObjects;

    /** startIndex is the 0-based offset of the first row; numOfObjects the most rows returned. */
    public Range(int startIndex, int numOfObjects) {
        this.startIndex = startIndex;
        this.numOfObjects = numOfObjects;
    }
}
