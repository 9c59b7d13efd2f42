/*
 * Creates, reads, lists and deletes the enterprise's enrollment tokens through the Android
 * Management API, and fetches provisioning info. The multi-token methods open a batch with
 * initializeBatch and queue one request per token, each with a callback that receives the result
 * model shared across the loop. They send each full batch through executeBatch(message) and the
 * remainder through executeBatch(). batchRequest and batchCount are shared instance state, so two
 * batched calls interleaved on one object would mix their requests. An IOException is logged and
 * turns into a null result, except in getProvisioningInfo.
 */
package com.me.mdm.googlemgmt.Service;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.services.androidmanagement.v1.AndroidManagement;
import com.google.api.services.androidmanagement.v1.model.EnrollmentToken;
import com.google.api.services.androidmanagement.v1.model.ListEnrollmentTokensResponse;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenCreationResponse;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenFetchModel;
import com.me.mdm.googlemgmt.Model.EnrollmentTokenPatchStatusModel;
import com.me.mdm.googlemgmt.Model.PagingRequest;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class GoogleDeviceEnrollmentService {
	protected BaseContext baseContext;
	/**
	 * Null until initializeBatch runs, so both executeBatch methods need that call first.
	 */
	protected BatchRequest batchRequest = null;
	/**
	 * Numbers batches in log lines only, and is restarted at 1 for each operation.
	 */
	protected int batchCount;

	public GoogleDeviceEnrollmentService(BaseContext context) {
		this.baseContext = context;
	}

	/**
	 * Queues one create request per token; with a limit of L, 2L+3 tokens go out as two full
	 * batches inside the loop and a batch of 3 at the end. If any batch throws, null is returned
	 * and the partial model is dropped.
	 */
	public EnrollmentTokenCreationResponse createEnrollmentToken(List<EnrollmentToken> enrollmentToken) {
		try {
			initializeBatch();
			EnrollmentTokenCreationResponse responseStatus = new EnrollmentTokenCreationResponse();
			for (int itr = 0; itr < enrollmentToken.size(); itr++) {
				AndroidManagement.Enterprises.EnrollmentTokens.Create tokenList = baseContext.googleManagement
						.enterprises().enrollmentTokens()
						.create(baseContext.uriBuilder.getEnterprisesBaseURI(), enrollmentToken.get(itr));
				tokenList.queue(batchRequest,
						baseContext.googleCallBacks.new EnrollmentTokenCreationCallBack(responseStatus));
				// Sends only when the batch is exactly full, which works because this check runs
				// after every single queue.
				executeBatch("Fetching enrollment tokens batch execution ");
			}
			// Sends the leftover requests; an empty input sends nothing and returns the empty
			// model.
			executeBatch();
			return responseStatus;
		} catch (IOException ioException) {
			baseContext.logger.log(Level.SEVERE, "Failed to get an enrollment token detail!", ioException);
		}
		return null;
	}

	/**
	 * Batched the same way as creation, but each callback also gets its token ID so results can be
	 * tied back to the requested IDs.
	 */
	public EnrollmentTokenFetchModel getEnrollmentTokens(List<String> enrollmentTokenID) {
		try {
			initializeBatch();
			EnrollmentTokenFetchModel responseStatus = new EnrollmentTokenFetchModel();
			for (int itr = 0; itr < enrollmentTokenID.size(); itr++) {
				AndroidManagement.Enterprises.EnrollmentTokens.Get tokenList = baseContext.googleManagement
						.enterprises().enrollmentTokens()
						.get(baseContext.uriBuilder.getEnrollmentTokenIDURI(enrollmentTokenID.get(itr)));
				tokenList.queue(batchRequest, baseContext.googleCallBacks.new EnrollmentTokenFetchCallBack(
						responseStatus, enrollmentTokenID.get(itr)));
				executeBatch("Fetching enrollment tokens batch execution ");
			}
			executeBatch();
			return responseStatus;
		} catch (IOException ioException) {
			baseContext.logger.log(Level.SEVERE, "Failed to get an enrollment token detail!", ioException);
		}
		return null;
	}

	/**
	 * Makes one direct list call rather than a batch, so it needs no initializeBatch.
	 */
	public ListEnrollmentTokensResponse getActiveEnrollmentTokens(PagingRequest pagingRequest) {
		try {
			AndroidManagement.Enterprises.EnrollmentTokens.List tokenList = baseContext.googleManagement
					.enterprises().enrollmentTokens()
					.list(baseContext.uriBuilder.getEnterprisesBaseURI());
			tokenList = setPagingAttributes(tokenList, pagingRequest);
			return tokenList.execute();
		} catch (IOException ioException) {
			baseContext.logger.log(Level.SEVERE, "Failed to get paginated active enrollment tokens!", ioException);
		}
		return null;
	}

	/**
	 * Copies paging settings only when present: a null request, a size of 0 or less, or an empty
	 * token keeps the API default. Example: size 20 with no token requests the first 20 tokens.
	 */
	AndroidManagement.Enterprises.EnrollmentTokens.List setPagingAttributes(
			AndroidManagement.Enterprises.EnrollmentTokens.List tokenList, PagingRequest pagingRequest) {
		if (pagingRequest != null && pagingRequest.getPageSize() > 0) {
			tokenList.setPageSize(pagingRequest.getPageSize());
		}
		if (pagingRequest != null && !MDMStringUtils.isEmpty(pagingRequest.getPageToken())) {
			tokenList.setPageToken(pagingRequest.getPageToken());
		}
		return tokenList;
	}

	public ListEnrollmentTokensResponse getActiveEnrollmentTokens() {
		try {
			return baseContext.googleManagement.enterprises().enrollmentTokens()
					.list(baseContext.uriBuilder.getEnterprisesBaseURI()).execute();
		} catch (IOException ioException) {
			baseContext.logger.log(Level.SEVERE, "Failed to get active enrollment tokens!", ioException);
		}
		return null;
	}

	/**
	 * Batched like the other methods; each callback gets the shared status model and its token ID.
	 */
	public EnrollmentTokenPatchStatusModel deleteEnrollmentTokens(List<String> enrollmentTokenID) {
		try {
			initializeBatch();
			EnrollmentTokenPatchStatusModel tokenStatus = new EnrollmentTokenPatchStatusModel();
			for (int itr = 0; itr < enrollmentTokenID.size(); itr++) {
				AndroidManagement.Enterprises.EnrollmentTokens.Delete deleteToken = baseContext.googleManagement
						.enterprises().enrollmentTokens()
						.delete(baseContext.uriBuilder.getEnrollmentTokenIDURI(enrollmentTokenID.get(itr)));
				deleteToken.queue(batchRequest, baseContext.googleCallBacks.new EnrollmentTokenDeletionStatusCallback(
						tokenStatus, enrollmentTokenID.get(itr)));
				executeBatch("Deleting enrollment tokens batch execution ");
			}
			executeBatch();
			return tokenStatus;
		} catch (IOException ioException) {
			baseContext.logger.log(Level.SEVERE, "Failed to delete an enrollment token!", ioException);
		}
		return null;
	}

	public void initializeBatch() {
		batchRequest = baseContext.googleManagement.batch();
		batchCount = 1;
	}

	/**
	 * Sends whatever is queued, if anything, then swaps in a new empty batch so later queues do
	 * not land in the one already sent.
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
	 * Acts only when exactly MAX_RESOURCES_PER_BATCH requests are queued, so no batch exceeds the
	 * limit; the message is prefixed to the log line.
	 */
	public void executeBatch(String message) throws IOException {
		if (batchRequest.size() == GoogleMgmtConstants.MAX_RESOURCES_PER_BATCH) {
			baseContext.logger.log(Level.INFO, message + "Batch size: {0} Batch Count: {1}",
					new Object[] { batchRequest.size(), batchCount++ });
			batchRequest.execute();
			batchRequest = baseContext.googleManagement.batch();
		}
	}

	/**
	 * Get the provisioning info for the given provisioning id.
	 * 
	 * @return Provisioning info representation
	 */

	public JSONObject getProvisioningInfo(String provisioningId) {
		// A failure here is rethrown as a RuntimeException instead of being returned as null.
		try {
			return new JSONObject(baseContext.googleManagement.provisioningInfo()
					.get(provisioningId).execute().toString());
		} catch (IOException e) {
			baseContext.logger.log(Level.SEVERE, "Failed to get active provisioning details!", e);
			throw new RuntimeException(e);
		}
	}

}
