// Stand-in for the maker's security-filter URL rule (not on any registry): the rule a request matched, put under the request attribute "urlrule".
package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.List;

public class ActionRule {

    private final String operationType;
    private final List<String> oAuthScopeList;

    public ActionRule(String operationType, List<String> oAuthScopeList) {
        this.operationType = operationType;
        this.oAuthScopeList = oAuthScopeList == null ? new ArrayList<String>() : new ArrayList<String>(oAuthScopeList);
    }

    public String getOperationType() {
        return operationType;
    }

    public List<String> getOAuthScopeList() {
        return oAuthScopeList;
    }
}
