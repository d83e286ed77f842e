// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.repo.content;

import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;

/** Holds content under content URLs. */
public interface ContentStore
{
    boolean delete(String contentUrl);

    boolean exists(String contentUrl);

    ContentReader getReader(String contentUrl);

    String getRootLocation();

    long getSpaceFree();

    long getSpaceTotal();

    ContentWriter getWriter(ContentContext context);

    boolean isContentUrlSupported(String contentUrl);

    boolean isWriteSupported();
}
