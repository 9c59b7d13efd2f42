/*
 * Carries one search parameter id, exposed both as a public field and through accessors.
 */
package com.me.ems.framework.common.api.v1.model;

public class SearchHistory {
	 
	public String searchParamId;

	public String getSearchParamId() {
		return searchParamId;
	}

	public void setSearchParamId(String searchParamId) {
		this.searchParamId = searchParamId;
	}

}
