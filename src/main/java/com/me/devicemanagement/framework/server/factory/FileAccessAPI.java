package com.me.devicemanagement.framework.server.factory;

import java.io.InputStream;

/**
 * File access of the server, handed out by ApiFactoryProvider.getFileAccessAPI().
 */
public interface FileAccessAPI {

    public InputStream readFile(String filePath) throws Exception;

    public byte[] readFileContentAsArray(String filePath) throws Exception;

    /** Writes the bytes to the file (creating its folders), replacing what it held. */
    public void writeFile(String filePath, byte[] content) throws Exception;

    public boolean deleteFile(String filePath) throws Exception;

    /** Deletes the folder with everything in it. */
    public boolean deleteDirectory(String directoryPath) throws Exception;

    /** Copies the file (creating the destination's folders); true when it was copied. */
    public boolean copyFileWithResponse(String sourcePath, String destinationPath) throws Exception;
}
