// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class WipeAction extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private Integer wipeAfterDays;

    @com.google.api.client.util.Key
    private Boolean preserveFrp;

    public Integer getWipeAfterDays() {
        return wipeAfterDays;
    }

    public WipeAction setWipeAfterDays(Integer wipeAfterDays) {
        this.wipeAfterDays = wipeAfterDays;
        return this;
    }

    public Boolean getPreserveFrp() {
        return preserveFrp;
    }

    public WipeAction setPreserveFrp(Boolean preserveFrp) {
        this.preserveFrp = preserveFrp;
        return this;
    }

    @Override
    public WipeAction set(String fieldName, Object value) {
        return (WipeAction) super.set(fieldName, value);
    }

    @Override
    public WipeAction clone() {
        return (WipeAction) super.clone();
    }
}
