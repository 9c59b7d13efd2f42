/*
 * Creates Android Management API enrollment tokens and a default device policy, obtains invite QR
 * data for an enrollment request, keeps a daily per-customer sync schedule on or off, and stores
 * sign-in details per enrollment template. QR requests go from getQREnrollmentImageURL to
 * getGoogleInviteQRJSONData and getEnrollmentTokenDetails, then to
 * getInviteQRDataFromGoogleServer. That method first reads cached QR text from the
 * EnrollmentTokenAttributes row for the request ID. Only when nothing is cached does it build a
 * token, acquire it through AMAPIEnrollmentUtil and write the QR text back. The row written is the
 * one whose request ID is carried in the token's additional data, so the cache is hit later only
 * when that ID matches the ID being asked for.
 */
package com.me.mdm.server.enrollment.googlemgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.androidmanagement.v1.model.DeviceConnectivityManagement;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.google.api.services.androidmanagement.v1.model.SigninDetail;
import com.google.api.services.androidmanagement.v1.model.StatusReportingSettings;
import com.google.api.services.androidmanagement.v1.model.UserFacingMessage;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.mdm.googlemgmt.Model.AdditionalDataModel;
import com.me.mdm.googlemgmt.Utils.AMAPIEnrollmentUtil;
import com.me.mdm.googlemgmt.core.Enrollment.EnrollmentQRParser;
import com.me.mdm.server.constants.MDMOperationConstant;
import com.me.mdm.server.enrollment.EnrollmentSettingsHandler;
import com.me.mdm.server.enrollment.MDMEnrollmentOTPHandler;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import com.me.mdm.server.settings.MDMAgentSettingsHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.UriBuilder;

import org.json.JSONObject;

public class GoogleMgmtEnrollmentManager {
	private static GoogleMgmtEnrollmentManager gEnrollManager = null;
	private static final Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

	/**
	 * Maps JSON keys onto token fields, with defaults for any key that is absent. VALIDITY is in
	 * milliseconds and is turned into a seconds string; when absent, the OTP expiry time is used.
	 * owned_by is turned into a personal-usage value, and the token is one-time-only unless
	 * ONE_TIME_ONLY is false. additionalData defaults to an empty string.
	 */
	public EnrollmentToken createEnrollmentToken(JSONObject enrollmentTokenDetails){
		EnrollmentToken enrollmentToken = new EnrollmentToken();
		enrollmentToken.setPolicyName(enrollmentTokenDetails.optString("POLICY_NAME", "MDMDefaultAMPolicy"));
		enrollmentToken.setDuration(getTokenValidityInSeconds(enrollmentTokenDetails.optLong("VALIDITY", MDMEnrollmentOTPHandler.getInstance().getOTPExpireTime().longValue())));
		enrollmentToken.setAdditionalData(enrollmentTokenDetails.optString("additionalData", ""));
		enrollmentToken.setAllowPersonalUsage(getEnrollmentType(enrollmentTokenDetails.optInt("owned_by", 2)));
		enrollmentToken.setOneTimeOnly(enrollmentTokenDetails.optBoolean("ONE_TIME_ONLY", true));

		return enrollmentToken;
	}

	/**
	 * Builds the same defaults that createEnrollmentToken falls back to, except additionalData,
	 * which is left out, so a token made from this object carries empty additional data.
	 */
	public JSONObject getDefaultEnrollmentTokenDetails() {
		JSONObject enrollmentToken = new JSONObject();

		enrollmentToken.put("POLICY_NAME", "MDMDefaultAMPolicy");
		enrollmentToken.put("VALIDITY", MDMEnrollmentOTPHandler.getInstance().getOTPExpireTime());
		enrollmentToken.put("owned_by", 2);
		enrollmentToken.put("ONE_TIME_ONLY", true);

		return enrollmentToken;
	}

