/*
 * Six string constants whose values keep their exact case: Authorization is capitalised,
 * customer_email is lower case, and SOURCE maps to the short key src.
 */
package com.adventnet.sym.server.mdm.util;

/**
 * Holds header key names.
 *
 */
public class HeaderConstants {
	
	public static final String AUTHORIZATION = "Authorization";
	public static final String CUSTOMER_EMAIL = "customer_email";
	public static final String ZA_SIGNATURE = "za-signature";
	public static final String SOURCE ="src";
	public static final String ZOHO_OAUTHTOKEN = "Zoho-oauthtoken";
	public static final String PRODUCT_CODE = "productcode";
	
}
