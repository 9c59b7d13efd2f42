// Stand-in for the maker's table metadata (not on any registry): one table as H2's INFORMATION_SCHEMA describes it.
package com.adventnet.db.persistence.metadata;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TableDefinition {
    private final String tableName;
    private final List<String> columns;
    private final PrimaryKeyDefinition primaryKey;
    private final String identityColumn;
    private final Map<String, String> dataTypes;

    public TableDefinition(String tableName, List<String> columns, PrimaryKeyDefinition primaryKey, String identityColumn, Map<String, String> dataTypes) {
        this.tableName = tableName;
        this.columns = Collections.unmodifiableList(columns);
        this.primaryKey = primaryKey;
        this.identityColumn = identityColumn;
        this.dataTypes = dataTypes;
    }

    public String getTableName() {
        return tableName;
    }

    public PrimaryKeyDefinition getPrimaryKey() {
        return primaryKey;
    }

    /** Column names in table order, upper case as H2 stores them. */
    public List<String> getColumnNames() {
        return columns;
    }

    /** H2's SQL type name of the column (e.g. BIGINT, INTEGER, BOOLEAN), or null. */
    public String getDataType(String column) {
        return dataTypes.get(column);
    }

    /** The generated (IDENTITY / AUTO_INCREMENT) column, or null. */
    public String getIdentityColumn() {
        return identityColumn;
    }
}
