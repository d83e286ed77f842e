/*
 * Proxy factory preset to expose the subsystem bean named "contentStore" as a single shared
 * instance implementing ContentStore and ContentStoreCaps. The source subsystem is supplied
 * afterwards through setSourceApplicationContextFactory, which only adds a trace log before
 * delegating.
 */
package org.alfresco.consulting.module.dynastore;

import org.alfresco.repo.content.ContentStore;
import org.alfresco.repo.content.ContentStoreCaps;
import org.alfresco.repo.management.subsystems.ApplicationContextFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DynastoreSubsystemProxyFactory extends TenantSubsystemProxyFactory {
    private static final Logger LOGGER = LogManager.getLogger(DynastoreSubsystemProxyFactory.class);

    private static final long serialVersionUID = 1L;

    public DynastoreSubsystemProxyFactory() {
        initValues();
    }
    
    /**
     * This is public, so calling it again resets these three settings to the values set here.
     */
    public void initValues() {
        setSourceBeanName("contentStore");
        setInterfaces(new Class[] { ContentStore.class, ContentStoreCaps.class });
        setSingleton(true);
    }
    
    @Override
    public void setSourceApplicationContextFactory(ApplicationContextFactory sourceApplicationContextFactory) {
        if (LOGGER.isTraceEnabled()) { LOGGER.trace("setSourceApplicationContextFactory()"); }
        super.setSourceApplicationContextFactory(sourceApplicationContextFactory);
    }
}
