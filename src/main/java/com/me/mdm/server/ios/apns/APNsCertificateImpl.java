package com.me.mdm.server.ios.apns;

import com.me.mdm.server.ios.apns.model.APNSRequestModel;
import com.me.mdm.server.ios.apns.model.APNSResponseModel;

import javax.servlet.http.HttpServletRequest;

/***
 * This interface will be implemented by the class which will handle the functionalities of an APNs Certificate
 */
public interface APNsCertificateImpl {
    
    public void addApnsCertificate(APNSRequestModel requestModel, HttpServletRequest request) throws Exception;
    public void modifyApnsCertificate(APNSRequestModel requestModel, HttpServletRequest request) throws Exception;
    /**
     * Reading takes no servlet request, unlike the three changing calls.
     */
    public APNSResponseModel getApnsCertificate(APNSRequestModel requestModel) throws Exception;
    /**
     * Removal returns a response model, while add and modify return nothing and report failure
     * only by throwing.
     */
    public APNSResponseModel removeApnsCertificate(APNSRequestModel requestModel, HttpServletRequest request) throws Exception;
    
}
