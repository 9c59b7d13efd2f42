// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class BlockAction extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private Integer blockAfterDays;

    @com.google.api.client.util.Key
    private String blockScope;

    public Integer getBlockAfterDays() {
        return blockAfterDays;
    }

    public BlockAction setBlockAfterDays(Integer blockAfterDays) {
        this.blockAfterDays = blockAfterDays;
        return this;
    }

    public String getBlockScope() {
        return blockScope;
    }

    public BlockAction setBlockScope(String blockScope) {
        this.blockScope = blockScope;
        return this;
    }

    @Override
    public BlockAction set(String fieldName, Object value) {
        return (BlockAction) super.set(fieldName, value);
    }

    @Override
    public BlockAction clone() {
        return (BlockAction) super.clone();
    }
}
