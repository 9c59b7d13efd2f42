/*
 * Holds the provisioning-info field name in a nested holder class.
 */
package com.me.mdm.googlemgmt.Constants;

    public class EnterpriseAPIConstants {
        public class ProvisioningInfo {
            public static final String NAME = "provisioningInfo";
        }
    }
