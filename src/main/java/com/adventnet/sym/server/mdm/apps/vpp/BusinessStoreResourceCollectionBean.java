/*
 * Holds one business store's ID together with sets and lists of resource IDs, collection IDs and
 * adam ID strings, plus a map from adam ID strings to profile IDs. The setters store the
 * references they are given as they are, so later changes made through the caller's collection
 * show up in the bean. Equality and hashing look only at the store ID and the resource set, so two
 * beans that differ only in their collections, adam IDs or map count as the same.
 */
package com.adventnet.sym.server.mdm.apps.vpp;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class BusinessStoreResourceCollectionBean
{
    /**
     * Because this is a HashSet, equals compares resource IDs without regard to order, so {5, 7}
     * and {7, 5} match.
     */
    private HashSet<Long> resourceList;
    private Set<Long> clientUserIdList;
    private List<Long> collectionList;
    private List<String> adamIdList;
    private Map<String, Long> adamIdToProfileIdMap;

    private Long businessStoreID;

    public HashSet<Long> getResourceList()
    {
        return resourceList;
    }

    public void setResourceList(HashSet<Long> resourceList)
    {
        this.resourceList = resourceList;
    }

    public List<Long> getCollectionList()
    {
        return collectionList;
    }

    public void setCollectionList(List<Long> collectionList)
    {
        this.collectionList = collectionList;
    }

    public Map<String, Long> getAdamIdToProfileIdMap()
    {
        return adamIdToProfileIdMap;
    }
    public void setAdamIdToProfileIdMap(Map<String, Long> adamIdToProfileIdMap)
    {
        this.adamIdToProfileIdMap = adamIdToProfileIdMap;
    }

    public void setBusinessStoreID(Long businessStoreID)
    {
        this.businessStoreID = businessStoreID;
    }

    public Long getBusinessStoreID()
    {
        return businessStoreID;
    }

    public List<String> getAdamIdList() {
        return adamIdList;
    }

    public void setAdamIdList(List<String> adamIdList) {
        this.adamIdList = adamIdList;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BusinessStoreResourceCollectionBean that = (BusinessStoreResourceCollectionBean) o;
        // Objects.equals treats two null store IDs, or two null resource sets, as equal, so two
        // beans with nothing set are equal to each other.
        return Objects.equals(businessStoreID, that.businessStoreID)
                && Objects.equals(getResourceList(), that.getResourceList());
    }

    @Override
    public int hashCode()
    {
        // The hash reads a mutable set. Changing the resource list after the bean is
        // placed in a hash-based set or map leaves it in the wrong bucket.
        return Objects.hash(getResourceList(), businessStoreID);
    }
}
