/*
 * Registers stores with ContentStoreService at startup and removes them at shutdown. An instance
 * path picks one of two modes. Without one, each childStoreIds entry "name:type:instance" calls
 * registerStoreName(name, "type:instance"). With one, the parent ID "type:instance" comes from
 * path elements 1 and 2, and each child ID is registered under it. destroy mirrors whichever
 * branch ran: it unregisters each name, or unregisters the parent ID once.
 */
package org.alfresco.consulting.module.dynastore;

import java.util.Arrays;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.util.PropertyCheck;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class StoreBeanNameRegistry implements InitializingBean, DisposableBean {
    private final Logger logger = LogManager.getLogger(StoreBeanNameRegistry.class);

    private ContentStoreService contentStoreService;
    private String[] childStoreIds;
    private String[] instancePathElements;
    
    public void setContentStoreService(ContentStoreService contentStoreService) { this.contentStoreService = contentStoreService; }
    
    public void setChildStoreIds(String childStoreIds) {
        // Entries are not trimmed, so spaces after commas stay part of each ID.
        this.childStoreIds = childStoreIds.split(",");
    }
    
    /**
     * Sets the instancePath property, which is used to resolve the content store
     * bean name.
     * 
     * @param instancePath A comma-separated list, optionally enclosed in brackets.
     */
    public void setInstancePath(String instancePath) {
        // A null or blank value leaves instancePathElements null, which selects the store-name
        // mode.
        instancePath = StringUtils.trimToNull(instancePath);
        if (instancePath != null) {
            if (instancePath.startsWith("[") && instancePath.endsWith("]")) {
                instancePath = instancePath.substring(1, instancePath.length()-1); }
            this.instancePathElements = instancePath.split(",");
            for (int i = 0; i < this.instancePathElements.length; i++) {
                this.instancePathElements[i] = this.instancePathElements[i].trim(); }
        }
    }
    
    @Override
    public void afterPropertiesSet() {
        validate();
        if (logger.isDebugEnabled()) { logger.debug("afterPropertiesSet(): add children: " + Arrays.toString(childStoreIds)); }
        if (instancePathElements == null) {
            for (String childStoreId : this.childStoreIds) {
                // Each entry needs at least three colon parts. "archive:S3v1:minio" registers name
                // "archive" for "S3v1:minio". Parts past the third are ignored, and fewer parts
                // throw ArrayIndexOutOfBoundsException.
                String ids[] = childStoreId.split(":");
                if (logger.isDebugEnabled()) { logger.debug("afterPropertiesSet(): add child: " + Arrays.toString(ids)); }
                contentStoreService.registerStoreName(ids[0], ids[1] + ":" + ids[2]);
            }
        } else {
            String typeName = this.instancePathElements[1];
            String instanceName = this.instancePathElements[2];
            String id = typeName + ":" + instanceName;
            if (logger.isDebugEnabled()) { logger.debug("afterPropertiesSet(): registering store: " + id); }
            for (String childStoreId : this.childStoreIds) {
                // Every child ID is registered under the same parent ID, in the order given.
                contentStoreService.registerStoreId(id, childStoreId);
            }
        }
    }

    public void validate() {
        PropertyCheck.mandatory(this, "contentStoreService", contentStoreService);
        PropertyCheck.mandatory(this, "childStoreIds", childStoreIds);
        // The instance path is optional, but when given it must have exactly three elements.
        if (this.instancePathElements != null && this.instancePathElements.length != 3) {
            throw new AlfrescoRuntimeException("The 'instancePath' property must have 3 values for stores"); }
    }
    
    @Override
    public void destroy() {
        // Takes the same branch as afterPropertiesSet, so the properties must not change between
        // startup and shutdown.
        if (instancePathElements == null) {
            for (String childStoreId : this.childStoreIds) {
                String ids[] = childStoreId.split(":");
                contentStoreService.unregisterStoreName(ids[0]);
            }
        } else {
            String typeName = this.instancePathElements[1];
            String instanceName = this.instancePathElements[2];
            String id = typeName + ":" + instanceName;
            if (logger.isDebugEnabled()) { logger.debug("destroy(): unregistering store: " + id); }
            // One call covers the parent ID; the child IDs are not passed individually.
            contentStoreService.unregisterStoreId(id);
        }
    }
}
