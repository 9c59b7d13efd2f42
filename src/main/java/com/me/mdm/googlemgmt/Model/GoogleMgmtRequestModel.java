package com.me.mdm.googlemgmt.Model;

/**
 * A request to the Android Management processor: the customer, the request data (usually the
 * queue data) and the paging attributes.
 */
public class GoogleMgmtRequestModel {
    private Long customerID;
    private Object requestModel;
    private PagingRequest pagingRequest;

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public Object getRequestModel() {
        return requestModel;
    }

    public void setRequestModel(Object requestModel) {
        this.requestModel = requestModel;
    }

    public PagingRequest getPagingRequest() {
        return pagingRequest;
    }

    public void setPagingRequest(PagingRequest pagingRequest) {
        this.pagingRequest = pagingRequest;
    }
}
