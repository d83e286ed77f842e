package org.alfresco.consulting.util.subsystem;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.repo.jscript.BaseScopableProcessorExtension;
import org.alfresco.repo.management.subsystems.ApplicationContextFactory;
import org.alfresco.service.ServiceRegistry;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * Runs within the context of a script. Gets data from a given subsystem. Remember, the script is being run
 * potentially within the context of a human user with restricted privileges...
 * Extend and use for example annotations to match it to a webscript like this:
 * <br><code>
 * &lt;bean id=&quot;webscript.net.mycompany.tools.example.get&quot; class=&quot;org.mycompany.MyScopable&quot;
 * &nbsp;&nbsp;&nbsp;&nbsp;parent=&quot;script&quot;&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;property name=&quot;multiTenant&quot; value=&quot;false&quot; /&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;-- ensure that the right application context isn't null --&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;property name=&quot;subsystem&quot; ref=&quot;mySubsystemFactoryBean&quot; /&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;-- so the scripts can run in context --&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;property name=&quot;scripts&quot;&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;list&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;value&gt;classpath:alfresco/module/mytools/webscripts/org/tempuri/examples/example.get.js&lt;/value&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;value&gt;jar:*\/alfresco/module/{artifactId}/webscripts/{domain}/{webscript}.get.js&lt;/value&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;value&gt;jar:*\/alfresco/module/{artifactId}/webscripts/{domain}/{webscript}-{httpMethod}.js&lt;/value&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;value&gt;jar:*\/alfresco/module/{artifactId}/webscripts/{domain}/{webscript}-{tier}.get.js&lt;/value&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;&#47;list&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;&#47;property&gt;
 * &nbsp;&nbsp;&lt;&#47;bean&gt;
 * &nbsp;&nbsp;&lt;bean id=&quot;webscript.net.mycompany.tools.example.get&quot; class=&quot;org.mycompany.MyDescription&quot;
 *&nbsp;&nbsp;&nbsp;&nbsp;parent=&quot;webscript&quot;&gt;
 * &nbsp;&nbsp;&lt;&#47;bean&gt;
 * </code><br>
 *
 */
public abstract class SubsystemBaseScopableProcessorExtension extends BaseScopableProcessorExtension implements InitializingBean
{
    /** The application run-time context to get beans from. */
    private ApplicationContextFactory subsystem;

    /** Allow injection of the subsystem version of the context. */
    public void setSubsystem(ApplicationContextFactory subsystem)
    {
        this.subsystem = subsystem;
    }

    /** Disallow hooking. */
    protected ApplicationContextFactory getSubsystem()
    {
        return subsystem;
    }

    @Override
    public final void afterPropertiesSet() throws Exception
    {
        // Validation runs before the subclass hook. A missing subsystem therefore stops startup
        // before any subclass setup runs, and the hook can assume the subsystem is set.
        validate();
        afterPropertiesSetMore();

        // The logger is taken for the runtime class, so the message is attributed to the concrete
        // subclass rather than this base.
        Logger logger = LogManager.getLogger(this.getClass());
        if (logger.isInfoEnabled())
        {
              logger.info("initialized");
        }
    }

    /** Fill in as a bean. */
    abstract public void afterPropertiesSetMore() throws Exception;

    /**
     * Did they configure it correctly.
     */
    public final void validate()
    {
        if (subsystem == null)
        {
            // Thrown with a message code rather than text. This stops bean creation when the
            // subsystem property was never injected.
            throw new AlfrescoRuntimeException(Constants.MSG_SUBSYSTEM_PROP_REQUIRED);
        }

        // Reached only once the subsystem is known to be non-null, so subclass checks may use it.
        validateMore();
    }

    /** Fill in as a bean. */
    public abstract void validateMore();

    /**
     * By default, subclasses can get beans from the subsystem as configured
     * to set up extra beans like DAO, other searches, etc.
     */
    public Object getBean(String beanId)
    {
        // The context is asked of the factory on every call rather than held. Nothing here
        // rechecks the subsystem, so calling before it is injected gives a NullPointerException.
        return subsystem.getApplicationContext().getBean(beanId);
    }

    /** For all the system tools, it makes sense to get service registry this way. */
    public ServiceRegistry getServiceRegistry()
    {
        // Needs a bean with id "ServiceRegistry" in the subsystem context. A bean of another type
        // under that id fails the cast with ClassCastException.
        return (ServiceRegistry) getBean("ServiceRegistry");
    }
}
