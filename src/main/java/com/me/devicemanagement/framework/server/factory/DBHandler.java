/*
 * Contract for writing to the database. Writes either happen at once, through data objects, rows,
 * criteria or queries, or are queued as a dependent deletion that returns before the rows are
 * gone.
 */
package com.me.devicemanagement.framework.server.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.deletionfw.DeletionQueueFailedException;
import com.me.devicemanagement.framework.server.deletionfw.DependentDeletionFailedException;

/**
 * Write access to the database, handed out by ApiFactoryProvider.getDBHandler().
 */
public interface DBHandler {

    public DataObject add(DataObject dataObject) throws DataAccessException;

    public DataObject update(DataObject dataObject) throws DataAccessException;

    public int update(UpdateQuery updateQuery) throws DataAccessException;

    public void delete(Criteria criteria) throws DataAccessException;

    public void delete(Row row) throws DataAccessException;

    public int delete(DeleteQuery deleteQuery) throws DataAccessException;

    /**
     * Returns an id for the queued deletion. The checked exceptions match those of
     * DeletionFramework.asyncPersistenceDependentDataDeletion: one for a refused request and one
     * for a queue that would not accept it.
     */
    public long asyncDependentDataDeletion(String tableName, Criteria criteria) throws DataAccessException, DependentDeletionFailedException, DeletionQueueFailedException;
}
