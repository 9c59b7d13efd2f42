package com.me.devicemanagement.framework.server.license;

import com.me.devicemanagement.onpremise.server.license.LicenseUtil;

/**
 * Licence queries for the framework.
 */
public class LicenseProvider {

    public static GeneralLicenseAPI getGeneralLicenseAPI() {
        return new GeneralLicenseAPI();
    }

    /**
     * Edition checks against the installed licence (license.edition); without an installed
     * licence no edition matches.
     */
    public static class GeneralLicenseAPI {

        public boolean isProfessionalEdition() {
            return "Professional".equalsIgnoreCase(getEdition());
        }

        public boolean isToolsAddonEdition() {
            return "ToolsAddon".equalsIgnoreCase(getEdition());
        }

        private String getEdition() {
            Object edition = LicenseUtil.getLicenseProps().get("license.edition");
            return edition == null ? null : edition.toString().trim();
        }
    }
}
