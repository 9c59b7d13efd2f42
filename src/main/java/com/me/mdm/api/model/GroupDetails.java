/*
 * Jackson data holder for one group in API responses: the three fields are serialised under the
 * JSON names group_id, name and group_type. Because of the NON_NULL inclusion rule, any field left
 * null is left out of the JSON.
 */
package com.me.mdm.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Group entry of API responses.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupDetails {

    @JsonProperty("group_id")
    private Long groupId;

    @JsonProperty("name")
    private String groupName;

    @JsonProperty("group_type")
    private Integer groupType;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

}
