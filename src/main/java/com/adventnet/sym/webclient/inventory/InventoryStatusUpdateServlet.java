/*
 * Receives status posts from agents and turns each one into a DCQueueData record on the
 * "inv-swm-data" queue. doPost reads the whole request body, collects computer, domain, customer
 * and remote office values from the parameters, and rejects the request if the computer or domain
 * name fails the file-name check. It then picks one of three branches. A statusFor of
 * BlockExecutable queues the raw body as type 7. An actionToCall of "3" queues a JSON built from
 * parameters as type 9. Any other request queues the raw body as type 6. Only the type 6 branch
 * answers a queue failure with an error status.
 */
package com.adventnet.sym.webclient.inventory;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Each POST is handled on its own; the only instance state is the logger and a class-name string,
 * so nothing is shared between requests.
 */
public class InventoryStatusUpdateServlet extends HttpServlet
{
    String className=InventoryStatusUpdateServlet.class.getName();
    /**
     * Logs go to the named "InventoryLog" logger rather than one named after this class.
     */
    Logger logger = Logger.getLogger("InventoryLog");

    @Override
        public void doPost(HttpServletRequest request, HttpServletResponse response) 
        {
            // Declared outside the try so the finally block can close it.
            Reader reader = null;
            try {
                // The body is read through the reader the utility returns, so character decoding
                // depends on that call and not on this servlet.
                reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
                int read = 0;
                char[] chBuf = new char[500];
                StringBuilder strBuilder = new StringBuilder();

                // read returns -1 only at end of stream, so the loop copies every chunk of up to
                // 500 chars until the body is exhausted.
                while ((read = reader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, read);
                }

                // The full body is logged at FINE, so it appears only when that level is enabled.
                logger.log(Level.FINE, "Received strBuilder : " + strBuilder);

                String computer = request.getParameter("computer");
                String domain = request.getParameter("domain");
                String customerIdStr = request.getParameter("customerId");

                String servletContext = request.getServletContext().getRealPath("");
                String requestURI = SecurityUtil.getNormalizedRequestURI(request);
                // A missing content type becomes "" so the queue record never holds null here.
                String contentType = request.getContentType() == null ? "" : request.getContentType();
                String actionToCall=request.getParameter("actionToCall");
                Long customerId = null;
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                // An explicit customerId wins. Without one, a non-MSP setup falls back to the
                // default customer, while an MSP setup leaves customerId null and the value flows
                // on as null.
                if(customerIdStr != null && !customerIdStr.equals("")) {
                    customerId = Long.parseLong(customerIdStr);
                } else if(!isMSP) {
                    customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                }
                String remoteOfficeIDStr = request.getParameter("remoffId");
                Long remoteOfficeId = null;
                // An empty or absent remoffId leaves remoteOfficeId null.
                if(remoteOfficeIDStr != null && !remoteOfficeIDStr.equals("")) {
                    remoteOfficeId = Long.parseLong(remoteOfficeIDStr);
                }
                String statusFor = request.getParameter("statusFor");
                // && binds tighter than ||, so each name is checked only when present. A request
                // with computer="PC1" and no domain is judged on "PC1" alone. Because this test
                // comes first, a flagged name is refused before any branch can queue data.
                if(computer != null && FileUploadUtil.hasVulnerabilityInFileName(computer) || domain != null && FileUploadUtil.hasVulnerabilityInFileName(domain)) {
                    logger.log(Level.WARNING, "InventoryStatusUpdateServlet : Going to reject the request: computer: {0} domain: {1}", new Object[] { computer, domain });
                    // Returns right after sending 403, so nothing is queued for a refused request.
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return;
                }
                else if(statusFor !=null && !statusFor.isEmpty() && statusFor.equalsIgnoreCase("BlockExecutable"))
                {
                    DCQueueData qData = null;
                    logger.log(Level.INFO, "Received Inventory Block Executable Status From Agent for the computer : {0}", computer);
                    String stringXML = strBuilder.toString();


                    qData = new DCQueueData();
                    qData.servletContextPath = servletContext;
                    qData.requestURI = requestURI;
                    qData.contentType = contentType;
                    qData.isAgentQueue = true;
                    qData.operationValue = actionToCall;
                    qData.postTime = System.currentTimeMillis();
                    qData.queueData = stringXML;
                    qData.queueDataType = 7;
                    // The name joins computer, domain, customer id and the current millis. For
                    // computer "PC1", domain "CORP" and customer 1 it gives
                    // "PC1-CORP-1-<millis>.txt". A null customer id appears as the text "null".
                    qData.fileName = computer + "-" + domain + "-" + customerId + "-" + System.currentTimeMillis() + ".txt";
                    qData.customerID = customerId;
                    qData.remoteOfficeID = remoteOfficeId;
                    // A queue failure here is only logged; no error status is sent, so the agent
                    // cannot tell the record was lost.
                    try{
                        DCQueueHandler.addToQueue("inv-swm-data", qData);
                        logger.log(Level.INFO,"Added Block Exe status data to swm queue : "+qData.fileName);
                    }catch(Exception e){
                        logger.log(Level.SEVERE, "Exception while trying to add Block Exec status data to the queue", e);
                    }
                }
                else if ("3".equals(actionToCall)) {
                    logger.log(Level.INFO, "Received Inv System Compatibility post From Agent");
                    try {
                        // Unlike the other two branches, this payload is built from request
                        // parameters, and the read body is not queued.
                        JSONObject queueData= new JSONObject();
                        String win11Processor = request.getParameter("win11Processor");
                        String uniqueValue = request.getParameter("uniqueValue");
                        logger.log(Level.INFO, "================ Inv System Compatibility Agent Post ================");
                        logger.log(Level.INFO, "                   Domain      : "+domain);
                        logger.log(Level.INFO, "                   Client      : "+computer);
                        logger.log(Level.INFO, "                   Customer ID : "+customerId);
                        logger.log(Level.INFO, "                  Unique Value : "+uniqueValue);
                        logger.log(Level.INFO, "               Win11 Processor : "+win11Processor);
                        logger.log(Level.INFO, "=====================================================================");
                        queueData.put("COMPUTER_NAME" , computer);
                        queueData.put("DOMAIN_NAME" , domain);
                        queueData.put("CUSTOMER_ID" , customerId);
                        queueData.put("UNIQUE_VALUE" , uniqueValue);
                        queueData.put("WIN11_PROCESSOR" , win11Processor);
                        DCQueueData qData = new DCQueueData();
                        qData.postTime = System.currentTimeMillis();
                        qData.queueData = queueData.toString();
                        qData.queueDataType = 9;
                        // The "inv-system-" prefix and the absence of the customer id set these
                        // names apart from the names the other branches create.
                        qData.fileName = "inv-system-" + computer + "-" + domain + "-" + System.currentTimeMillis() + ".txt";
                        qData.customerID = customerId;
                        qData.remoteOfficeID = remoteOfficeId;
                        qData.servletContextPath = servletContext;
                        qData.requestURI = requestURI;
                        // The content type is fixed to JSON because the queued data is the
                        // JSONObject built above, not the request body.
                        qData.contentType = "application/json";
                        qData.isAgentQueue = true;
                        // Only this branch marks its record as priority.
                        qData.priority=true;
                        qData.operationValue = actionToCall;
                        DCQueueHandler.addToQueue("inv-swm-data", qData);
                        logger.log(Level.INFO,"Added Inv system compatibility data to swm queue : {0}",qData.fileName);
                    }
                    catch(Exception e) {
                        // The exception is joined to the message rather than passed as a
                        // throwable, so only its toString is logged, with no stack trace.
                        logger.log(Level.SEVERE,"Exception occurred while fetching Inv System Compatibility details from agent post.."+e);
                    }
                    
                }
                else
                {
                    DCQueueData qData = null;
                    logger.log(Level.INFO, "Received Inventory Software Uninstall Status From Agent");
                    String softwareId=request.getParameter("swID");
                    request.getParameter("USID");
                    request.getParameter("isUninstalled");
                    try
                    {
                        CustomerInfoUtil.getInstance().getCustomerNameFromID(customerId);
                        logger.log(Level.INFO, "============= Uninstall Status Update  Request ==============");
                        logger.log(Level.INFO, "                   Domain      : "+domain);
                        logger.log(Level.INFO, "                   Client      : "+computer);
                        logger.log(Level.INFO, "                   MSP         : "+isMSP);
                        logger.log(Level.INFO, "                   Customer ID : "+customerId);
                        logger.log(Level.INFO, "                   Software ID : "+softwareId);
                        logger.log(Level.INFO, "======================================================================");

                        // The raw body is queued unchanged, as in the BlockExecutable branch, but
                        // tagged as type 6.
                        String stringXML = strBuilder.toString();

                        qData = new DCQueueData();
                        qData.postTime = System.currentTimeMillis();
                        qData.queueData = stringXML;
                        qData.queueDataType = 6;
                        // Uses the same name pattern as the BlockExecutable branch, so the two
                        // kinds of record differ only by queueDataType and the time suffix.
                        qData.fileName = computer + "-" + domain + "-" + customerId + "-" + System.currentTimeMillis() + ".txt";
                        qData.customerID = customerId;
                        qData.remoteOfficeID = remoteOfficeId;
                        qData.servletContextPath = servletContext;
                        qData.requestURI = requestURI;
                        qData.contentType = contentType;
                        qData.isAgentQueue = true;
                        qData.operationValue = actionToCall;
                        DCQueueHandler.addToQueue("inv-swm-data", qData);
                        logger.log(Level.INFO,"Added uninstall data to swm queue : {0}",qData.fileName);
                    }
                    catch(Exception ex)
                    {
                        logger.log(Level.SEVERE,"Exception occured while fetching details from agent request.."+ex);
                        // This is the only branch that reports a failure back to the agent, with a
                        // 500 status.
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                }
            } 
            catch (IOException ex) 
            {
                // Covers read and sendError failures. It only logs, so no error status is sent
                // from here.
                logger.log(Level.SEVERE,"Exception occured while fetching details from agent request.."+ex);
            }
            finally {
                // The reader is closed whatever happened above, and any exception from close is
                // ignored so it cannot replace the outcome of the request.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
}
