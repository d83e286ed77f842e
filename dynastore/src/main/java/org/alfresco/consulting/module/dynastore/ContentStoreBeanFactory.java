package org.alfresco.consulting.module.dynastore;

import java.io.IOException;

import org.alfresco.repo.management.subsystems.ApplicationContextFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;

/**
 * Finds or lazily registers one subsystem bean and one content store bean per dynastore value,
 * building each from a prototype bean definition.
 */
public class ContentStoreBeanFactory {
    private static final Logger LOGGER = LogManager.getLogger(ContentStoreBeanFactory.class);

    private final String dynastore;
    private ContentStoreService contentStoreService;
    
    public ContentStoreBeanFactory(String dynastore) { this.dynastore = dynastore; }
    /**
     * Joins with ':' so ("S3v1", "minio") gives "S3v1:minio", the TYPE:INSTANCE form that
     * setDynastore later splits.
     */
    public ContentStoreBeanFactory(String type, String instance) { this.dynastore = type + ":" + instance; }

    public void setContentStoreService(ContentStoreService contentStoreService) { this.contentStoreService = contentStoreService; }
    protected ContentStoreService getContentStoreService() { return this.contentStoreService; }
    
    /**
     * Finds the Dynastore subsystem.  If no such subsystem bean has been created,
     * then it will be created now.  For example, if the Dynastore subsystem was "S3v1:minio-new"
     * and it did not exist it would create the 'dynastore.subsystem.S3v1.minio-new' bean.
     * All related store-beans will use this subsystem.
     * 
     * @param context The application context.
     */
    public ApplicationContextFactory findSubsystem(ApplicationContext context) throws IOException {
        if (LOGGER.isTraceEnabled()) { LOGGER.trace("findSubsystem()"); }
        // Lookup and registration happen at the root so every child context sees the same
        // singletons; a bean registered in one child is not visible to its siblings.
        context = getRootContext(context);
        String subsystemBeanName = "dynastore.subsystem." + dynastore.replace(':', '.');
        if (context.containsBean(subsystemBeanName)) {
            return (ApplicationContextFactory)context.getBean(subsystemBeanName); }
        if (LOGGER.isDebugEnabled()) { LOGGER.debug("findSubsystem(): creating subsystem bean: " + subsystemBeanName); }
        // The root bean factory must also be a BeanDefinitionRegistry, otherwise this cast throws
        // ClassCastException.
        BeanDefinitionRegistry registry = (BeanDefinitionRegistry)context.getAutowireCapableBeanFactory();
        // A copy of the prototype, so that each dynastore keeps its own value and the prototype stays
        // as it is.
        BeanDefinition subsystemBeanDef = new GenericBeanDefinition(registry.getBeanDefinition("dynastore.subsystem.prototype"));
        // This value reaches DynastoreApplicationContextFactory.setDynastore, which turns it into
        // the type name and instance path.
        subsystemBeanDef.getPropertyValues().add("dynastore", dynastore);
        // Singleton scope makes later containsBean/getBean calls for this name return the same
        // instance.
        subsystemBeanDef.setScope(BeanDefinition.SCOPE_SINGLETON);
        registry.registerBeanDefinition(subsystemBeanName, subsystemBeanDef);
        if (LOGGER.isDebugEnabled()) { LOGGER.debug("findSubsystem(): registered subsystem bean: " + subsystemBeanName); }
        return (DynastoreApplicationContextFactory)context.getBean(subsystemBeanName);
    }
    
    /**
     * Finds the content store/ContentStoreCaps proxy bean for the configured dynastore.  
     * If no such bean has yet been created then it too will be created now.
     * For example, if the
     * Dynastore subsystem was "S3v1:minio-new" and its content store
     * did not exist then it would create the
     * "dynastore.contentStore.S3v1.minio-new" bean.
     * 
     * @param context The application context.
     */
    public Object findBean(ApplicationContext context) throws IOException {
        if (LOGGER.isTraceEnabled()) { LOGGER.trace("findBean()"); }
        context = getRootContext(context);
        String contentStoreBeanName = "dynastore.contentStore." + dynastore.replace(':', '.');
        if (context.containsBean(contentStoreBeanName)) {
            return context.getBean(contentStoreBeanName); }
        // The subsystem must exist first because it is injected below as
        // sourceApplicationContextFactory.
        ApplicationContextFactory subsystem = findSubsystem(context);
        if (LOGGER.isTraceEnabled()) { LOGGER.trace("findBean(): subsystem: " + subsystem.getApplicationContext().getId()); }
        if (LOGGER.isDebugEnabled()) { LOGGER.debug("findBean(): creating content store bean: " + contentStoreBeanName); }
        BeanDefinitionRegistry registry = (BeanDefinitionRegistry)context.getAutowireCapableBeanFactory();
        BeanDefinition contentStoreBeanDef = new GenericBeanDefinition(registry.getBeanDefinition("dynastore.contentStore.prototype"));
        contentStoreBeanDef.getPropertyValues().add("sourceApplicationContextFactory", subsystem);
        contentStoreBeanDef.setScope(BeanDefinition.SCOPE_SINGLETON);
        registry.registerBeanDefinition(contentStoreBeanName, contentStoreBeanDef);
        if (LOGGER.isDebugEnabled()) { LOGGER.debug("findBean(): registered content store bean: " + contentStoreBeanName); }
        return context.getBean(contentStoreBeanName);
    }
    
    /**
     * Find the top level application context.
     * 
     * @param context The starting context.
     */
    private ApplicationContext getRootContext(ApplicationContext context) {
        if (LOGGER.isTraceEnabled()) { LOGGER.trace("getRootContext(" + context.getId() + ")"); }
        // Walks getParent() until null; a context with no parent is returned as is.
        ApplicationContext root = context, parent = context.getParent();
        while (parent != null) {
            root = parent; parent = root.getParent(); }
        if (LOGGER.isDebugEnabled()) { LOGGER.debug("getRootContext(" + context.getId() + "): root: " + root.getId()); }
        return root;
    }
}
