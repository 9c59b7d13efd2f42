// Stand-in for the maker's query framework (not on any registry): a DELETE from one table, optionally limited through joins.
package com.adventnet.ds.query;

public interface DeleteQuery {
    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);
}
