/*
 * Reports whether the running product is an MDM edition by checking the product codes from
 * EMSProductUtil against a fixed list.
 */
package com.me.devicemanagement.framework.server.common;

import com.me.devicemanagement.framework.server.util.EMSProductUtil;

import java.util.List;

public class DMApplicationHandler {

    private static final String[] MDM_PRODUCT_CODES = {"MDMP", "MDMPMSP", "MDMODEE", "MDMODMSP"};

    /**
     * True when the running product is one of the MDM editions.
     */
    public static boolean isMdmProduct() {
        List<String> productCodes = EMSProductUtil.getEMSProductCode();
        // Finding any one listed code among the product codes is enough, and the order of the list
        // does not matter.
        for (String code : MDM_PRODUCT_CODES) {
            if (productCodes.contains(code)) {
                return true;
            }
        }
        return false;
    }
}
