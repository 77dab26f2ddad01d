package collect;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to collections of values, backed by another map.
 */
public abstract class AbstractMultiMap <K, V, C extends Collection<V>> implements Map<K, C> {
    /**
     * Every synchronized method locks this object, not the backing map; collections and views it
     * returns are the backing map's own, so using them later happens outside that lock.
     */
    protected Map<K, C> backingMap;

    protected AbstractMultiMap(Map<K, C> backingMap) {
        this.backingMap = backingMap;
    }

    /**
     * delegate to backing map
     */
    @Override
    public synchronized C get(Object key) {
        return backingMap.get(key);
    }
    @Override
    public synchronized void clear() {
        backingMap.clear();
    }
    @Override
    public synchronized boolean containsKey(Object key) {
        return backingMap.containsKey(key);
    }
    @Override
    public synchronized boolean containsValue(Object value) {
        return backingMap.containsValue(value);
    }
    @Override
    public synchronized C put(K key, C value) {
        return backingMap.put(key, value);
    }
    @Override
    public synchronized Set<Entry<K, C>> entrySet() {
        return backingMap.entrySet();
    }
    @Override
    public synchronized boolean equals(Object that) {
        return backingMap.equals(that);
    }

    /**
     * Adds {@code value} to the collection of {@code key}, creating the collection if needed.
     *
     * @return the size of that collection afterwards
     */
    public synchronized int addValue(K key, V value) {
        // The get and the put run under one lock, so two callers of this method adding to a new
        // key share a single collection created once.
        C collection = backingMap.get(key);
        if (null == collection) {
            collection = createCollection();
            backingMap.put(key, collection);
        }
        collection.add(value);
        // The size counts this key's values only; if C is a Set, adding a duplicate leaves it
        // unchanged.
        return collection.size();
    }

    @Override
    public synchronized C remove(Object key) {
        return backingMap.remove(key);
    }

    /**
     * delegate to backing map
     */
    @Override
    public synchronized int hashCode() {
        return backingMap.hashCode();
    }

    @Override
    public synchronized boolean isEmpty() {
        return backingMap.isEmpty();
    }

    @Override
    public synchronized Set<K> keySet() {
        return backingMap.keySet();
    }

    @Override
    public synchronized void putAll(Map<? extends K, ? extends C> m) {
        backingMap.putAll(m);
    }

    @Override
    public synchronized int size() {
        return backingMap.size();
    }

    @Override
    public synchronized Collection<C> values() {
        return backingMap.values();
    }

    /**
     * Creates the collection that holds the values of a newly added key.
     */
    protected abstract C createCollection();
}
