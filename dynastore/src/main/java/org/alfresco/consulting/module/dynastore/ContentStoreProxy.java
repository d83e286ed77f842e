/*
 * Forwards every ContentStore and ContentStoreCaps call to one target object, given either through
 * the one-argument constructor or through setProxy after the no-argument constructor. The same
 * target is kept twice, once under each interface, so it must implement both. A cast fails with
 * ClassCastException at the moment the target is set, not at the first call. Until a target is set
 * both fields are null, and any forwarded call throws NullPointerException. setProxy can swap the
 * target later, and both views are replaced together.
 */
package org.alfresco.consulting.module.dynastore;

import org.alfresco.repo.content.ContentContext;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.repo.content.ContentStoreCaps;
import org.alfresco.repo.tenant.TenantDeployer;
import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.ContentWriter;

public class ContentStoreProxy implements ContentStore, ContentStoreCaps {
    private ContentStore contentStore;
    private ContentStoreCaps contentStoreCaps;
    
    public ContentStoreProxy() { }
    public ContentStoreProxy(Object s3ContentStore) {
        // Both fields end up pointing at the same object; only the interface used to reach it
        // differs.
        this.contentStore = (ContentStore)s3ContentStore;
        this.contentStoreCaps = (ContentStoreCaps)s3ContentStore;
    }
    
    /**
     * Replaces both views at once, so storage and capability calls never reach different targets.
     */
    public void setProxy(Object s3ContentStore) {
        this.contentStore = (ContentStore)s3ContentStore;
        this.contentStoreCaps = (ContentStoreCaps)s3ContentStore;
    }
    
    @Override
    public boolean delete(String contentUrl) {
        return this.contentStore.delete(contentUrl);
    }
    @Override
    public boolean exists(String contentUrl) {
        return this.contentStore.exists(contentUrl);
    }

    @Override
    public ContentReader getReader(String contentUrl) {
        return this.contentStore.getReader(contentUrl);
    }

    @Override
    public String getRootLocation() {
        return this.contentStore.getRootLocation();
    }

    @Override
    public long getSpaceFree() {
        return this.contentStore.getSpaceFree();
    }

    @Override
    public long getSpaceTotal() {
        return this.contentStore.getSpaceTotal();
    }

    @Override
    public ContentWriter getWriter(ContentContext context) {
        return this.contentStore.getWriter(context);
    }

    @Override
    public boolean isContentUrlSupported(String contentUrl) {
        return this.contentStore.isContentUrlSupported(contentUrl);
    }

    @Override
    public boolean isWriteSupported() {
        return this.contentStore.isWriteSupported();
    }

    /**
     * The two tenant methods go through the ContentStoreCaps view; all other methods go through
     * the ContentStore view.
     */
    @Override
    public TenantDeployer getTenantDeployer() {
        return this.contentStoreCaps.getTenantDeployer();
    }

    @Override
    public TenantDeployer getTenantRoutingContentStore() {
        return this.contentStoreCaps.getTenantRoutingContentStore();
    }
}
