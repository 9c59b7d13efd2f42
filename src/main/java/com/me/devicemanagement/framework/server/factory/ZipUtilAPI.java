package com.me.devicemanagement.framework.server.factory;

import java.util.List;

/**
 * Zip files, handed out by ApiFactoryProvider.getZipUtilAPI().
 */
public interface ZipUtilAPI {

    /**
     * Zips the files below sourceDir into zipFilePath. With includeSourceFolder the entries start
     * with the folder's own name. Files whose names are in excludeFiles (may be null) are left out.
     */
    public boolean createZipFile(String sourceDir, String zipFilePath, boolean includeSourceFolder, List<String> excludeFiles);
}
