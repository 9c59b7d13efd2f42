// Stand-in for the maker's table metadata (not on any registry): reads table definitions from H2's INFORMATION_SCHEMA.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaDataUtil {
    private static final Map<String, TableDefinition> CACHE = new ConcurrentHashMap<>();

    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        if (tableName == null) throw new MetaDataException("No table name");
        String name = tableName.toUpperCase(Locale.ROOT);
        TableDefinition def = CACHE.get(name);
        if (def != null) return def;
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            List<String> cols = new ArrayList<>();
            String identity = null;
            Map<String, String> types = new HashMap<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT COLUMN_NAME, IS_IDENTITY, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        cols.add(rs.getString(1));
                        types.put(rs.getString(1), rs.getString(3));
                        if ("YES".equals(rs.getString(2))) identity = rs.getString(1);
                    }
                }
            }
            if (cols.isEmpty()) throw new MetaDataException("Unknown table " + tableName);
            List<String> pk = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement("SELECT K.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T"
                    + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA = T.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = T.CONSTRAINT_NAME"
                    + " WHERE T.TABLE_SCHEMA = SCHEMA() AND T.TABLE_NAME = ? AND T.CONSTRAINT_TYPE = 'PRIMARY KEY' ORDER BY K.ORDINAL_POSITION")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) pk.add(rs.getString(1));
                }
            }
            def = new TableDefinition(name, cols, new PrimaryKeyDefinition(pk), identity, types);
            CACHE.put(name, def);
            return def;
        } catch (SQLException e) {
            throw new MetaDataException("Cannot read the definition of " + tableName, e);
        }
    }
}
