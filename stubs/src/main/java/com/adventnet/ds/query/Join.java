// Stand-in for the maker's query framework (not on any registry): a join of two tables or derived tables by column pairs or a criteria.
package com.adventnet.ds.query;

public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    final Table base, ref;
    final String[] baseCols, refCols;
    final Criteria criteria;
    final int joinType;

    private Join(Table base, Table ref, String[] baseCols, String[] refCols, Criteria criteria, int joinType) {
        this.base = base;
        this.ref = ref;
        this.baseCols = baseCols;
        this.refCols = refCols;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public Join(String base, String ref, String[] baseCols, String[] refCols, int joinType) {
        this(new Table(base), new Table(ref), baseCols, refCols, null, joinType);
    }

    public Join(String base, String ref, String[] baseCols, String[] refCols, String baseAlias, String refAlias, int joinType) {
        this(new Table(base, baseAlias), new Table(ref, refAlias), baseCols, refCols, null, joinType);
    }

    public Join(String base, String ref, Criteria criteria, int joinType) {
        this(new Table(base), new Table(ref), null, null, criteria, joinType);
    }

    public Join(Table base, Table ref, String[] baseCols, String[] refCols, int joinType) {
        this(base, ref, baseCols, refCols, null, joinType);
    }

    public Join(Table base, Table ref, Criteria criteria, int joinType) {
        this(base, ref, null, null, criteria, joinType);
    }

    public String getBaseTableAlias() {
        return base.tableAlias;
    }

    public String getReferencedTableAlias() {
        return ref.tableAlias;
    }
}
