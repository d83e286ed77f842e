/*
 * Tests that both subsystem base classes refuse to start without a subsystem, throwing before
 * their extension hook runs. Once given a child context factory, they look up beans from that
 * subsystem and take the service registry from its parent context. Anonymous subclasses of each
 * base set one shared flag in afterPropertiesSetMore, so the tests can see whether startup reached
 * the hook.
 */
package org.alfresco.consulting.util.subsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.repo.content.ContentStore;
import org.alfresco.repo.management.subsystems.ChildApplicationContextFactory;
import org.junit.Test;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.extensions.webscripts.Cache;
import org.springframework.extensions.webscripts.Status;
import org.springframework.extensions.webscripts.WebScriptRequest;

import stubs.repository.MemoryServiceRegistry;

public class SubsystemBasesTest
{
    /**
     * Set by either anonymous bean's hook. JUnit creates a new test instance per test method, so
     * each test starts with it false.
     */
    private boolean hookRan = false;

    private final SubsystemDeclarativeWebScript webScript = new SubsystemDeclarativeWebScript()
    {
        @Override
        public void afterPropertiesSetMore()
        {
            hookRan = true;
        }

        @Override
        public void validateMore()
        {
        }

        @Override
        protected Map<String, Object> executeImpl(WebScriptRequest req, Status status, Cache cache)
        {
            return null;
        }
    };

    private final SubsystemBaseScopableProcessorExtension script = new SubsystemBaseScopableProcessorExtension()
    {
        @Override
        public void afterPropertiesSetMore()
        {
            hookRan = true;
        }

        @Override
        public void validateMore()
        {
        }
    };

    /**
     * fail() throws an AssertionError, which the AlfrescoRuntimeException catch does not swallow,
     * so a bean that starts successfully fails the test.
     */
    private void assertStartupStops(InitializingBean bean) throws Exception
    {
        try
        {
            bean.afterPropertiesSet();
            fail();
        }
        catch (AlfrescoRuntimeException e)
        {
            assertEquals(Constants.MSG_SUBSYSTEM_PROP_REQUIRED, e.getMessage());
        }
        // Proves the exception was thrown before the hook ran, not after it.
        assertFalse(hookRan);
    }

    @Test
    public void withoutASubsystemStartupStopsBeforeTheHook() throws Exception
    {
        assertStartupStops(webScript);
        assertStartupStops(script);
    }

    @Test
    public void beansComeFromTheSubsystem() throws Exception
    {
        GenericApplicationContext parent = new GenericApplicationContext();
        parent.registerBean("ServiceRegistry", MemoryServiceRegistry.class);
        parent.refresh();
        ChildApplicationContextFactory subsystem = new ChildApplicationContextFactory();
        subsystem.setApplicationContext(parent);
        subsystem.setCategory("ContentStore");
        subsystem.setTypeName("memory");
        // The test expects the memory store to report this path, in the list's string form, as its
        // root location.
        subsystem.setInstancePath(Arrays.asList("managed", "memory", "test"));

        webScript.setSubsystem(subsystem);
        webScript.afterPropertiesSet();
        script.setSubsystem(subsystem);
        script.afterPropertiesSet();
        assertTrue(hookRan);

        ContentStore store = (ContentStore) webScript.getBean("contentStore");
        assertEquals("[managed, memory, test]", store.getRootLocation());
        // Both beans must return the very same instance, so they resolve beans from one shared
        // subsystem context.
        assertSame(store, script.getBean("contentStore"));
        // The registry registered at the start on the parent context is expected back unchanged.
        assertSame(parent.getBean("ServiceRegistry"), script.getServiceRegistry());
    }
}
