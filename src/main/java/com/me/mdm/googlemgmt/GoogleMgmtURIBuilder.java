/*
 * Builds relative resource paths for enterprise, enrollment token, device and policy calls by
 * joining segments with a slash. The enterprise id is read from the helper once, at construction.
 * Every path starts from the enterprise base, e.g. id E1 and device D1 give
 * enterprises/E1/devices/D1.
 */
package com.me.mdm.googlemgmt;

import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;

public class GoogleMgmtURIBuilder {

    public final String URI_SEPARATOR = "/";
    private String EnterpriseID;
    private GoogleESAUtil googleESAUtil;

    /**
     * Package-private, so only code in this package can construct it; a later change to the
     * helper's enterprise id is not seen here unless setEnterpriseID is called.
     */
    GoogleMgmtURIBuilder(GoogleESAUtil googleESAUtil){
        this.googleESAUtil = googleESAUtil;
        setEnterpriseID(googleESAUtil.getEnterpriseId());
    }

    public String getEnterpriseID() {
        return EnterpriseID;
    }

    public void setEnterpriseID(String enterpriseID) {
        this.EnterpriseID = enterpriseID;
    }

    /**
     * Root Enterprise for customer.
     * */
    public String getEnterprisesBaseURI(){
        // A null id is concatenated as the text null, giving enterprises/null.
        return GoogleMgmtConstants.ENTERPRISES+URI_SEPARATOR+getEnterpriseID();
    }

    /**
    * Enrollment Token Related APIs
    **/
    public String getEnrollmentTokensURI(){
        return getEnterprisesBaseURI()+URI_SEPARATOR+GoogleMgmtConstants.ENROLLMENT_TOKENS;
    }

    public String getEnrollmentTokenIDURI(String enrollmentTokenID){
        return getEnrollmentTokensURI()+URI_SEPARATOR+ enrollmentTokenID;
    }

    /**
     * Device Related APIs
     * **/
    public String getDevicesURI(){
        return getEnterprisesBaseURI()+URI_SEPARATOR+GoogleMgmtConstants.DEVICES;
    }

    public String getDeviceIDURI(String deviceID){
        return getDevicesURI()+URI_SEPARATOR+deviceID;
    }

    /**
     * Policy Related APIs
     * **/
    public String getPoliciesURI(){
        return getEnterprisesBaseURI()+URI_SEPARATOR+GoogleMgmtConstants.POLICIES;
    }
    public String getPolicyIDURI(String policyID){
        return getPoliciesURI()+URI_SEPARATOR+policyID;
    }

    /**
     * Produces the same string as getPolicyIDURI for the same argument.
     */
    public String constructPolicyNameURI(String policyID){
       return getPoliciesURI()+URI_SEPARATOR+policyID;
    }
}
