package com.me.mdm.googlemgmt.queue.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Common part of every Google management queue item. It is written to the queue as JSON, and
 * handlers may read a subclass's JSON as this class, so unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseQueueData {
    private String commandName;
    private Long customerID;
    private Long userID;
    private Long businessStoreID;
    private List<Long> resourceIds;
    private List<Long> collectionIds;

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getBusinessStoreID() {
        return businessStoreID;
    }

    public void setBusinessStoreID(Long businessStoreID) {
        this.businessStoreID = businessStoreID;
    }

    public List<Long> getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(List<Long> resourceIds) {
        this.resourceIds = resourceIds;
    }

    public List<Long> getCollectionIds() {
        return collectionIds;
    }

    public void setCollectionIds(List<Long> collectionIds) {
        this.collectionIds = collectionIds;
    }
}
