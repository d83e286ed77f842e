/*
 * Builds a read-only list of store beans named by a comma-separated dynastores string, once Spring
 * has set its properties and application context, and serves that list through the java.util.List
 * interface. afterPropertiesSet checks the settings and skips the first discard entries. It then
 * reduces each remaining entry to its last two colon-separated parts and resolves them to a bean
 * through ContentStoreBeanFactory. Every List query delegates to the stores list, and every
 * mutator throws UnsupportedOperationException. The stores list is null until afterPropertiesSet
 * runs, so the List methods need it to have run first.
 */
package org.alfresco.consulting.module.dynastore;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.alfresco.util.PropertyCheck;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This bean lists the {@code ContentStore} implementations that have been explicitly
 * configured within Alfresco.
 * 
 * @see ContentStore
 */
public class StoreList
    implements InitializingBean, ApplicationContextAware, List<Object>
{
    private static final Logger LOGGER = LogManager.getLogger(StoreList.class);

    /**
     * Supplied by Spring and passed to ContentStoreBeanFactory.findBean to look up each store
     * bean.
     */
    private ApplicationContext context;
    private String id;
    /**
     * Comma-separated entries, each of at least two colon-separated parts whose last two name a
     * store, for example a:fs:main.
     */
    private String dynastores;
    /**
     * Number of leading entries afterPropertiesSet skips; validate turns a negative value into 0.
     */
    private int discard = 0;
    /**
     * Resolved beans in entry order; null until afterPropertiesSet has run.
     */
    private List<Object> stores;

    @Override
    public void setApplicationContext(ApplicationContext context)
    {
        this.context = context;
    }

    public ApplicationContext getApplicationContext()
    {
        return this.context;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    protected String getId()
    {
        return this.id;
    }

    public void setDynastores(String dynastores)
    {
        this.dynastores = dynastores;
    }

    public String getDynastores()
    {
        return this.dynastores;
    }

    public void setDiscard(int discard)
    {
        this.discard = discard;
    }

    protected int getDiscard()
    {
        return this.discard;
    }

    @Override
    public void afterPropertiesSet() throws ParseException, IOException
    {
        if (LOGGER.isTraceEnabled())
        {
            LOGGER.trace("afterPropertiesSet()");
        }

        validate();

        // Example: dynastores "a:fs:main,b:fs:archive" with discard 1 skips the first entry and
        // resolves only fs:archive; a discard at or above the entry count leaves the list empty.
        String[] dynastores = getDynastores().split(",");
        stores = new LinkedList<Object>();
        for (int d = getDiscard(); d < dynastores.length; d++)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("afterPropertiesSet(): dynastore: " + dynastores[d]);
            }

            // An entry such as "fs" or "fs:" splits into one part, since split drops trailing
            // empty strings, and is rejected below; "a:fs:main" keeps only fs:main.
            String[] dynastore = dynastores[d].split(":");
            if (dynastore.length < 2)
            {
                throw new IllegalArgumentException(
                    "The following dynastore is not formatted properly: " + dynastores[d]);
            }

            ContentStoreBeanFactory store = new ContentStoreBeanFactory(
                dynastore[dynastore.length - 2] + ":" + dynastore[dynastore.length - 1]);
            // Whatever findBean returns is added as it is, so the list order follows the entry
            // order.
            stores.add(store.findBean(getApplicationContext()));
        }
    }

    /**
     * Fails through PropertyCheck when dynastores is unset, before afterPropertiesSet would try to
     * split it.
     */
    public void validate()
    {
        PropertyCheck.mandatory(this, "dynastores", dynastores);

        if (discard < 0)
        {
            discard = 0;
        }
    }

    public List<Object> getStores()
    {
        return this.stores;
    }

    //
    // Methods from java.util.List<Object>
    //

    @Override
    public void add(int index, Object element)
    {
        // The list is fixed by afterPropertiesSet; this and every other mutator throw so that
        // callers cannot change it.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object e)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends Object> c)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends Object> c)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object o)
    {
        return stores.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        return stores.containsAll(c);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Delegating equals and hashCode makes this object compare and hash like its stores list.
        return stores.equals(obj);
    }

    @Override
    public Object get(int index)
    {
        return stores.get(index);
    }

    @Override
    public int hashCode()
    {
        return stores.hashCode();
    }

    @Override
    public int indexOf(Object o)
    {
        return stores.indexOf(o);
    }

    @Override
    public boolean isEmpty()
    {
        return stores.isEmpty();
    }

    @Override
    public Iterator<Object> iterator()
    {
        return stores.iterator();
    }

    @Override
    public int lastIndexOf(Object o)
    {
        return stores.lastIndexOf(o);
    }

    @Override
    public ListIterator<Object> listIterator()
    {
        return stores.listIterator();
    }

    @Override
    public ListIterator<Object> listIterator(int index)
    {
        return stores.listIterator(index);
    }

    @Override
    public Object remove(int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object set(int index, Object element)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size()
    {
        return stores.size();
    }

    @Override
    public List<Object> subList(int fromIndex, int toIndex)
    {
        // Wrapped so that the view cannot be used to change the stores.
        return Collections.unmodifiableList(stores.subList(fromIndex, toIndex));
    }

    @Override
    public Object[] toArray()
    {
        return stores.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        return stores.toArray(a);
    }
}
