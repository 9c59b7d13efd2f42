package com.me.devicemanagement.framework.server.deletionfw;

/**
 * A deletion request was refused before any row was removed.
 */
public class DependentDeletionFailedException extends Exception {

    public DependentDeletionFailedException(String message) {
        super(message);
    }

    public DependentDeletionFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