	/**
	 * Only 1 disallows personal usage; 2 and any other value (0, 3, negative) allow it.
	 */
	public String getEnrollmentType(int enrollmentType){
		if(enrollmentType==1){
			return "PERSONAL_USAGE_DISALLOWED";
		}
		else if(enrollmentType==2){
			return "PERSONAL_USAGE_ALLOWED";
		}
		return "PERSONAL_USAGE_ALLOWED";
	}

	/**
	 * Integer division truncates: 90500 ms gives "90s" and 999 ms gives "0s". A null argument
	 * throws NullPointerException on unboxing.
	 */
	public String getTokenValidityInSeconds(Long tokenValidity){
		return (tokenValidity/1000)+"s";
	}

	/**
	 * Acquisition errors are thrown to the caller. The request ID is read from the additional data
	 * of the token that is returned, not from any caller argument. Persistence errors inside
	 * persistEnrollData are only logged, so the QR text is returned even if caching it failed.
	 */
	private String addAndGetInviteQRData(EnrollmentToken token) throws Exception {
		EnrollmentToken enrollmentToken = new AMAPIEnrollmentUtil().acquireAMAPIEnrollmentToken(token);
		String qrData = enrollmentToken.getQrCode();
		Long erid = new AMAPIEnrollmentUtil().parseJSONString(enrollmentToken.getAdditionalData(), AdditionalDataModel.class).getEnrollmentRequestID();
		persistEnrollData(erid, qrData);
		return qrData;
	}

