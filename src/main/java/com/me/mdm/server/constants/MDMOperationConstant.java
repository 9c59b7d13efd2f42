/*
 * Adds numeric operation IDs for MDM scheduled tasks and actions to the framework's inherited
 * OperationConstant set.
 */
package com.me.mdm.server.constants;

import com.me.devicemanagement.framework.server.general.OperationConstant;

public class MDMOperationConstant extends OperationConstant {	
	
	// MDM Task Specific Operation ID's
	public static final int MDM_INV_SCAN_TASK = 7000;
    public static final int MDM_APP_SYNC_TASK = 7200;
	public static final int MDM_ABM_SYNC_TASK = 7400;
	
	public static final int MDM_SCHEDULED_ACTION = 6000;
	public static final int MDM_APP_UPDATE_TASK = 8000;
	public static final int GMGMT_ENROLLMENT_SYNC_TASK = 5000;
	public static final int AFW_APP_REDISTRIBUTION_TASK = 9000;
}
