// Stand-in for the maker's query framework (not on any registry): UPDATE t SET ... WHERE (key) IN (joined SELECT) on H2.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {
    final String table;
    final Map<String, Object> values = new LinkedHashMap<>();
    final List<Join> joins = new ArrayList<>();
    Criteria criteria;

    public UpdateQueryImpl(String table) {
        this.table = table;
    }

    public void setUpdateColumn(String column, Object value) {
        values.put(column, value);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }
}
