/*
 * Declares one boolean check for whether anonymous tracking is on.
 */
package com.me.mdm.server.factory;

public interface MDMAnonymousTrackingAPI {
	
	public boolean isAnonymousTrackingEnbled();
}
