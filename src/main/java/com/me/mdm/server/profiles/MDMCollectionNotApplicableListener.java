package com.me.mdm.server.profiles;

import java.util.List;

/**
 * Told of a profile collection being associated; reports the resources it cannot apply to and marks
 * their status.
 */
public interface MDMCollectionNotApplicableListener {

    List<Long> getNotApplicableDeviceList(List resources, Long collectionId, List configIds, long customerId);

    void setNotApplicableStatus(List resourceList, Long collectionId);
}
