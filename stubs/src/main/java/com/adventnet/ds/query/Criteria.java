// Stand-in for the maker's query framework (not on any registry): a condition tree, turned into H2 SQL or checked on rows in memory.
package com.adventnet.ds.query;

/**
 * Comparator codes: 0 equal (null: IS NULL), 1 not equal (null: IS NOT NULL), 2 like, 3 not like
 * ('*' is the wildcard), 4 &gt;=, 5 &gt;, 6 &lt;=, 7 &lt;, 8 in, 9 not in (arrays, collections or a
 * DerivedColumn), 10 starts with, 11 ends with, 20 contains the text. A Column value compares
 * column to column. caseSensitive=false compares text in upper case.
 */
public class Criteria {
    final Column column;
    final Object value;
    final int comparator;
    final boolean caseSensitive;
    final Criteria left, right;
    final boolean isAnd;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value instanceof Enum ? ((Enum<?>) value).name() : value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
        this.left = null;
        this.right = null;
        this.isAnd = false;
    }

    private Criteria(Criteria left, Criteria right, boolean isAnd) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.caseSensitive = true;
        this.left = left;
        this.right = right;
        this.isAnd = isAnd;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria(this, other, true);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria(this, other, false);
    }

    /** The compared column; null for an AND/OR of two criteria. */
    public Column getColumn() {
        return column;
    }

    public Criteria getLeftCriteria() {
        return left;
    }

    public Criteria getRightCriteria() {
        return right;
    }

    @Override
    public String toString() {
        if (left != null) return "(" + left + (isAnd ? " AND " : " OR ") + right + ")";
        return column + " <" + comparator + "> " + (value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
    }
}
