// Stand-in for the maker's query framework (not on any registry): an UPDATE of one table, optionally limited through joins.
package com.adventnet.ds.query;

public interface UpdateQuery {
    void setUpdateColumn(String column, Object value);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);
}
