// Stand-in for the maker's security agent (not on any registry): one file part of a multipart/form-data request, from a file on disk or from bytes.
package com.zoho.security.agent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MultipartFile {

    private final String fieldName;
    private final File file;
    private final byte[] data;
    private final String fileName;
    private final String contentType;

    public MultipartFile(String fieldName, File file, String contentType) {
        this.fieldName = fieldName;
        this.file = file;
        this.data = null;
        this.fileName = file.getName();
        this.contentType = contentType;
    }

    public MultipartFile(String fieldName, byte[] data, String fileName, String contentType) {
        this.fieldName = fieldName;
        this.file = null;
        this.data = data;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The given content type, or application/octet-stream when none was given.
     */
    public String getContentType() {
        return contentType != null ? contentType : "application/octet-stream";
    }

    public byte[] getContent() throws IOException {
        return file != null ? Files.readAllBytes(file.toPath()) : data;
    }
}
