/*
 * Reads configuration files. JSON reads are limited to files inside the folder named by the
 * server.home system property, while property reads open the given path as it is.
 */
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads configuration files of the server home.
 */
public class FileAccessUtil {

    /**
     * Parses a JSON file that must lie inside the server home.
     */
    public static JSONObject secureReadJSON(String filePath) throws Exception {
        File file = checkInsideServerHome(filePath);
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return (JSONObject) new JSONParser().parse(reader);
        }
    }

    public static Properties readProperties(String filePath) throws IOException {
        Properties properties = new Properties();
        try (InputStream inputStream = new FileInputStream(filePath)) {
            properties.load(inputStream);
        }
        return properties;
    }

    /**
     * The path is made canonical before the check, so ".." segments and symbolic links are
     * resolved: home/conf/../../x fails. Adding the separator stops a sibling such as /opt/server2
     * from matching the home /opt/server. When server.home is not set, no check is made.
     */
    private static File checkInsideServerHome(String filePath) throws IOException {
        File file = new File(filePath).getCanonicalFile();
        String serverHome = System.getProperty("server.home");
        if (serverHome != null) {
            String home = new File(serverHome).getCanonicalPath();
            if (!file.getPath().startsWith(home + File.separator)) {
                throw new IOException("File is outside the server home: " + filePath);
            }
        }
        return file;
    }
}
