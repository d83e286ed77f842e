// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.cmr.search;

import org.alfresco.service.cmr.repository.StoreRef;

public interface SearchService
{
    String LANGUAGE_FTS_ALFRESCO = "fts-alfresco";

    ResultSet query(StoreRef store, String language, String query);
}
