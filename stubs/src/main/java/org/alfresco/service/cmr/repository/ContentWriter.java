// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.cmr.repository;

import java.io.InputStream;

public interface ContentWriter
{
    String getContentUrl();

    void putContent(InputStream is);

    void putContent(ContentReader reader);
}
