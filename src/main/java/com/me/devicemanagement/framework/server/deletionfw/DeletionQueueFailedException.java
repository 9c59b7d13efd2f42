/*
 * Checked exception for a deletion request that could not be handed to the background queue,
 * optionally carrying the underlying cause.
 */
package com.me.devicemanagement.framework.server.deletionfw;

/**
 * A deletion could not be queued.
 */
public class DeletionQueueFailedException extends Exception {

    public DeletionQueueFailedException(String message) {
        super(message);
    }

    public DeletionQueueFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
