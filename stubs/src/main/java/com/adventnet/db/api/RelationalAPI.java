// Stand-in for the maker's relational API (not on any registry): JDBC connections to H2 and SQL runs.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QuerySql;
import com.adventnet.ds.query.SelectQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the database URL and hands out connections. The URL is the system property {@code db.url};
 * else the key {@code url} of {@code <confDir>/database_params.conf} once {@link #useConfDir} ran;
 * else an in-memory H2 database in MySQL mode (that mode keeps identity columns in step with keys
 * that the stand-in assigns itself). The first connection runs {@code /schema.sql} from the classpath.
 */
public class RelationalAPI {
    public static final String DEFAULT_URL = "jdbc:h2:mem:mdm;DB_CLOSE_DELAY=-1;MODE=MySQL";
    private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static String confUrl;
    private static boolean schemaLoaded;

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** Reads the URL from {@code <confDir>/database_params.conf}, if that file exists. */
    public static synchronized void useConfDir(String confDir) {
        File f = new File(confDir, "database_params.conf");
        if (!f.isFile()) return;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
            confUrl = p.getProperty("url");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read " + f, e);
        }
    }

    static synchronized String url() {
        String url = System.getProperty("db.url");
        if (url == null || url.isEmpty()) url = confUrl;
        return url == null || url.isEmpty() ? DEFAULT_URL : url;
    }

    public Connection getConnection() throws SQLException {
        Connection c = DriverManager.getConnection(url(), System.getProperty("db.user", "sa"), System.getProperty("db.password", ""));
        synchronized (RelationalAPI.class) {
            if (!schemaLoaded) {
                schemaLoaded = true;
                runSchema(c);
            }
        }
        return c;
    }

    public DataSet executeQuery(SelectQuery query, Connection conn) throws SQLException {
        List<Object> params = new ArrayList<>();
        return run(conn, QuerySql.select(query, params, null), params);
    }

    public DataSet executeQuery(String sql, Connection conn) throws SQLException {
        return run(conn, sql, new ArrayList<>());
    }

    public String getSelectSQL(SelectQuery query) {
        return QuerySql.select(query, new ArrayList<>(), null);
    }

    private static DataSet run(Connection conn, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            QuerySql.bind(ps, params);
            return new DataSet(ps.executeQuery(), ps);
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }

    /** Runs each statement of /schema.sql; statements that fail (e.g. a table that exists) are logged and skipped. */
    private static void runSchema(Connection c) {
        try (InputStream in = RelationalAPI.class.getResourceAsStream("/schema.sql")) {
            if (in == null) return;
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try (Statement st = c.createStatement()) {
                for (String sql : splitStatements(text)) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        LOGGER.log(Level.WARNING, "schema.sql statement skipped: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot run schema.sql", e);
        }
    }

    /** Splits on ';' outside quotes, dropping '--' comments. */
    static List<String> splitStatements(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (quote != 0) {
                cur.append(ch);
                if (ch == quote) quote = 0;
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
                cur.append(ch);
            } else if (ch == '-' && i + 1 < text.length() && text.charAt(i + 1) == '-') {
                while (i < text.length() && text.charAt(i) != '\n') i++;
                cur.append('\n');
            } else if (ch == ';') {
                if (!cur.toString().isBlank()) out.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        if (!cur.toString().isBlank()) out.add(cur.toString().trim());
        return out;
    }
}
