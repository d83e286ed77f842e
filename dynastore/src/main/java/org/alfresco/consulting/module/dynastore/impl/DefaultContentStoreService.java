package org.alfresco.consulting.module.dynastore.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.alfresco.consulting.module.dynastore.ContentStoreService;

/** Provides functionality for maintaining a store hierarchy. */
public class DefaultContentStoreService
    implements ContentStoreService
{
    /**
     * The hierarchy is held in both directions; registerStoreId writes to both maps and
     * unregisterStoreId clears both.
     */
    private Map<String, String> childToParentMap = new HashMap<String, String>(32);
    private Map<String, Set<String>> parentToChildMap = new HashMap<String, Set<String>>(32);
    private Map<String, String> nameToId = new HashMap<String, String>(16);
    private Map<String, String> idToName = new HashMap<String, String>(16);

    //
    // Methods from ContentStoreService
    //

    @Override
    public String determineStoreBeanName(String id)
    {
        // Ids have the form "a:b" and map to "dynastore.contentStore.b.a", so "file:archive" gives
        // "dynastore.contentStore.archive.file". An id without a colon throws
        // ArrayIndexOutOfBoundsException.
        String[] idElements = id.split(":");

        return "dynastore.contentStore." + idElements[1] + "." + idElements[0];
    }

    @Override
    public void registerStoreId(String id, String childId)
    {
        childToParentMap.put(childId, id);

        // A parent's child set is created when its first child is registered.
        if (!parentToChildMap.containsKey(id))
        {
            parentToChildMap.put(id, new HashSet<String>(8));
        }

        parentToChildMap.get(id).add(childId);
    }

    @Override
    public void unregisterStoreId(String id)
    {
        // Gather up the id and all descendant ids
        Set<String> idAndChildIds = new HashSet<String>(16);
        // Removal covers id and its whole subtree, not just its direct children.
        idAndChildIds.add(id);
        idAndChildIds.addAll(findDescendantStoreIds(id));

        // First remove all parent-to-child id mappings and child-to-parent id mappings
        for (String childId : idAndChildIds)
        {
            childToParentMap.remove(childId);
            parentToChildMap.remove(childId);
        }

        // Next iterate over all entries and remove all ids from the value (set) if they were removed
        Iterator<Map.Entry<String, Set<String>>> i = parentToChildMap.entrySet().iterator();
        while (i.hasNext())
        {
            // If we remove child ids and the parent has none left, then remove the entry
            Map.Entry<String, Set<String>> entry = i.next();
            // A parent that still has other children keeps its entry.
            if (entry.getValue().removeAll(idAndChildIds))
                if (entry.getValue().isEmpty())
                {
                    i.remove();
                }
        }
    }

    @Override
    public void registerStoreName(String selectorName, String id)
    {
        nameToId.put(selectorName, id);
        idToName.put(id, selectorName);
    }

    @Override
    public void unregisterStoreName(String selectorName)
    {
        String id = nameToId.remove(selectorName);

        if (id != null)
        {
            idToName.remove(id);
        }
    }

    @Override
    public Set<String> findStoreNames()
    {
        return new HashSet<String>(nameToId.keySet());
    }

    @Override
    public Set<String> findRootStoreIds()
    {
        if (!nameToId.isEmpty())
        {
            // If only short names are used, then all ids must be root
            return new HashSet<String>(idToName.keySet());
        }
        else
        {
            // If only long names are used, then any id not in the child list is root
            Set<String> rootStoreIds = new HashSet<String>(16);
            for (String parentId : parentToChildMap.keySet())
            {
                if (!childToParentMap.containsKey(parentId))
                {
                    rootStoreIds.add(parentId);
                }
            }

            return rootStoreIds;
        }
    }

    @Override
    public String findParentStoreId(String id)
    {
        return childToParentMap.get(id);
    }

    @Override
    public Set<String> findChildStoreIds(String id)
    {
        Set<String> childStoreIds = parentToChildMap.get(id);

        // Callers always get a copy, so changing the result leaves the maps untouched. An unknown
        // id gives an empty set, never null.
        return childStoreIds == null ? new HashSet<String>() : new HashSet<String>(childStoreIds);
    }

    private Set<String> findDescendantStoreIds(String id)
    {
        // findChildStoreIds returns a new set on every call, so descIds can grow while the loop
        // walks a separate copy.
        Set<String> descIds = findChildStoreIds(id);

        for (String childId : findChildStoreIds(id))
        {
            descIds.addAll(findDescendantStoreIds(childId));
        }

        return descIds;
    }

}
