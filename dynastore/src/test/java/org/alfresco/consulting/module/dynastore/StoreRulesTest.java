/*
 * Tests DefaultContentStoreService's parent and child registry directly, and StoreBeanNameRegistry
 * on top of it, without a host.
 */
package org.alfresco.consulting.module.dynastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.alfresco.consulting.module.dynastore.impl.DefaultContentStoreService;
import org.alfresco.error.AlfrescoRuntimeException;
import org.junit.Test;

public class StoreRulesTest
{
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty registry.
     */
    private final DefaultContentStoreService service = new DefaultContentStoreService();

    @Test
    public void unregisteringAnIdRemovesItsSubtreeAndEmptiesParents()
    {
        // Builds a → b → c and a → d; a is the only root because it alone has no parent.
        service.registerStoreId("memory:a", "memory:b");
        service.registerStoreId("memory:b", "memory:c");
        service.registerStoreId("memory:a", "memory:d");
        assertEquals(Collections.singleton("memory:a"), service.findRootStoreIds());

        // Removing b also removes its child c, leaving a with d alone.
        service.unregisterStoreId("memory:b");
        assertEquals(Collections.singleton("memory:d"), service.findChildStoreIds("memory:a"));
        assertNull(service.findParentStoreId("memory:c"));
        assertTrue(service.findChildStoreIds("memory:b").isEmpty());

        // Once d goes, a has no children left and is dropped as well, so no root remains.
        service.unregisterStoreId("memory:d");
        assertTrue(service.findRootStoreIds().isEmpty());
    }

    @Test
    public void registryInNameModeRegistersShortNamesAsRoots()
    {
        service.registerStoreId("memory:a", "memory:b");
        StoreBeanNameRegistry registry = new StoreBeanNameRegistry();
        registry.setContentStoreService(service);
        // Each entry splits into a short name and a store id, x and memory:x; in this mode
        // findRootStoreIds reports only those ids, not the memory:a registered before.
        registry.setChildStoreIds("x:memory:x,y:memory:y");
        registry.afterPropertiesSet();
        assertEquals(new HashSet<String>(Arrays.asList("x", "y")), service.findStoreNames());
        assertEquals(new HashSet<String>(Arrays.asList("memory:x", "memory:y")), service.findRootStoreIds());

        // destroy removes only what the registry added, and memory:a is reported as a root again.
        registry.destroy();
        assertTrue(service.findStoreNames().isEmpty());
        assertEquals(Collections.singleton("memory:a"), service.findRootStoreIds());
    }

    @Test(expected = AlfrescoRuntimeException.class)
    public void registryRefusesAnInstancePathWithoutThreeElements()
    {
        StoreBeanNameRegistry registry = new StoreBeanNameRegistry();
        registry.setContentStoreService(service);
        registry.setChildStoreIds("memory:c");
        // An instance path of two elements is refused in afterPropertiesSet with
        // AlfrescoRuntimeException; three are required.
        registry.setInstancePath("[managed, memory]");
        registry.afterPropertiesSet();
    }
}
