package com.me.devicemanagement.framework.server.general;

/**
 * Base of the operation type ids of scheduled operations. Products extend this class with their
 * own ids.
 */
public class OperationConstant {
}
