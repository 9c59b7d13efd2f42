/*
 * Reads a whole file as UTF-8 text and parses it as one JSON object; read failures propagate as
 * IOException.
 */
package com.me.devicemanagement.framework.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The JSON object stored in the file.
     */
    public static JSONObject loadJsonFile(File jsonFile) throws IOException {
        String content = new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8);
        return new JSONObject(content);
    }
}
