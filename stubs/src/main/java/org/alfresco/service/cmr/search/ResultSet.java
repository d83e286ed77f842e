// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.cmr.search;

import java.util.List;

import org.alfresco.service.cmr.repository.NodeRef;

/** The nodes a query found; close it when done. */
public interface ResultSet
{
    List<NodeRef> getNodeRefs();

    void close();
}
