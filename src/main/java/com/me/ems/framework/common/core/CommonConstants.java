/*
 * Folder and data-category names for customer and client data, the images folder and the customer
 * logo.
 */
package com.me.ems.framework.common.core;

public class CommonConstants {

	public static final String CUSTOMER_DATA = "customer-data";

	public static final String CLIENT_DATA = "client-data";
	
	public static final String IMAGES_FOLDER = "images";

	public static final String CUSTOMER_LOGO = "logo";


}
