/*
 * Presents an ordered list of content-store bean names as a read-only List of ContentStore
 * objects. Each element is looked up in the application context by name at the moment it is read
 * (get, iteration, toArray), so nothing is cached and a bean created later is seen. contains,
 * indexOf and lastIndexOf work the other way, turning a store back into a bean name through
 * storeToBeanId and searching the names. Every mutating method throws
 * UnsupportedOperationException. The names list and the context must both be set before use;
 * afterPropertiesSet checks the names.
 */
package org.alfresco.consulting.module.dynastore;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.alfresco.repo.content.ContentStore;
import org.alfresco.repo.management.subsystems.ChildApplicationContextFactory;
import org.alfresco.util.PropertyCheck;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StoreBeanList implements ApplicationContextAware, InitializingBean, List<ContentStore> {
    private final Logger logger = LogManager.getLogger(StoreBeanList.class);

    /**
     * Order gives each store its index. Duplicates are allowed; indexOf finds the first and
     * lastIndexOf the last.
     */
    private List<String> storeBeanNames;
    /**
     * Used for every element lookup, both here and in the two inner iterator classes.
     */
    private ApplicationContext applicationContext;
    
    /**
     * Kept as passed in, not copied, so names added to that same list later show up in size, get
     * and iteration.
     */
    public void setStoreBeanNames(List<String> storeBeanNames) { this.storeBeanNames = storeBeanNames; }
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException { 
        this.applicationContext = applicationContext; }
    
    @Override
    public void afterPropertiesSet() {
        // Spring calls the context setter before this, so the context is already set when the
        // debug line reads its ID.
        validate();
        if (logger.isDebugEnabled()) {
            logger.debug("afterPropertiesSet(): context: " + this.applicationContext.getId());
        }
    }

    public void validate() {
        // Fails startup when no names list was given.
        PropertyCheck.mandatory(this, "storeBeanNames", storeBeanNames);
    }

    /**
     * This and every other mutator below throws, because elements come only from the names list.
     */
    @Override
    public boolean add(ContentStore e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(int index, ContentStore element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<? extends ContentStore> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends ContentStore> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object o) {
        // o must be a ContentStore that is also a ChildApplicationContextFactory, or the cast
        // throws ClassCastException instead of returning false.
        return this.storeBeanNames.contains(storeToBeanId((ContentStore)o));
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // Stops at the first store not found. An empty collection returns true.
        for (Object o : c) {
            if (!this.contains(o)) {
                return false; }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Two lists are equal when their bean name lists are equal; any other object is not equal.
        return o instanceof StoreBeanList && this.storeBeanNames.equals(((StoreBeanList)o).storeBeanNames);
    }

    @Override
    public ContentStore get(int index) {
        // An out-of-range index throws from the names list itself.
        String storeBeanName = this.storeBeanNames.get(index);
        try {
            return (ContentStore)applicationContext.getBean(storeBeanName);
        } catch (NoSuchBeanDefinitionException nsbde) {
            // A name with no bean in the context gives null here, while size still counts it.
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the names, matching equals, so two lists with the same names hash alike.
        return this.storeBeanNames.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        // Same conversion as contains: the store's type name and last path element make the bean
        // name searched for.
        String storeBeanName = storeToBeanId((ContentStore)o);
        return this.storeBeanNames.indexOf(storeBeanName);
    }

    @Override
    public boolean isEmpty() {
        return this.storeBeanNames.isEmpty();
    }

    @Override
    public Iterator<ContentStore> iterator() {
        if (logger.isTraceEnabled()) { logger.trace("iterator()"); }
        // Each next() resolves its bean only when called.
        return new StoreBeanIterator(this.storeBeanNames.iterator());
    }

    @Override
    public int lastIndexOf(Object o) {
        String storeBeanName = storeToBeanId((ContentStore)o);
        return this.storeBeanNames.lastIndexOf(storeBeanName);
    }

    @Override
    public ListIterator<ContentStore> listIterator() {
        if (logger.isTraceEnabled()) { logger.trace("listIterator()"); }
        return new StoreBeanListIterator(this.storeBeanNames.listIterator());
    }

    @Override
    public ListIterator<ContentStore> listIterator(int index) {
        if (logger.isTraceEnabled()) { logger.trace("listIterator(" + index + ")"); }
        // Starts at index, so a first previous() returns the store at index - 1.
        return new StoreBeanListIterator(this.storeBeanNames.listIterator(index));
    }

    @Override
    public ContentStore remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ContentStore set(int index, ContentStore element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        // Counts names without resolving any bean.
        return this.storeBeanNames.size();
    }

    @Override
    public List<ContentStore> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object[] toArray() {
        // Unlike get, a name with no bean makes getBean throw here rather than leave a null slot.
        ContentStore[] stores = new ContentStore[this.storeBeanNames.size()];
        int s = 0;
        for (String storeBeanName : this.storeBeanNames) {
            stores[s++] = (ContentStore)this.applicationContext.getBean(storeBeanName);
        }
        return stores;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // a is filled in place when it holds size() elements; a smaller one is replaced by a new
        // array of its component type.
        if (a.length < this.storeBeanNames.size()) {
            a = (T[])Array.newInstance(a.getClass().getComponentType(), this.storeBeanNames.size()); }
        int s = 0;
        for (String storeBeanName : this.storeBeanNames) {
            // A resolved bean that does not fit the array's component type raises
            // ArrayStoreException.
            a[s++] = (T)this.applicationContext.getBean(storeBeanName);
        }
        return a;
    }

    /**
     * Resolves the bean ID of a ContentStore.  This assumes that the ContentStore is a factory
     * and that the last element of its ID is the instance name.
     * 
     * @param storeProxy The content store proxy to resolve.
     * @return The Bean name of the content store.
     */
    private String storeToBeanId(ContentStore storeProxy) {
        // The store must also be a ChildApplicationContextFactory. The bean name is built from its
        // type name and the last element of its ID path.
        ChildApplicationContextFactory factory = (ChildApplicationContextFactory)storeProxy;
        String typeName = factory.getTypeName();
        List<String> instancePath = factory.getId();
        // Steps back once from the end to read the last element. Example: type "S3v1" and ID
        // [managed, S3v1, minio-new] give "dynastore.contentStore.S3v1.minio-new". An empty path
        // throws NoSuchElementException.
        String instanceId = instancePath.listIterator(instancePath.size()).previous();
        return "dynastore.contentStore." + typeName + "." + instanceId;
    }
    
    /**
     * Iterator over the names that resolves each name to a bean. It is an inner class so that it
     * can read the enclosing list's context.
     */
    private class StoreBeanIterator implements Iterator<ContentStore> {
        private final Iterator<String> i;
        
        public StoreBeanIterator(Iterator<String> i) {
            this.i = i;
            if (logger.isDebugEnabled()) {
                logger.debug("StoreBeanIterator(): context: " + applicationContext.getId());
            }
        }
        
        @Override
        public boolean hasNext() { return this.i.hasNext(); }

        @Override
        public ContentStore next() {
            if (logger.isTraceEnabled()) { logger.trace("next()"); }
            String storeBeanName = this.i.next();
            if (logger.isDebugEnabled()) { logger.debug("next(): " + storeBeanName); }
            // A missing bean makes getBean throw here.
            return (ContentStore)applicationContext.getBean(storeBeanName);
        }

        @Override
        public void remove() { throw new UnsupportedOperationException(); }
    }
    
    /**
     * Two-way counterpart of StoreBeanIterator. Index values come straight from the wrapped name
     * iterator, and previous() resolves beans the same way next() does.
     */
    private class StoreBeanListIterator implements ListIterator<ContentStore> {
        private final ListIterator<String> i;
        
        public StoreBeanListIterator(ListIterator<String> i) {
            this.i = i;
            if (logger.isDebugEnabled()) {
                logger.debug("StoreBeanListIterator(): context: " + applicationContext.getId());
            }
        }
        
        @Override
        public boolean hasNext() { return this.i.hasNext(); }

        @Override
        public ContentStore next() {
            if (logger.isTraceEnabled()) { logger.trace("next()"); }
            String storeBeanName = this.i.next();
            if (logger.isDebugEnabled()) { logger.debug("next(): " + storeBeanName); }
            return (ContentStore)applicationContext.getBean(storeBeanName);
        }

        @Override
        public void remove() { throw new UnsupportedOperationException(); }

        @Override
        public void add(ContentStore e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasPrevious() {
            return this.i.hasPrevious();
        }

        @Override
        public int nextIndex() {
            return this.i.nextIndex();
        }

        @Override
        public ContentStore previous() {
            if (logger.isTraceEnabled()) { logger.trace("previous()"); }
            String storeBeanName = this.i.previous();
            if (logger.isDebugEnabled()) { logger.debug("previous(): " + storeBeanName); }
            return (ContentStore)applicationContext.getBean(storeBeanName);

        }

        @Override
        public int previousIndex() {
            // Passed through unchanged, so it is -1 before the first element.
            return this.i.previousIndex();
        }

        @Override
        public void set(ContentStore e) {
            throw new UnsupportedOperationException();
        }
    }
}
