// Stand-in for the maker's query framework (not on any registry): CASE WHEN ... THEN ... ELSE ... END as a column.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {
    final List<Object[]> whens = new ArrayList<>();
    Object elseValue;

    public CaseExpression(String columnAlias) {
        super(null, columnAlias, columnAlias);
    }

    public void addWhen(Criteria criteria, Object value) {
        whens.add(new Object[]{criteria, value});
    }

    public void elseVal(Object value) {
        this.elseValue = value;
    }

    /** SUM(CASE ...). */
    public Column summation() {
        Column c = new Column(null, columnName, columnAlias);
        c.function = SUM;
        c.inner = this;
        return c;
    }
}
