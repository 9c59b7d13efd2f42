/*
 * Declares a single no-argument hook for cleaning up documents.
 */
package com.me.mdm.server.factory;

public interface DocsCleanupAPI {
	public void docCleanUp();
}
