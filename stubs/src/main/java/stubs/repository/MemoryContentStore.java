// Stand-in for a content store of the host repository: content held in memory under store://
// URLs. It is the host's default contentStore and the subsystem type "memory"; its root location
// is the id of the context that holds it.
package stubs.repository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.repo.content.ContentContext;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.repo.content.ContentStoreCaps;
import org.alfresco.repo.tenant.TenantDeployer;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.StreamUtils;

/**
 * Keeps each content's bytes in a map keyed by its URL, so content lasts only as long as this bean
 * and is lost when its context closes.
 */
public class MemoryContentStore implements ContentStore, ContentStoreCaps, ApplicationContextAware
{
    private static final Logger LOGGER = LogManager.getLogger(MemoryContentStore.class);
    private static final String PROTOCOL = "store://";

    private final Map<String, byte[]> contents = new ConcurrentHashMap<String, byte[]>();
    private String rootLocation;

    @Override
    public void setApplicationContext(ApplicationContext context)
    {
        this.rootLocation = context.getId();
    }

    @Override
    public boolean delete(String contentUrl)
    {
        boolean deleted = contents.remove(contentUrl) != null;
        if (deleted)
        {
            LOGGER.info("deleted " + contentUrl + " from " + rootLocation);
        }
        return deleted;
    }

    @Override
    public boolean exists(String contentUrl)
    {
        return contents.containsKey(contentUrl);
    }

    @Override
    public ContentReader getReader(final String contentUrl)
    {
        return () -> {
            byte[] content = contents.get(contentUrl);
            if (content == null)
            {
                throw new AlfrescoRuntimeException("No content at " + contentUrl + " in " + rootLocation);
            }
            return new ByteArrayInputStream(content);
        };
    }

    @Override
    public String getRootLocation()
    {
        return rootLocation;
    }

    @Override
    public long getSpaceFree()
    {
        return Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getSpaceTotal()
    {
        return Runtime.getRuntime().maxMemory();
    }

    /** Writes under the context's URL where it names one, else under a new one. */
    @Override
    public ContentWriter getWriter(ContentContext context)
    {
        // Content already held at a given URL is overwritten, and one writer may be written more
        // than once. Alfresco's stores refuse a writer for a URL that already has content, and
        // allow each writer a single write.
        final String contentUrl = context.getContentUrl() != null ? context.getContentUrl() : PROTOCOL + UUID.randomUUID();
        return new ContentWriter()
        {
            @Override
            public String getContentUrl()
            {
                return contentUrl;
            }

            @Override
            public void putContent(InputStream is)
            {
                try
                {
                    byte[] content = StreamUtils.copyToByteArray(is);
                    contents.put(contentUrl, content);
                    LOGGER.info("wrote " + contentUrl + " (" + content.length + " bytes) into " + rootLocation);
                }
                catch (IOException e)
                {
                    throw new AlfrescoRuntimeException("Failed to write " + contentUrl, e);
                }
            }

            @Override
            public void putContent(ContentReader reader)
            {
                putContent(reader.getContentInputStream());
            }
        };
    }

    @Override
    public boolean isContentUrlSupported(String contentUrl)
    {
        return contentUrl.startsWith(PROTOCOL);
    }

    @Override
    public boolean isWriteSupported()
    {
        return true;
    }

    /** No tenants here. */
    @Override
    public TenantDeployer getTenantDeployer()
    {
        return null;
    }

    @Override
    public TenantDeployer getTenantRoutingContentStore()
    {
        return null;
    }
}
