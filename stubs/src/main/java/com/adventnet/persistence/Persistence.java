// Stand-in for the maker's persistence framework (not on any registry): the service that SyMUtil/MDMUtil.getPersistence() hands out, on H2 over JDBC.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public interface Persistence {
    DataObject get(String table, Criteria criteria) throws DataAccessException;

    DataObject get(SelectQuery query) throws DataAccessException;

    DataObject add(DataObject dataObject) throws DataAccessException;

    DataObject update(DataObject dataObject) throws DataAccessException;

    int update(UpdateQuery query) throws DataAccessException;

    int delete(DeleteQuery query) throws DataAccessException;

    int delete(Criteria criteria) throws DataAccessException;

    void delete(Row row) throws DataAccessException;

    DataObject constructDataObject();
}
