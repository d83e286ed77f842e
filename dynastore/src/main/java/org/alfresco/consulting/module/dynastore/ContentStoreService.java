/*
 * Declares registrations and lookups for store names mapped to source bean IDs, and for a
 * parent-to-child tree of store IDs with root, parent and child queries.
 */
package org.alfresco.consulting.module.dynastore;

import java.util.Set;

public interface ContentStoreService {
    String determineStoreBeanName(String storeId);
    void registerStoreId(String parent, String child);
    void registerStoreName(String name, String sourceBean);
    void unregisterStoreId(String sourceBean);
    void unregisterStoreName(String name);
    Set<String> findStoreNames();
    Set<String> findRootStoreIds();
    String findParentStoreId(String store);
    Set<String> findChildStoreIds(String root);
}
