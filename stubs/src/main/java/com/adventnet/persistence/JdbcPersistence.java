// Stand-in for the maker's persistence framework (not on any registry): the Persistence that SyMUtil/MDMUtil hand out, doing DataAccess's work on H2 over JDBC.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public class JdbcPersistence implements Persistence {
    public DataObject get(String table, Criteria criteria) throws DataAccessException {
        return DataAccess.get(table, criteria);
    }

    public DataObject get(SelectQuery query) throws DataAccessException {
        return DataAccess.get(query);
    }

    public DataObject add(DataObject dataObject) throws DataAccessException {
        return DataAccess.add(dataObject);
    }

    public DataObject update(DataObject dataObject) throws DataAccessException {
        return DataAccess.update(dataObject);
    }

    public int update(UpdateQuery query) throws DataAccessException {
        return DataAccess.update(query);
    }

    public int delete(DeleteQuery query) throws DataAccessException {
        return DataAccess.delete(query);
    }

    public int delete(Criteria criteria) throws DataAccessException {
        return DataAccess.delete(criteria);
    }

    public void delete(Row row) throws DataAccessException {
        DataAccess.delete(row);
    }

    public DataObject constructDataObject() {
        return new WritableDataObject();
    }
}
