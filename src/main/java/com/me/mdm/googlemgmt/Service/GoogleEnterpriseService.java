/*
 * Creates Android Management sign-in enrollment entries on the customer's Google enterprise and
 * removes them again, working through the Google client and URI builder held by the shared
 * BaseContext. Each operation reads the whole enterprise, changes its signinDetails list locally,
 * then patches only that field back. Failures are logged and never thrown, so callers see null or
 * no change.
 */
package com.me.mdm.googlemgmt.Service;

import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.services.androidmanagement.v1.model.Enterprise;
import com.google.api.services.androidmanagement.v1.model.SigninDetail;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class GoogleEnterpriseService {

    protected BaseContext baseContext;

    protected BatchRequest batchRequest = null;

    protected int batchCount;


    public GoogleEnterpriseService(BaseContext baseContext) {
        this.baseContext = baseContext;
    }


    /**
     * Uses the admin-enroll agent solicitation action by default.
     */
    public SigninDetail getSignInUrlQR(Long customerID, Long templateId, int provisioningMode) {
        return this.getSignInUrlQR(customerID, templateId, provisioningMode, "AdminEnrollAgentSolicitation");
    }

    /**
     * Returns the sign-in detail as stored by Google, found by its token tag, or null if any call
     * fails or no stored entry carries that tag.
     */
    public SigninDetail getSignInUrlQR(Long customerID, Long templateId, int provisioningMode, String action) {
        try {
            Enterprise enterprise = this.baseContext.googleManagement.enterprises().get(this.baseContext.uriBuilder.getEnterprisesBaseURI()).execute();

            String templateToken = new EnrollmentTemplateHandler().getTemplateTokenForTemplateId(templateId, customerID);
            String encapikey = MDMApiFactoryProvider.getMdmPurposeAPIKeyGenerator().getPurposeTokenForTemplateId(templateId, customerID);
            String signInUrl = MDMEnrollmentUtil.getGoogleAgentSigninURL(action, templateToken, encapikey);
            // The tag ties a Google entry to one template and mode, e.g. template 42 in mode 2
            // gives "42_2"; lookup and later removal depend on this format.
            String tokenTag = templateId + "_" + provisioningMode;

            SigninDetail signinDetail = new SigninDetail();
            signinDetail.setSigninUrl(signInUrl);
            signinDetail.setTokenTag(tokenTag);

            // Modes 2 and 3 allow personal usage; every other value, including 1, disallows it.
            switch(provisioningMode) {
                case 2:
                case 3:
                    signinDetail.setAllowPersonalUsage("PERSONAL_USAGE_ALLOWED");
                    break;
                default:
                    signinDetail.setAllowPersonalUsage("PERSONAL_USAGE_DISALLOWED");
                    break;
            }

            // An enterprise with no sign-in entries yet returns a null list, so a new list is
            // needed before appending.
            if (enterprise.getSigninDetails() == null) {
                List<SigninDetail> signinDetails = new ArrayList<SigninDetail>();
                signinDetails.add(signinDetail);
                enterprise.setSigninDetails(signinDetails);
            } else {
                enterprise.getSigninDetails().add(signinDetail);
            }

            // The update mask limits the patch to signinDetails, so other enterprise settings sent
            // back unchanged are not rewritten.
            enterprise = this.baseContext.googleManagement.enterprises().patch(this.baseContext.uriBuilder.getEnterprisesBaseURI(), enterprise).setUpdateMask("signinDetails").execute();
            List<SigninDetail> signInDetails = enterprise.getSigninDetails();
            // If several stored entries share the tag, the first one is returned.
            for (SigninDetail detail2 : signInDetails) {
                if (tokenTag.equals(detail2.getTokenTag())) {
                    return detail2;
                }
            }
        } catch (Exception ex) {
            this.baseContext.logger.log(Level.SEVERE,"Exception while fetching SignInURL details from Google", ex);
        }
        return null;
    }

    /**
     * Takes the details to delete; an empty list skips both Google calls.
     */
    public void removeSignInDetailFromGoogle(List signInDetails) {
        if (!signInDetails.isEmpty()) {
            try {
                Enterprise enterprise = this.baseContext.googleManagement.enterprises().get(this.baseContext.uriBuilder.getEnterprisesBaseURI()).execute();
                // removeAll matches by equals, so the given entries must equal those Google
                // returns for the current enterprise.
                enterprise.getSigninDetails().removeAll(signInDetails);
                this.baseContext.googleManagement.enterprises().patch(this.baseContext.uriBuilder.getEnterprisesBaseURI(), enterprise).setUpdateMask("signinDetails").execute();
            } catch (Exception ex) {
                this.baseContext.logger.log(Level.SEVERE, "Exception while deleting SignInURL details from Google", ex);
            }
        }
    }

}
