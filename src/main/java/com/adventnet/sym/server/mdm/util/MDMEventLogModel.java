/*
 * Holds one event-log entry. The constructors set the event id, remarks, customer, user and a
 * timestamp. Chained setters add optional resource details, a reason and two flags. getResourceMap
 * copies the resource fields into a new map under fixed keys.
 */
package com.adventnet.sym.server.mdm.util;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;

public class MDMEventLogModel {
	Integer eventId;
	Long resourceId;
	String resourceName;
	String resourceDomain;
	public String userName;
	String remarks;
	Object remarksArgs;
	Long customerId;
	/**
	 * Defaults: updateTime starts true, postEventToDc false and reason null, so a caller that
	 * skips those setters gets these values.
	 */
	Boolean updateTime = true;
	String reason = null;
	Long eventTimeStamp;
	Boolean postEventToDc = false;
	
	public MDMEventLogModel(Integer eventId,String remarks,Long customerId,Long userId) throws SyMException {
		// Resolves the id through DMUserHandler.getUserNameFromUserID and delegates to the
		// name-based constructor, so both paths set the same fields.
		this(eventId, remarks, customerId, DMUserHandler.getUserNameFromUserID(userId));
	}

	public MDMEventLogModel(Integer eventId,String remarks,Long customerId,String userName) throws SyMException {
		this.eventId = eventId;
		this.userName = userName;
		this.remarks = remarks;
		this.customerId = customerId;
		// The timestamp is taken at construction, not when the entry is later used.
		this.eventTimeStamp = MDMUtil.getCurrentTimeInMillis();
	}
	
	public HashMap<String, Object> getResourceMap() {
		// Double-brace initialization builds an anonymous HashMap subclass filled with the field
		// values read during this call. Setters called afterward do not change a map already
		// returned, and unset fields appear as null under their keys.
		return new HashMap<String, Object>() {{
				put("resourceID", resourceId);
				put("reasonMessage", reason);
				put("domainName", resourceDomain);
				put("computerName", resourceName);
			}};
	}
	
	/**
	 * Each setter returns this, so calls chain straight off the constructor.
	 */
	public MDMEventLogModel setReason(String reason){
		this.reason = reason;
		return this;
	}
	
	public MDMEventLogModel setUpdateTime(Boolean updateTime) {
		this.updateTime = updateTime;
		return this;
	}
	
	public MDMEventLogModel setRemarksArg(Object remarksArgs) {
		this.remarksArgs = remarksArgs;
		return this;
	}
	
	public MDMEventLogModel setResourceId(Long resourceId){
		this.resourceId = resourceId;
		return this;
	}
	
	public MDMEventLogModel setResourceName(String resourceName){
		this.resourceName = resourceName;
		return this;
	}
	
	public MDMEventLogModel setResourceDomain(String resourceDomain){
		this.resourceDomain = resourceDomain;
		return this;
	}
	
	public MDMEventLogModel setPostEventLogToDc(Boolean postEventToDc) {
		this.postEventToDc = postEventToDc;
		return this;
	}
	
}
