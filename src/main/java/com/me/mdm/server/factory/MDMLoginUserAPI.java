package com.me.mdm.server.factory;

import java.util.Properties;

public interface MDMLoginUserAPI {
	
	/**
	 * Receives the customer's properties and declares no checked exceptions.
	 */
	public void addUserOnCustomerAddition(Properties props);

}
