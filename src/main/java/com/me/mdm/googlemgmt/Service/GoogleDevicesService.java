/*
 * Reads, lists, updates and deletes managed devices through the Android Management API, and sends
 * commands to them. The multi-device methods open a batch with initializeBatch and queue one
 * request per device, each with a callback that gets the shared result model. They send each full
 * batch via executeBatch(message) and the remainder via executeBatch(). Small helpers copy
 * optional paging, field, mask and wipe settings onto each request before it is queued. Batch
 * state lives in instance fields; failures are logged and end in null, and listDevices also
 * records a business-store sync status.
 */
package com.me.mdm.googlemgmt.Service;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.services.androidmanagement.v1.AndroidManagement;
import com.google.api.services.androidmanagement.v1.model.Command;
import com.google.api.services.androidmanagement.v1.model.ListDevicesResponse;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.Command.CommandResponseModel;
import com.me.mdm.googlemgmt.Model.DevicesAPIResponseStatusModel;
import com.me.mdm.googlemgmt.Model.DevicesDeletionStatusModel;
import com.me.mdm.googlemgmt.Model.GoogleMgmtDeviceUpdate;
import com.me.mdm.googlemgmt.Model.PagingRequest;
import com.me.mdm.googlemgmt.Model.devices.ListDevicesResponseContainer;
import com.me.mdm.googlemgmt.queue.model.InventoryQueueData;
import com.me.mdm.server.apps.android.afw.GoogleAPIErrorHandler;
import com.me.mdm.server.apps.businessstore.MDBusinessStoreUtil;
import com.me.mdm.server.enrollment.api.model.BusinessStoreSyncStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class GoogleDevicesService {

	protected BaseContext baseContext;
	/**
	 * Null until initializeBatch runs, so it must be set before either executeBatch method is
	 * called.
	 */
	protected BatchRequest batchRequest = null;
	/**
	 * Log-only counter of the batches sent, restarted at 1 by initializeBatch.
	 */
	protected int batchCount;

	public GoogleDevicesService(BaseContext context) {
		this.baseContext = context;
	}

	public void initializeBatch() {
		batchRequest = baseContext.googleManagement.batch();
		batchCount = 1;
	}

	/**
	 * Fetches each listed device by ID in batches, and pagingRequest only supplies a field
	 * selector here. Returns null rather than a partial model if a batch throws.
	 */
	public DevicesAPIResponseStatusModel getDevices(PagingRequest pagingRequest, List<String> deviceIDs) {
		try {
			initializeBatch();
			DevicesAPIResponseStatusModel devicesStatus = new DevicesAPIResponseStatusModel();
			for (int itr = 0; itr < deviceIDs.size(); itr++) {
				AndroidManagement.Enterprises.Devices.Get device = baseContext.googleManagement.enterprises().devices()
						.get(baseContext.uriBuilder.getDeviceIDURI(deviceIDs.get(itr)));
				device = setDeviceAttributes(device, pagingRequest);
				device.queue(batchRequest,
						baseContext.googleCallBacks.new GetDevicesCallback(devicesStatus, deviceIDs.get(itr)));
				executeBatch("Getting device details batch execution. ");
			}
			executeBatch();
			return devicesStatus;
		} catch (IOException ioException) {
			baseContext.logger.log(Level.SEVERE, "Failed to get device details", ioException);
		}
		return null;
	}

	/**
	 * Overload for single-device gets: a null request or an empty fields string leaves the full
	 * resource requested.
	 */
	AndroidManagement.Enterprises.Devices.Get setDeviceAttributes(AndroidManagement.Enterprises.Devices.Get devicesList,
			PagingRequest pagingRequest) {
		if (pagingRequest != null && !MDMStringUtils.isEmpty(pagingRequest.getFields())) {
			devicesList.setFields(pagingRequest.getFields());
		}
		return devicesList;
	}

	/**
	 * Lists one page of devices through a one-request batch, so the result arrives via
	 * ListDevicesCallBack, which is given the container to fill. If the callback never sets a
	 * response, the container's getter returns null.
	 */
	public ListDevicesResponse listDevices(PagingRequest pagingRequest, Long businessStoreID) {
		ListDevicesResponseContainer devicesResponseContainer = new ListDevicesResponseContainer();
		try {
			initializeBatch();
			AndroidManagement.Enterprises.Devices.List devicesList = baseContext.googleManagement.enterprises()
					.devices().list(baseContext.uriBuilder.getEnterprisesBaseURI());
			devicesList = setDeviceAttributes(devicesList, pagingRequest);
			devicesList.queue(batchRequest,
					baseContext.googleCallBacks.new ListDevicesCallBack(devicesResponseContainer, businessStoreID));
			// Sends the single queued list request; nothing else is in this batch.
			executeBatch();
		} catch (Exception exception) {
			baseContext.logger.log(Level.SEVERE, "Failed to fetch device list for AM API devices details!", exception);
			String errorRemarks = GoogleAPIErrorHandler.getResponseErrorKey(exception);
			new MDBusinessStoreUtil().addOrUpdateBSSyncStatus(
					new BusinessStoreSyncStatus(businessStoreID, 1, errorRemarks, -1, 4));
			return null;
		}
		return devicesResponseContainer.getDevicesResponse();
	}

	/**
	 * Copies each paging setting only when present: a page size above 0, a non-empty token and
	 * non-empty fields. Example: size 100 with an empty token sets only the size, so the first 100
	 * devices are fetched.
	 */
	AndroidManagement.Enterprises.Devices.List setDeviceAttributes(
			AndroidManagement.Enterprises.Devices.List devicesList, PagingRequest pagingRequest) {
		if (pagingRequest != null && pagingRequest.getPageSize() > 0) {
			devicesList.setPageSize(pagingRequest.getPageSize());
		}
		if (pagingRequest != null && !MDMStringUtils.isEmpty(pagingRequest.getPageToken())) {
			devicesList.setPageToken(pagingRequest.getPageToken());
		}
		if (pagingRequest != null && !MDMStringUtils.isEmpty(pagingRequest.getFields())) {
			devicesList.setFields(pagingRequest.getFields());
		}
		return devicesList;
	}

	/**
	 * Catches every exception, logs it and returns null. Batches already executed
	 * are not undone.
	 */
	public DevicesAPIResponseStatusModel updateDevices(final GoogleMgmtDeviceUpdate[] deviceUpdateModels) {
		try {
			DevicesAPIResponseStatusModel patchStatusModel = new DevicesAPIResponseStatusModel();
			this.initializeBatch();
			for (GoogleMgmtDeviceUpdate deviceUpdateModel : deviceUpdateModels) {
				AndroidManagement.Enterprises.Devices.Patch patchDevice = baseContext.googleManagement.enterprises()
						.devices()
						.patch(baseContext.uriBuilder.getDeviceIDURI(deviceUpdateModel.getDeviceID()),
								deviceUpdateModel.getDevice());
				// Copies the mask and fields from the model only when non-empty, so an empty mask
				// sends the patch without one.
				patchDevice = setDeviceUpdateAttributes(patchDevice, deviceUpdateModel);
				// The callback keeps the update model so that each result can be matched to its
				// device.
				patchDevice.queue(batchRequest, baseContext.googleCallBacks.new UpdateDevicesStatusCallback(
						deviceUpdateModel, patchStatusModel));
				this.executeBatch("Updating devices batch execution. ");
			}
			this.executeBatch();
			return patchStatusModel;
		} catch (Exception exception) {
			baseContext.logger.log(Level.SEVERE, "Failed to delete a device! ", exception);
		}
		return null;
	}

	private AndroidManagement.Enterprises.Devices.Patch setDeviceUpdateAttributes(
			AndroidManagement.Enterprises.Devices.Patch patchObject, GoogleMgmtDeviceUpdate deviceUpdateModel) {
		if (!MDMStringUtils.isEmpty(deviceUpdateModel.getUpdateMask())) {
			patchObject.setUpdateMask(deviceUpdateModel.getUpdateMask());
		}
		if (!MDMStringUtils.isEmpty(deviceUpdateModel.getFields())) {
			patchObject.setFields(deviceUpdateModel.getFields());
		}
		return patchObject;
	}

	/**
	 * Deletes every UDID in the queue data in batches, and each request carries that device's own
	 * wipe settings.
	 */
	public DevicesDeletionStatusModel deleteDevices(InventoryQueueData wipeDevices) {
		try {
			DevicesDeletionStatusModel responseModel = new DevicesDeletionStatusModel();
			this.initializeBatch();
			List<String> udids = wipeDevices.getUdids();
			for (String udid : udids) {
				AndroidManagement.Enterprises.Devices.Delete deleteDevice = baseContext.googleManagement.enterprises()
						.devices().delete(baseContext.uriBuilder.getDeviceIDURI(udid));
				deleteDevice = setDeviceDeleteAttributes(deleteDevice, wipeDevices, udid);
				deleteDevice.queue(batchRequest,
						baseContext.googleCallBacks.new DevicesDeletionStatusCallback(udid, responseModel));
				this.executeBatch("Deleting devices batch execution. ");
			}
			this.executeBatch();
			return responseModel;
		} catch (Exception exception) {
			baseContext.logger.log(Level.SEVERE, "Failed to delete a device! ", exception);
		}
		return null;
	}

	/**
	 * Builds the wipe settings for one device: the shared wipe reason when it is non-empty, plus
	 * flags from that UDID's entry in wipeOptions. Example:
	 * {"PRESERVE_FRP":true,"WIPE_SD_CARD":false} adds only PRESERVE_RESET_PROTECTION_DATA, and
	 * missing keys read as false through optBoolean. wipeOptions must not be null, and a device
	 * without an entry gets no flags.
	 */
	private AndroidManagement.Enterprises.Devices.Delete setDeviceDeleteAttributes(
			AndroidManagement.Enterprises.Devices.Delete deviceObject, InventoryQueueData wipeDevice, String udid) {
		if (!MDMStringUtils.isEmpty(wipeDevice.getWipeReason())) {
			deviceObject.setWipeReasonMessage(wipeDevice.getWipeReason());
		}
		Map<String, JSONObject> wipeOptions = wipeDevice.getWipeOptions();
		if (wipeOptions.containsKey(udid)) {
			// Starts from any flags already on the request, or from a new list if there are none.
			List<String> wipeDataFlags = deviceObject.getWipeDataFlags();
			if (wipeDataFlags == null) {
				wipeDataFlags = new ArrayList<String>();
			}
			JSONObject wipeData = wipeOptions.get(udid);
			if (wipeData.optBoolean("PRESERVE_FRP")) {
				wipeDataFlags.add("PRESERVE_RESET_PROTECTION_DATA");
			}
			if (wipeData.optBoolean("WIPE_SD_CARD")) {
				wipeDataFlags.add("WIPE_EXTERNAL_STORAGE");
			}
			// Sets the flags only when at least one applies, and leaves the field unset otherwise.
			if (!wipeDataFlags.isEmpty()) {
				deviceObject.setWipeDataFlags(wipeDataFlags);
			}
		}
		return deviceObject;
	}

	/**
	 * Sends each device its own Command, one issueCommand per key of the UDID-to-command map,
	 * batched; each callback is given the response model and its UDID. Only IOException is caught
	 * here.
	 */
	public CommandResponseModel issueCommandToDevices(InventoryQueueData commands) {
		try {
			this.initializeBatch();
			CommandResponseModel responseModel = new CommandResponseModel();
			Map<String, Command> commandsToDevice = commands.getCommandsToDevice();
			for (String udid : commandsToDevice.keySet()) {
				AndroidManagement.Enterprises.Devices.IssueCommand cmdList = baseContext.googleManagement.enterprises()
						.devices()
						.issueCommand(baseContext.uriBuilder.getDeviceIDURI(udid), commandsToDevice.get(udid));
				cmdList.queue(batchRequest,
						baseContext.googleCallBacks.new DeviceCommandCallback(responseModel, udid));
				this.executeBatch("Issuing command to devices. Batch execution");
			}
			this.executeBatch();
			return responseModel;
		} catch (IOException ioException) {
			baseContext.logger.log(Level.SEVERE, "Exception while issuing command to devices!", ioException);
		}
		return null;
	}

	/**
	 * Sends any remaining requests and replaces the batch, so no request that was already sent is
	 * queued again.
	 */
	public void executeBatch() throws IOException {
		if (batchRequest.size() > 0) {
			baseContext.logger.log(Level.INFO, "Batch size: {0} Batch Count: {1}",
					new Object[] { batchRequest.size(), batchCount++ });
			batchRequest.execute();
			batchRequest = baseContext.googleManagement.batch();
		}
	}

	/**
	 * Sends only at exactly MAX_RESOURCES_PER_BATCH, and relies on being called after each queue
	 * so the size reaches the limit one step at a time. With a limit of L, L+1 devices send one
	 * full batch here and one request in the final executeBatch().
	 */
	public void executeBatch(String message) throws IOException {
		if (batchRequest.size() == GoogleMgmtConstants.MAX_RESOURCES_PER_BATCH) {
			baseContext.logger.log(Level.INFO, message + "Batch size: {0} Batch Count: {1}",
					new Object[] { batchRequest.size(), batchCount++ });
			batchRequest.execute();
			batchRequest = baseContext.googleManagement.batch();
		}
	}
}
