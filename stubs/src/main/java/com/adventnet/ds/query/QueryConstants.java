// Stand-in for the maker's query framework (not on any registry): comparator codes the callers name.
package com.adventnet.ds.query;

public final class QueryConstants {
    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int IN = 8;

    private QueryConstants() {
    }
}
