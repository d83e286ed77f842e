// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

/** Names a store of nodes by protocol and identifier. */
public final class StoreRef implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final StoreRef STORE_REF_WORKSPACE_SPACESSTORE = new StoreRef("workspace", "SpacesStore");

    private final String protocol;
    private final String identifier;

    public StoreRef(String protocol, String identifier)
    {
        this.protocol = protocol;
        this.identifier = identifier;
    }

    @Override
    public String toString()
    {
        return protocol + "://" + identifier;
    }
}