	/**
	 * The schedule name has the customer ID as a suffix, so each customer gets its own scheduler.
	 * Nothing is scheduled unless the Google DPC type is enabled for that customer.
	 */
	public void initializeGoogleMgmtEnrollmentSync(Long customerID) {
		if (EnrollmentSettingsHandler.getInstance().isGoogleDPCTypeEnabled(customerID)) {
			logger.log(Level.INFO, "GoogleMgmtEnrollmentManager: Initiating Android Mgmt Enrollment sync");
			String taskName = "GoogleMgmtEnrollmentSyncTemplate";
			String workflowName = "GoogleMgmtEnrollmentSyncTemplate";
			String schedulerName = "GoogleMgmtEnrollmentSyncScheduler"+"__"+customerID;
			String className = "com.adventnet.sym.server.mdm.task.GoogleMgmtTasks.GoogleMgmtEnrollmentSyncTask";
			// This lookup sits outside the try block, so any exception it throws reaches the
			// caller instead of being logged.
			Long schedulerClassID =  ApiFactoryProvider.getSchedulerAPI().getSchedulerClassID(schedulerName);
			JSONObject schedulerJson = new JSONObject();
			try {
				// A new schedule runs daily. Its first run is tomorrow's date at the hour and
				// minute of the customer's ADDED_TIME; for example, a customer added at 14:30 gets
				// a daily time of tomorrow's date followed by ", 14:30".
				if(!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(schedulerName)) {
					Properties customerDetails = CustomerInfoUtil.getInstance().getCustomerInfo(customerID);
					Long time = (Long) customerDetails.get("ADDED_TIME");
					// 86400000 ms is 24 hours.
					Long tommorowTime = System.currentTimeMillis()+86400000; // currentTime + 1 day
					String date = Utils.getDate(tommorowTime, "MM/dd/yyyy");
					String hourstime = Utils.getTime(time, "HH:mm");
					String scheduledTime = date+" "+hourstime;
					Long milliseconds = DateTimeUtil.dateInLong(scheduledTime, "MM/dd/yyy HH:mm");
					String dateTime = DateTimeUtil.longdateToString(milliseconds, "MM/dd/yyyy, HH:mm");

					schedulerJson.put("scheduleType", "Daily");
					schedulerJson.put("dailyIntervalType", "everyDay");
					schedulerJson.put("dailyTime", dateTime);
					ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, String.valueOf(MDMOperationConstant.GMGMT_ENROLLMENT_SYNC_TASK), taskName, schedulerName, workflowName, className,"Google Mgmt Enrollment Sync Scheduler",null, null, customerID, null, Boolean.TRUE);
				}
				else if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(schedulerName) && (schedulerClassID != null) 
						&& !ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassID)) {
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerName);
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception occurred while initiating google mgmt enrollment sync for customer " + customerID, ex);
			}
		}
		else {
			logger.log(Level.INFO, "Google DPC not enabled in enrollment setting. Google mgmt scheduler not initialized");
		}
	}

	/**
	 * The DPC type is set to 1 before the scheduler is disabled. Both steps share one try block,
	 * so if the settings update fails, the scheduler stays enabled; errors are logged, never
	 * thrown.
	 */
	public void stopGoogleMgmtEnrollmentSync(Long customerID) {
		try {
			logger.log(Level.INFO, "GoogleMgmtEnrollmentManager: Stopping Android Mgmt Enrollment sync");
			String schedulerName = "GoogleMgmtEnrollmentSyncScheduler"+"__"+customerID;
			EnrollmentSettingsHandler.getInstance().updateAndroidDPCType(customerID, 1);
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerName);
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "Exception occurred while stopping google mgmt sync", exception);
		}
	}

	/**
	 * The policy name matches the default POLICY_NAME used for tokens, so default tokens refer to
	 * this policy. Support messages come from the customer's Android agent settings; optString
	 * yields an empty string when a key is missing. Any exception is logged and null is returned,
	 * so callers must handle null.
	 */
	public Policy getDefaultAMPolicy(Long customerID) {
		try {
			StatusReportingSettings statusReportingSettings = new StatusReportingSettings()
					.setDeviceSettingsEnabled(true)
					.setHardwareStatusEnabled(true)
					.setDisplayInfoEnabled(true)
					.setMemoryInfoEnabled(true)
					.setNetworkInfoEnabled(true)
					.setPowerManagementEventsEnabled(true)
					.setSystemPropertiesEnabled(true)
					.setSoftwareInfoEnabled(true)
					.setApplicationReportsEnabled(true);

			JSONObject androidAgentSettings = MDMAgentSettingsHandler.getInstance().getAndroidAgentSetting(customerID);
			String shortSupportMessage = androidAgentSettings.optString("SHORT_SUPPORT_MESSAGE");
			String longSupportMessage = androidAgentSettings.optString("LONG_SUPPORT_MESSAGE");

			Policy statusReportingPolicy = new Policy();

			statusReportingPolicy.setStatusReportingSettings(statusReportingSettings);
			statusReportingPolicy.setShortSupportMessage(new UserFacingMessage().setDefaultMessage(shortSupportMessage));
			statusReportingPolicy.setLongSupportMessage(new UserFacingMessage().setDefaultMessage(longSupportMessage));
			statusReportingPolicy.setName("MDMDefaultAMPolicy");
			statusReportingPolicy.setOutgoingBeamDisabled(true);
			statusReportingPolicy.setDeviceConnectivityManagement(new DeviceConnectivityManagement().setUsbDataAccess("DISALLOW_USB_DATA_TRANSFER"));
			statusReportingPolicy.setMountPhysicalMediaDisabled(true);
			return statusReportingPolicy;
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "Exception while creating default AM policy", exception);
		}
		return null;
	}

	/**
	 * Keys are flattened "Table.COLUMN" names; optLong yields 0 when a key is missing, so a
	 * missing ID is stored as 0 rather than failing.
	 */
	public String buildEnrollmentTokenAdditionalData(JSONObject json) throws Exception {
		AdditionalDataModel additionalDataModel = new AdditionalDataModel();
		additionalDataModel.setEnrollmentRequestID(json.optLong("EnrollmentTokenAttributes.ENROLLMENT_REQUEST_ID"));
		additionalDataModel.setCustomerID(json.optLong("Resource.CUSTOMER_ID"));
		return new AMAPIEnrollmentUtil().toJSONString(additionalDataModel);
	}

	/**
	 * Only an existing row for the request ID is updated. If no row exists, nothing is inserted,
	 * yet the info message is still logged. Failures are logged and swallowed.
	 */
	private void persistEnrollData(Long erid, String qrData) {
		try{
			String tableName = "EnrollmentTokenAttributes";
			Criteria criteria = new Criteria(Column.getColumn(tableName, "ENROLLMENT_REQUEST_ID"), erid, 0);
			DataObject dataObject = MDMUtil.getPersistence().get(tableName, criteria);

			if (!dataObject.isEmpty()) {
				Row enrollRequestRow = dataObject.getRow(tableName);
				enrollRequestRow.set("ENROLL_DATA", qrData);
				dataObject.updateRow(enrollRequestRow);
				MDMUtil.getPersistence().update(dataObject);

			}
			logger.log(Level.INFO, "GoogleMgmtEnrollmentManager() - Persisting AM API QR data in DB for ERID {0}",erid);
		}catch(Exception exception){
			logger.log(Level.SEVERE, "GoogleMgmtEnrollmentManager() - Exception occurred while persisting AM API QR data in DB for ERID {0} : {1}",new Object[]{erid,exception});
		}
	}

	/**
	 * Returns null when there is no row, when ENROLL_DATA is null, or when the lookup fails.
	 * getInviteQRDataFromGoogleServer treats null, like an empty string, as a cache miss.
	 */
	private String getEnrollData(Long erid) {

		try{
			SelectQuery sQuery = new SelectQueryImpl(Table.getTable("EnrollmentTokenAttributes"));
			Criteria criteria = new Criteria(Column.getColumn("EnrollmentTokenAttributes", "ENROLLMENT_REQUEST_ID"), erid, 0);
			sQuery.setCriteria(criteria);
			DataObject dataObject = MDMUtil.getPersistence().get("EnrollmentTokenAttributes", criteria);
			if(dataObject.isEmpty())  {
				return null;
			}
			Row qrData = dataObject.getRow("EnrollmentTokenAttributes");
			if(qrData.get("ENROLL_DATA")==null)
				return null;

			logger.log(Level.INFO, "GoogleMgmtEnrollmentManager() - QR data for ERID {0} is fetched from DB ",erid);
			return String.valueOf(qrData.get("ENROLL_DATA"));
		}
		catch(Exception ex){
			logger.log(Level.WARNING, "GoogleMgmtEnrollmentManager() - Exception occurred while fetching enrollment qr data{0}",ex);
			return null;
		}
	}

	/**
	 * The token attributes are nested under "enrollmentToken", the key
	 * getInviteQRDataFromGoogleServer reads when it has to create a token.
	 */
	public JSONObject getEnrollmentTokenDetails(Long erid,Long customerID) throws Exception
	{
		JSONObject json = MDMEnrollmentRequestHandler.getEnrollmentRequestProperties(erid, customerID);
		JSONObject enrollmentDetails = MDMEnrollmentRequestHandler.getEnrollmentTokenAttributesData(json);
		JSONObject enrollmentTokenDetails = new JSONObject();
		enrollmentTokenDetails.put("enrollmentToken", enrollmentDetails);
		return enrollmentTokenDetails;
	}

	public String getGoogleInviteQRJSONData(Long erID,Long customerID) throws Exception {

		JSONObject enrollmentTokenDetails = getEnrollmentTokenDetails(erID,customerID);
		String qrData = getQRForADPInviteEnrollment(erID,enrollmentTokenDetails);
		return qrData;
	}
	
	/**
	 * Produces a relative servlet path carrying the QR payload, not an image; e.g.
	 * "/api/v1/mdm/enroll/qr?data=" followed by the URL-encoded JSON.
	 */
	public String getQREnrollmentImageURL(Long erid,Long customerID) throws Exception {
		String qrData = getGoogleInviteQRJSONData(erid,customerID);
		return getQRCodeServletPath(qrData);
	}
	
	public String getQRCodeServletPath(String qrData) throws Exception {
		UriBuilder builder = UriBuilder.fromPath("/api/v1/mdm/enroll/qr");
		builder.queryParam("data",DMIAMEncoder.encodeURL(qrData));
		return builder.toString();
	}
	
	/**
	 * Uses the same cached-or-acquired QR text as the invite flow, so calling this may also fetch
	 * a token and write its QR text to the database.
	 */
	public String getExtraEnrollmentTokenData(Long erid,JSONObject enrollmentDetails) throws Exception {
		String qrData = getInviteQRDataFromGoogleServer(erid,enrollmentDetails);
		return new EnrollmentQRParser(qrData).getExtraEnrollmentTokenFromQR();
	}
	
	/**
	 * The QR text is reduced to its admin extras bundle, returned in string form.
	 */
	private String getQRForADPInviteEnrollment(Long erid,JSONObject enrollmentDetails) throws Exception {
		String qrJSON = getInviteQRDataFromGoogleServer(erid,enrollmentDetails);
		qrJSON = new EnrollmentQRParser(qrJSON).getAdminExtrasBundle().toString();
		return qrJSON;
	}

	/**
	 * Google is contacted only on a cache miss. enrollmentDetails must then contain an
	 * "enrollmentToken" object, otherwise getJSONObject throws.
	 */
	public String getInviteQRDataFromGoogleServer(Long erid,JSONObject enrollmentDetails) throws Exception {

		String qrData ="";
		qrData = getEnrollData(erid);
		if(qrData == null || qrData.isEmpty()) {
			EnrollmentToken token = createEnrollmentToken(enrollmentDetails.getJSONObject("enrollmentToken"));
			qrData=addAndGetInviteQRData(token);
		}
		logger.log(Level.INFO, "GoogleMgmtEnrollmentManager() - QR data fetched from the Google server for the ERID: {0}",erid);
		return qrData;
	}

	/**
	 * Inserts only when no row exists for this template and provisioning mode; an existing row is
	 * left unchanged, so new sign-in details for that pair are ignored.
	 */
	public void addAmapiEnrollmentDetails(Long templateID, int provisioningMode, SigninDetail enrollmentData)
			throws Exception {

		SelectQuery selectQuery = new SelectQueryImpl(new Table(
				"AmapiEnrollmentDetails"));
		selectQuery.addSelectColumn(new Column("AmapiEnrollmentDetails",
				"TEMPLATE_ID"));
		selectQuery.addSelectColumn(new Column("AmapiEnrollmentDetails",
				"PROVISIONING_MODE"));
		Criteria templateIDCriteria=new Criteria(Column.getColumn("AmapiEnrollmentDetails", "TEMPLATE_ID"),templateID, 0);
		Criteria provisioningModeCriteria=new Criteria(Column.getColumn("AmapiEnrollmentDetails", "PROVISIONING_MODE"),provisioningMode, 0);
		selectQuery.setCriteria(templateIDCriteria.and(provisioningModeCriteria));
		DataObject dataDO = MDMUtil.getPersistence().get(selectQuery);
		if (dataDO.isEmpty()) {
			Row dataRow = new Row("AmapiEnrollmentDetails");
			dataRow.set("TEMPLATE_ID", templateID);
			// Stored as JSON text: getAmapiEnrollmentDetails reads it back as a String.
			dataRow.set("ENROLLMENT_DATA", new AMAPIEnrollmentUtil().toJSONString(enrollmentData));
			dataRow.set("PROVISIONING_MODE", provisioningMode);
			dataDO.addRow(dataRow);
			MDMUtil.getPersistence().update(dataDO);
		}
	}

	/**
	 * Wraps the list lookup for one template and mode. null is returned both when no row matches
	 * and when the lookup failed, because the list method swallows errors and returns an empty
	 * list.
	 */
	public SigninDetail getAmapiEnrollmentDetails(Long templateID, Integer provisioningMode, Long customerID) {

		List<SigninDetail> signinDetail = getAmapiEnrollmentDetails(Collections.singletonList(templateID),
				Collections.singletonList(provisioningMode), customerID);
		if (!signinDetail.isEmpty()) {
			return signinDetail.get(0);
		} else {
			return null;
		}
	}

	/**
	 * The join to EnrollmentTemplate lets the query filter by CUSTOMER_ID, so templates that
	 * belong to another customer yield nothing. Each row's ENROLLMENT_DATA JSON is read back into
	 * a SigninDetail with Jackson. If any row fails to parse, the loop stops and the entries
	 * collected so far are returned; the exception is not passed to the log call. Result order
	 * follows the DataObject rows, not the order of the input lists.
	 */
	public List<SigninDetail> getAmapiEnrollmentDetails(List<Long> templateIDs, List<Integer> provisioningMode,
			Long customerID) {
		List<SigninDetail> signinDetailsList = new ArrayList<>();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table(
					"AmapiEnrollmentDetails"));
			selectQuery.addSelectColumn(new Column("AmapiEnrollmentDetails",
					"TEMPLATE_ID"));
			selectQuery.addSelectColumn(new Column("AmapiEnrollmentDetails",
					"PROVISIONING_MODE"));
			selectQuery.addSelectColumn(new Column("AmapiEnrollmentDetails",
					"ENROLLMENT_DATA"));
			Criteria templateIDCriteria=new Criteria(Column.getColumn("AmapiEnrollmentDetails", "TEMPLATE_ID"),templateIDs.toArray(), 8);
			Criteria customerIDCriteria=new Criteria(Column.getColumn("EnrollmentTemplate", "CUSTOMER_ID"),customerID, 0);
			Criteria provisioningModeCriteria=new Criteria(Column.getColumn("AmapiEnrollmentDetails", "PROVISIONING_MODE"),provisioningMode.toArray(), 8);
			selectQuery.addJoin(new Join("AmapiEnrollmentDetails","EnrollmentTemplate",new String[] { "TEMPLATE_ID" },new String[] { "TEMPLATE_ID" },2));
			selectQuery.setCriteria(templateIDCriteria.and(customerIDCriteria).and(provisioningModeCriteria));
			DataObject enrollmentDataDO = MDMUtil.getPersistence().get(selectQuery);
			if (!enrollmentDataDO.isEmpty()) {
				Iterator rows = enrollmentDataDO.getRows("AmapiEnrollmentDetails");
				ObjectMapper objectMapper = new ObjectMapper();
				while (rows.hasNext()) {
					Row dataRow = (Row) rows.next();
					String enrollmentData = (String) dataRow.get("ENROLLMENT_DATA");
					SigninDetail signinDetail = objectMapper.readValue(enrollmentData, SigninDetail.class);
					signinDetailsList.add(signinDetail);
				}
			}
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "Exception occurred while fetching AM API enrollmnet details");
		}
		return signinDetailsList;
	}
	
	/**
	 * Removes every stored sign-in detail for the given templates, whatever the provisioning mode;
	 * errors are logged, not thrown.
	 */
	public void deleteAmapiEnrollmentDetails(List<Long> templates) {		
  		try {
  			DeleteQuery deleteQuery = new DeleteQueryImpl("AmapiEnrollmentDetails");
  			Criteria templatesCriteria=new Criteria(Column.getColumn("AmapiEnrollmentDetails", "TEMPLATE_ID"),templates.toArray(), 8);
			deleteQuery.setCriteria(templatesCriteria);
  			MDMUtil.getPersistence().delete(deleteQuery);
  		} catch (Exception exception) {
  			logger.log(Level.SEVERE,"Exception occurred while deleting entries in AMAPIENROLLMENTDETAILS table",exception);
  		}		
  	}		

}
