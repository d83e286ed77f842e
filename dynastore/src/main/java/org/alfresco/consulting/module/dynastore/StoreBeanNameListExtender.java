/*
 * At startup, adds one content-store bean name to a shared list unless disabled. The name comes
 * from the second and third instance path elements. For example, "[managed, S3v1, minio]" adds
 * "dynastore.contentStore.S3v1.minio"; the first element is not used.
 */
package org.alfresco.consulting.module.dynastore;

import java.util.List;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.util.PropertyCheck;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public class StoreBeanNameListExtender implements InitializingBean {
    private final Logger logger = LogManager.getLogger(StoreBeanNameListExtender.class);

    private boolean enabled = true;
    private List<Object> list;
    private String[] instancePathElements;
    
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setList(List<Object> list) { this.list = list; }
    
    /**
     * Sets the instancePath property, which is used to resolve the content store
     * bean name.
     * 
     * @param instancePath A comma-separated list, optionally enclosed in brackets.
     */
    public void setInstancePath(String instancePath) {
        // Brackets are stripped only when both ends are present; the elements are trimmed after
        // the split.
        instancePath = instancePath.trim();
        if (instancePath.startsWith("[") && instancePath.endsWith("]")) {
            instancePath = instancePath.substring(1, instancePath.length()-1); }
        this.instancePathElements = instancePath.split(",");
        for (int i = 0; i < this.instancePathElements.length; i++) {
            this.instancePathElements[i] = this.instancePathElements[i].trim(); }
    }
    
    @Override
    public void afterPropertiesSet() throws Exception {
        // When disabled, nothing is validated or added, so list and instance path may be left
        // unset.
        if (this.enabled) {
            validate();
            String typeName = this.instancePathElements[1];
            String instanceName = this.instancePathElements[2];
            String beanName = "dynastore.contentStore." + typeName + "." + instanceName;
            if (logger.isDebugEnabled()) {
                logger.debug("afterPropertiesSet(): using store bean: " + beanName);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("afterPropertiesSet(): adding '" + beanName + "' to the list of store beans"); }
            // Skips the add if the name is already present, so the same store named twice is
            // listed once.
            if (list.contains(beanName)) {
                if (logger.isInfoEnabled()) {
                    logger.info("The '" + beanName + "' bean is already in the list of store beans"); }
            } else {
                this.list.add(beanName);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("afterPropertiesSet(): new store count: " + this.list.size()); }
        }
    }

    public void validate() {
        PropertyCheck.mandatory(this, "list", list);
        PropertyCheck.mandatory(this, "instancePath", instancePathElements);
        // Exactly three path elements are required, because elements 1 and 2 are read by index.
        if (this.instancePathElements.length != 3) {
            throw new AlfrescoRuntimeException("The 'instancePath' property must have 3 values for stores"); }
    }
}
