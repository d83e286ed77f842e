/*
 * Builds a model whose "structure" entry maps each root content store id to a nested map of its
 * child stores. Each level is filled by recursive calls to contentStoreService.findChildStoreIds,
 * so a store with no children maps to an empty map.
 */
package org.alfresco.consulting.module.dynastore.webscript;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.alfresco.consulting.module.dynastore.ContentStoreService;
import org.alfresco.util.PropertyCheck;
import org.springframework.extensions.webscripts.WebScriptRequest;

public class GetStoreStructure extends AbstractModuleWebScript
{
    private ContentStoreService contentStoreService;

    public void setContentStoreService(ContentStoreService contentStoreService)
    {
        this.contentStoreService = contentStoreService;
    }

    @Override
    public void _validate()
    {
        PropertyCheck.mandatory(this,"contentStoreService",contentStoreService);
    }

    @Override
    protected Map<String,Object> execute(WebScriptRequest req)
    {
        // Keyed by root store id.
        Map<String,Object> structure = new HashMap<String,Object>(16);

        // Build the tree of child stores under each root store
        Set<String> rootStoreIds = contentStoreService.findRootStoreIds();
        for (String storeId : rootStoreIds)
        {
            structure.put(storeId,buildStructure(storeId));
        }

        Map<String,Object> model = new HashMap<String,Object>(3);
        model.put("structure",structure);

        return model;
    }


    /**
     * Recurses depth-first. A null child set gives an empty map, and so does an empty set, because
     * its loop adds nothing. For example, root A with child B, where B has no children, gives
     * {A:{B:{}}}.
     */
    private Map<String,Object> buildStructure(String storeId)
    {
        Set<String> childStoreIds = contentStoreService.findChildStoreIds(storeId);
        if (childStoreIds == null)
        {
            // This map is immutable and shared, so callers must not add to it.
            return Collections.emptyMap();
        }

        Map<String,Object> structure = new HashMap<String,Object>(childStoreIds.size());
        for (String childStoreId : childStoreIds)
        {
            structure.put(childStoreId, buildStructure(childStoreId));
        }

        return structure;
    }
}
