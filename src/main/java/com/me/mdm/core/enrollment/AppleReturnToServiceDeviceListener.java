/*
 * Completes a return-to-service reassignment when a device registers. It reads reassignment data
 * from the event's resource JSON and acts only when the stored enrollment request id matches the
 * event's. For enrollment types 1 and 2 it restores group entries, runs post-enrollment
 * associations and saves the device name. Then it deletes the wipe-option rows for that request
 * and logs an event in the technician's name.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceListener;
import com.adventnet.sym.server.mdm.inv.MDCustomDetailsRequestHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import com.me.mdm.server.profiles.mac.MDMFilevaultPersonalRecoveryKeyImport;

import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppleReturnToServiceDeviceListener extends ManagedDeviceListener 
{

	@Override
	public void deviceRegistered(DeviceEvent deviceEvent) 
	{
		try
		{
			// Registrations without reassignment data, or without its ReturnToService part, return
			// early with nothing done.
			JSONObject deviceReassignJson = deviceEvent.resourceJSON.optJSONObject("DeviceReassignJson");
			if(deviceReassignJson == null)
			{
				return;
			}
			JSONObject returnToServiceJSON = deviceReassignJson.optJSONObject("ReturnToService", null);
			if(returnToServiceJSON == null)
			{
				return;
			}
			mdmlogger.log(Level.INFO, "AppleReturnToServiceDeviceListener :: returnToServiceJSON " + returnToServiceJSON.toString());
			// Only proceeds when the stored request id matches this event's enrollment request
			// (compared as a long: JSON read back from text holds a small id as an Integer).
			if(returnToServiceJSON != null && Long.valueOf(returnToServiceJSON.optLong("EnrollmentRequestId")).equals(deviceEvent.enrollmentRequestId))
			{
				Long erid = deviceEvent.enrollmentRequestId;
				// optLong yields 0 when the technician id is absent, so the event log still gets a
				// user lookup.
				Long userId = returnToServiceJSON.optLong("TechnicianUserId");
				// getString throws if DeviceName is missing; the catch below then skips every
				// later step.
				String deviceName = deviceReassignJson.getString("DeviceName");
				
				int enrollmentType = MDMEnrollmentRequestHandler.getEnrollmentType(erid);
				boolean isByod = enrollmentType == 1 || enrollmentType == 2;
				if(isByod)
				{
					// A missing GroupIDs array becomes an empty list, so no group entries are
					// added.
					List<Long> groupIdsList = JSONUtil.getInstance().convertLongJSONArrayTOList(deviceReassignJson.optJSONArray("GroupIDs", new JSONArray()));
					if(groupIdsList.size()>0)
					{
						MDMEnrollmentRequestHandler.addEnrollmentToGroupEntries(erid, groupIdsList);
					}
					AutoPickUserDeviceListener autoPickUserDeviceListener = new AutoPickUserDeviceListener();	
					autoPickUserDeviceListener.completePostEnrollmentAssociations(deviceEvent);
					
					JSONObject json = new JSONObject();
					json.put("MANAGED_DEVICE_ID",deviceEvent.resourceID);
					json.put("NAME",deviceName);
					json.put("IS_MODIFIED", true);
					json.put("ENROLLMENT_REQUEST_ID",deviceEvent.enrollmentRequestId);
					json.put("PLATFORM_TYPE",1);
					MDCustomDetailsRequestHandler.addOrUpdateCustomDeviceDetails(json);
				}
				// Runs for every enrollment type once the ids match, removing wipe options keyed
				// by this request's id.
				DataAccess.delete("MdDeviceWipeOptions", new Criteria(Column.getColumn("MdDeviceWipeOptions", "RTS_ENROLL_REQUEST_ID"), erid, 0));
				// The device name and serial number are joined with "@@@" into one message
				// argument.
				MDMEventLogHandler.getInstance().MDMEventLogEntry( 2051,deviceEvent.resourceID, DMUserHandler.getUserNameFromUserID(userId), "mdm.actionlog.return_to_service.success", deviceName+"@@@"+MDMFilevaultPersonalRecoveryKeyImport.getSerialNumberForResourceID(deviceEvent.resourceID),deviceEvent.customerID);
			}
		}
		catch (Exception e) 
		{
			// Any failure is only logged and is not passed to the caller.
			mdmlogger.log(Level.INFO, "Exception in return to service register listener",e);
		}
		
	}
	

}
