// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.repo.content;

import org.alfresco.service.cmr.repository.ContentReader;

/** What a writer is asked for: an optional existing reader and an optional content URL. */
public class ContentContext
{
    private final String contentUrl;

    public ContentContext(ContentReader existingContentReader, String contentUrl)
    {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }
}
