// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service;

import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.transaction.TransactionService;

/** The repository's services. */
public interface ServiceRegistry
{
    TransactionService getTransactionService();

    NodeService getNodeService();

    SearchService getSearchService();
}
