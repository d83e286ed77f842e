// Stand-in for the web script runtime's API: only what this project calls.
package org.springframework.extensions.surf.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Bootstraps when its own context is refreshed and shuts down when its own context closes. The
 * events of other contexts, such as a child context's refresh, are ignored.
 */
public abstract class AbstractLifecycleBean implements ApplicationListener<ApplicationEvent>, ApplicationContextAware
{
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        this.applicationContext = applicationContext;
    }

    public ApplicationContext getApplicationContext()
    {
        return applicationContext;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event)
    {
        if (event instanceof ContextRefreshedEvent && event.getSource() == applicationContext)
        {
            onBootstrap(event);
        }
        else if (event instanceof ContextClosedEvent && event.getSource() == applicationContext)
        {
            onShutdown(event);
        }
    }

    protected abstract void onBootstrap(ApplicationEvent event);

    protected abstract void onShutdown(ApplicationEvent event);
}
