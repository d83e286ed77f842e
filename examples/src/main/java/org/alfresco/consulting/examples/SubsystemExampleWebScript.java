package org.alfresco.consulting.examples;

import java.util.HashMap;
import java.util.Map;

import org.alfresco.consulting.util.subsystem.SubsystemDeclarativeWebScript;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.util.PropertyCheck;
import org.springframework.extensions.webscripts.Cache;
import org.springframework.extensions.webscripts.Status;
import org.springframework.extensions.webscripts.WebScriptRequest;

/**
 * Shows what its subsystem gives: the root location of the subsystem's content store, once as
 * this web script gets it and once as its script extension does, and the number of content
 * nodes that the script extension's service registry finds.
 */
public class SubsystemExampleWebScript extends SubsystemDeclarativeWebScript
{
    private SubsystemExampleScript script;

    public void setScript(SubsystemExampleScript script)
    {
        this.script = script;
    }

    @Override
    public void afterPropertiesSetMore()
    {
    }

    @Override
    public void validateMore()
    {
        PropertyCheck.mandatory(this, "script", script);
    }

    @Override
    protected Map<String, Object> executeImpl(WebScriptRequest req, Status status, Cache cache)
    {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("rootLocation", ((ContentStore) getBean("contentStore")).getRootLocation());
        model.put("scriptRootLocation", ((ContentStore) script.getBean("contentStore")).getRootLocation());
        ResultSet results = script.getServiceRegistry().getSearchService().query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE,
            SearchService.LANGUAGE_FTS_ALFRESCO, "TYPE:\"cm:content\"");
        try
        {
            model.put("contentNodes", results.getNodeRefs().size());
        }
        finally
        {
            results.close();
        }
        return model;
    }
}
