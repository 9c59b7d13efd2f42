package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Admin enrollment templates.
 */
public class EnrollmentTemplateHandler {

    /**
     * The token that identifies the template in enrollment URLs; null when the customer has no
     * such template.
     */
    public String getTemplateTokenForTemplateId(Long templateId, Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"), templateId, 0)
                .and(new Criteria(Column.getColumn("EnrollmentTemplate", "CUSTOMER_ID"), customerId, 0));
        DataObject dataObject = DataAccess.get("EnrollmentTemplate", criteria);
        return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("EnrollmentTemplate", "TEMPLATE_TOKEN");
    }
}
