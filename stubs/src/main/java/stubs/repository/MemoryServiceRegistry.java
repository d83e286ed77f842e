// Stand-in for the host repository's services, held in memory: nodes with their properties, a
// search for the nodes that have content, and transactions that run their work once.
package stubs.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.QName;
import org.alfresco.service.transaction.TransactionService;

/**
 * Acts as the registry and as each service it hands out: the three service getters return this
 * object, so all of them share the one map of nodes.
 */
public class MemoryServiceRegistry implements ServiceRegistry, TransactionService, NodeService, SearchService
{
    private static final String CONTENT_QUERY = "TYPE:\"cm:content\"";

    private final Map<NodeRef, Map<QName, Serializable>> nodes = new ConcurrentHashMap<NodeRef, Map<QName, Serializable>>();

    /** Adds a node of the workspace store that holds the given content. */
    public NodeRef createContentNode(ContentData content)
    {
        NodeRef node = new NodeRef(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, UUID.randomUUID().toString());
        Map<QName, Serializable> properties = new ConcurrentHashMap<QName, Serializable>();
        properties.put(ContentModel.PROP_CONTENT, content);
        nodes.put(node, properties);
        return node;
    }

    @Override
    public TransactionService getTransactionService()
    {
        return this;
    }

    @Override
    public NodeService getNodeService()
    {
        return this;
    }

    @Override
    public SearchService getSearchService()
    {
        return this;
    }

    @Override
    public RetryingTransactionHelper getRetryingTransactionHelper()
    {
        return new RetryingTransactionHelper();
    }

    @Override
    public Serializable getProperty(NodeRef nodeRef, QName qname)
    {
        Map<QName, Serializable> properties = nodes.get(nodeRef);
        // A node that is not held gives null here, whereas Alfresco's node service throws for an
        // unknown node.
        return properties == null ? null : properties.get(qname);
    }

    /** Answers only the query for content nodes: the held nodes of that store that have content. */
    @Override
    public ResultSet query(StoreRef store, String language, String query)
    {
        if (!LANGUAGE_FTS_ALFRESCO.equals(language) || !CONTENT_QUERY.equals(query))
        {
            throw new UnsupportedOperationException("The in-memory search answers only " + CONTENT_QUERY);
        }
        final List<NodeRef> found = new ArrayList<NodeRef>();
        for (Map.Entry<NodeRef, Map<QName, Serializable>> node : nodes.entrySet())
        {
            if (node.getKey().getStoreRef().equals(store) && node.getValue().containsKey(ContentModel.PROP_CONTENT))
            {
                found.add(node.getKey());
            }
        }
        return new ResultSet()
        {
            @Override
            public List<NodeRef> getNodeRefs()
            {
                return found;
            }

            @Override
            public void close()
            {
            }
        };
    }
}
