// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

/** The content property of a node: where its content is held. */
public class ContentData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String contentUrl;

    public ContentData(String contentUrl)
    {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }
}
