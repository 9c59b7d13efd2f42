/*
 * Implements DBHandler by passing each add, update and delete straight to the persistence object
 * returned by SyMUtil.getPersistence(), and routes dependent-data deletion to DeletionFramework.
 * The class keeps no state: the persistence object is looked up again on every call, so each call
 * uses whatever SyMUtil returns at that moment. Results and DataAccessException come back from the
 * delegate unchanged.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.deletionfw.DeletionFramework;
import com.me.devicemanagement.framework.server.deletionfw.DeletionQueueFailedException;
import com.me.devicemanagement.framework.server.deletionfw.DependentDeletionFailedException;
import com.me.devicemanagement.framework.server.factory.DBHandler;

public class PersistenceDBHandler implements DBHandler {

    @Override
    public DataObject add(final DataObject dataObject) throws DataAccessException {
        return SyMUtil.getPersistence().add(dataObject);
    }

    @Override
    public DataObject update(final DataObject dataObject) throws DataAccessException {
        return SyMUtil.getPersistence().update(dataObject);
    }
    
    @Override
    public int update(final UpdateQuery updateQuery) throws DataAccessException {
        return SyMUtil.getPersistence().update(updateQuery);
    }

    /**
     * Unlike the DeleteQuery overload, this criteria-based delete returns nothing to the caller.
     */
    @Override
    public void delete(final Criteria criteria) throws DataAccessException {
        SyMUtil.getPersistence().delete(criteria);
    }

    @Override
    public void delete(final Row row) throws DataAccessException {
        SyMUtil.getPersistence().delete(row);
    }

    @Override
    public int delete(final DeleteQuery deleteQuery) throws DataAccessException {
        return SyMUtil.getPersistence().delete(deleteQuery);
    }

    /**
     * Hands the table name and criteria to DeletionFramework and returns its long result
     * unchanged, along with any dependent-deletion or queue failure it throws.
     */
    @Override
    public long asyncDependentDataDeletion(String tableName, Criteria criteria) throws DataAccessException, DependentDeletionFailedException, DeletionQueueFailedException{
        return DeletionFramework.asyncPersistenceDependentDataDeletion(tableName, criteria);
    }
    
}
