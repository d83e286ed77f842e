package org.alfresco.consulting.module.dynastore;

import java.util.Arrays;

import org.alfresco.repo.management.subsystems.ChildApplicationContextFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DynastoreApplicationContextFactory extends ChildApplicationContextFactory {
    private static final Logger LOGGER = LogManager.getLogger(DynastoreApplicationContextFactory.class);

    public DynastoreApplicationContextFactory() {
        initValues();
    }
    
    private void initValues() {
        // Auto-start is off, so the subsystem is not started as soon as it is created.
        setAutoStart(false);
        setCategory("ContentStore");
    }
    
    /**
     * Sets the dynastore property, which is used to set the type name and instance id path.
     * 
     * @param dynastore A value of the form TYPE:INSTANCE (e.g. "S3v1:minio")
     */
    public void setDynastore(String dynastore) {
        if (LOGGER.isTraceEnabled()) { LOGGER.trace("setDynastore(" + dynastore + ")"); }
        // Needs at least one colon, otherwise store[1] throws ArrayIndexOutOfBoundsException;
        // parts after the second are ignored. "S3v1:minio" gives the path [managed, S3v1, minio].
        String store[] = dynastore.split(":");
        setTypeName(store[0]);
        setInstancePath(Arrays.asList("managed", store[0], store[1]));
    }
}
