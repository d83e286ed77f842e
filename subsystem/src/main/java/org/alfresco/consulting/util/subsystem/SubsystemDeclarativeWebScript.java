package org.alfresco.consulting.util.subsystem;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.repo.management.subsystems.ApplicationContextFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.extensions.webscripts.DeclarativeWebScript;

/**
 * Runs directly within the context of a subsystem (and its script). Useful for running some
 * config info, or doing set-up for another more user-facing script. Extend and use for example annotations to match it to
 * a webscript like this:
 * <br><code>
 * &lt;bean id=&quot;webscript.net.mycompany.tools.example.get&quot; class=&quot;org.mycompany.MyGet&quot; parent=&quot;webscript&quot;&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;-- Extra beans from the subsystem --&gt;
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;property name=&quot;subsystem&quot; ref=&quot;mySubsystemFactoryBean&quot; /&gt;
 * &nbsp;&nbsp;&lt;&#47;bean&gt;
 * </code><br>
 *
 * <p>
 * TODO: Check to see that making subsystem sub-classes appropriately works with no act-as user data (and no tenant info existing)
 * </p>
 */
public abstract class SubsystemDeclarativeWebScript extends DeclarativeWebScript implements InitializingBean
{
    /** For consistently logging. */
    private static final Logger LOGGER = LogManager.getLogger(SubsystemDeclarativeWebScript.class);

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


    /**
     * Stays false if validate or afterPropertiesSetMore throws. It is set only after both succeed.
     */
    private boolean initialized = false;

    @Override
    public final void afterPropertiesSet() throws Exception
    {
        // Validation comes before the subclass hook, so afterPropertiesSetMore can assume the
        // subsystem is set.
        validate();
        afterPropertiesSetMore();

        Logger logger = LogManager.getLogger(this.getClass());
        if (logger.isInfoEnabled())
        {
              logger.info("initialized");
        }

        // Set last, so any getBean call made from afterPropertiesSetMore still logs the warning.
        initialized = true;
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
            throw new AlfrescoRuntimeException(Constants.MSG_SUBSYSTEM_PROP_REQUIRED);
        }

        validateMore();
    }

    /** Fill in as a bean. */
    public abstract void validateMore();


    /** Provide a warning. */
    public Object getBean(String beanId)
    {
        // This only warns; the lookup still goes ahead. If the subsystem was never injected, the
        // lookup below throws NullPointerException right after the warning.
        if (!initialized)
        {
            LOGGER.warn("There are known problems with using the subsystem before this bean is even completely initialized!");
        }

        return subsystem.getApplicationContext().getBean(beanId);
    }
}
