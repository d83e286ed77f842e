// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

/** Names a node by its store and id; the in-memory repository hands out one instance per node. */
public final class NodeRef implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final StoreRef storeRef;
    private final String id;

    public NodeRef(StoreRef storeRef, String id)
    {
        this.storeRef = storeRef;
        this.id = id;
    }

    public StoreRef getStoreRef()
    {
        return storeRef;
    }

    @Override
    public String toString()
    {
        return storeRef + "/" + id;
    }
}
