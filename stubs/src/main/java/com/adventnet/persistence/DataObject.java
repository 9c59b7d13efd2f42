// Stand-in for the maker's persistence framework (not on any registry): rows held by table, with the added, changed and deleted rows written back on H2 over JDBC.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;

import java.util.Iterator;
import java.util.List;

/**
 * Tables are named by the alias they had in the query (or their name). Criteria are checked in
 * memory; a criteria may name another table of the same fetched result row, and a Join argument
 * joins the table with another table held here.
 */
public interface DataObject {
    boolean isEmpty();

    boolean containsTable(String table) throws DataAccessException;

    Iterator<Row> getRows(String table) throws DataAccessException;

    Iterator<Row> getRows(String table, Criteria criteria) throws DataAccessException;

    Iterator<Row> getRows(String table, Criteria criteria, Join join) throws DataAccessException;

    /** The rows of the table fetched together with the given row. */
    Iterator<Row> getRows(String table, Row linkedTo) throws DataAccessException;

    Row getRow(String table) throws DataAccessException;

    Row getRow(String table, Criteria criteria) throws DataAccessException;

    Row getRow(String table, Criteria criteria, Join join) throws DataAccessException;

    Row getFirstRow(String table) throws DataAccessException;

    Row getFirstRow(String table, Row linkedTo) throws DataAccessException;

    Object getFirstValue(String table, String column) throws DataAccessException;

    /** 1-based column position. */
    Object getFirstValue(String table, int column) throws DataAccessException;

    Object getValue(String table, String column, Criteria criteria) throws DataAccessException;

    void addRow(Row row) throws DataAccessException;

    void updateRow(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String table, Criteria criteria) throws DataAccessException;

    /** Sets the column on the first row of the table. */
    void set(String table, String column, Object value) throws DataAccessException;

    /** The rows of the table that match, with the rows fetched together with them. */
    DataObject getDataObject(String table, Criteria criteria) throws DataAccessException;

    /** The rows of the given tables fetched together with the given row. */
    DataObject getDataObject(List<String> tables, Row linkedTo) throws DataAccessException;
}
