/*
 * Resolves the store bean this proxy forwards to from its dynastore string, in afterPropertiesSet.
 * Only the entry before the first comma is used. Its last two colon-separated parts are trimmed,
 * normalised to TYPE:ID and written back as the dynastore. That id then goes to
 * ContentStoreBeanFactory, whose result becomes the proxy target. The dynastore must be set before
 * afterPropertiesSet runs.
 */
package org.alfresco.consulting.module.dynastore;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * A content store proxy whose target is resolved from the first entry of a dynastore expression.
 * 
 * @see ContentStore
 */
public class StoreObject extends ContentStoreProxy implements InitializingBean, ApplicationContextAware 
{
    private static final Logger LOGGER = LogManager.getLogger(StoreObject.class);
    
    private ApplicationContext applicationContext;
    private String dynastore;
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) 
    {
        this.applicationContext = applicationContext;
    }

    protected ApplicationContext getApplicationContext() 
    {
        return this.applicationContext;
    }

    public void setDynastore(String dynastore) 
    {
        this.dynastore = dynastore;
    }

    protected String getDynastore() 
    {
        return this.dynastore;
    }

    @Override
    public void afterPropertiesSet() throws IOException 
    {
        if (LOGGER.isTraceEnabled()) 
        {
            LOGGER.trace("afterPropertiesSet()");
        }
        
        String dynastores = getDynastore();
        if (dynastores.indexOf(',') >= 0)
        {
            // Example: " fs : main ,x:y" keeps " fs : main ", which becomes fs:main below.
            dynastores = dynastores.substring(0, dynastores.indexOf(','));    
        }

        String[] dynastoreParts = dynastores.split(":");
        if (dynastoreParts.length < 2)
        {
            throw new IllegalArgumentException(
                    "The following dynastore is not formatted properly: " + dynastores);
        }
        
        String storeType = StringUtils.trimToNull(dynastoreParts[dynastoreParts.length - 2]);
        String storeId = StringUtils.trimToNull(dynastoreParts[dynastoreParts.length - 1]);
        if (storeType == null)
        {
            // A blank type becomes the literal text null, so ":main" resolves as null:main; a
            // blank id is rejected instead.
            storeType = "null";
        }
        
        if (storeId == null)
        {
            throw new IllegalArgumentException(
                    "The following dynastore is not formatted properly: " + dynastores);
        }
        
        // Stores the normalised form so that getDynastore now returns exactly the id the bean is
        // looked up with.
        setDynastore(storeType + ":" + storeId);

        ContentStoreBeanFactory contentStore = new ContentStoreBeanFactory(getDynastore());
        setProxy(contentStore.findBean(getApplicationContext()));
    }
}
