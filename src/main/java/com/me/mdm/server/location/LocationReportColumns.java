/*
 * Describes one report column: its source name, display alias, sort index and two flags. Instances
 * are ordered by columnsIndex.
 */
package com.me.mdm.server.location;

public class LocationReportColumns implements Comparable
{
    public String columnName;
    public String columnAlias;
    public Integer columnsIndex;
    public Boolean isTableColumn;
    public Boolean showInHeader;

    public LocationReportColumns(String columnName, String columnAlias, Integer columnsIndex, Boolean isTableColumn, Boolean showInHeader)
    {
        this.columnName = columnName;
        // A null or empty alias falls back to the column name, so PLATFORM_TYPE with alias "" gets
        // the alias PLATFORM_TYPE.
        if(columnAlias != null && !columnAlias.isEmpty()){
            this.columnAlias = columnAlias;
        }
        else{
            this.columnAlias = columnName;
        }
        this.columnsIndex = columnsIndex;
        this.isTableColumn = isTableColumn;
        this.showInHeader = showInHeader;
    }

    @Override
    public int compareTo(Object o) {
        return this.columnsIndex.compareTo(((LocationReportColumns)o).columnsIndex);
    }
}
