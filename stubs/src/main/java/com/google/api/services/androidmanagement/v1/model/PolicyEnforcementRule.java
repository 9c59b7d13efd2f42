// Stand-in for the Android Management API model class (the served revision lacks members and needs google-api-client 1.x): JSON fields the code uses.
package com.google.api.services.androidmanagement.v1.model;

public final class PolicyEnforcementRule extends com.google.api.client.json.GenericJson {

    @com.google.api.client.util.Key
    private String settingName;

    @com.google.api.client.util.Key
    private BlockAction blockAction;

    @com.google.api.client.util.Key
    private WipeAction wipeAction;

    public String getSettingName() {
        return settingName;
    }

    public PolicyEnforcementRule setSettingName(String settingName) {
        this.settingName = settingName;
        return this;
    }

    public BlockAction getBlockAction() {
        return blockAction;
    }

    public PolicyEnforcementRule setBlockAction(BlockAction blockAction) {
        this.blockAction = blockAction;
        return this;
    }

    public WipeAction getWipeAction() {
        return wipeAction;
    }

    public PolicyEnforcementRule setWipeAction(WipeAction wipeAction) {
        this.wipeAction = wipeAction;
        return this;
    }

    @Override
    public PolicyEnforcementRule set(String fieldName, Object value) {
        return (PolicyEnforcementRule) super.set(fieldName, value);
    }

    @Override
    public PolicyEnforcementRule clone() {
        return (PolicyEnforcementRule) super.clone();
    }
}
