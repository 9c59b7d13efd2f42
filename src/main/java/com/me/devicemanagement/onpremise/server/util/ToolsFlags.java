/*
 * Derives feature flags from customer type and license, and the chat bot is on only when the
 * install is neither MSP nor PMP nor a professional or tools add-on edition.
 */
package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

public class ToolsFlags {

	public static boolean isChatBotEnabled() {
		return !(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.isPMP() || isProfessionalOrToolsAddon());
	}

	public static boolean isProfessionalOrToolsAddon() {
		return LicenseProvider.getGeneralLicenseAPI().isProfessionalEdition() ||  LicenseProvider.getGeneralLicenseAPI().isToolsAddonEdition();
	}
}
