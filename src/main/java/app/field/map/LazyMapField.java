/*
 * Holds a map field's entries in one of two forms, a GuardedMap or a list of KeyValuePair items,
 * and state records whether the map, the list or both are current. getMap and getList convert
 * lazily on first need, using double-checked locking on this object, and return unmodifiable
 * views. makeMutableMap makes the map the sole form and drops the list. Writes through the
 * GuardedMap, its views and their iterators first call checkMutable on the owning field. Equality
 * and hash codes compare map contents.
 */
package app.field.map;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Map field that keeps its entries either as a map or as a list of items and converts between them lazily.
 */
public final class LazyMapField<K, V> implements MapOwner
{
    /**
     * Marker type with no methods, implemented by ValueHolder below.
     */
    public interface ValueHolderApi<K,V>{}

    public static final class ValueHolder<K, V> implements ValueHolderApi<K, V>
    {
        /**
         * buildMapFromList requires the field's owner to be a ValueHolder and casts it once per
         * item.
         */
        public final KeyValuePair<K, V> value;

        public ValueHolder(final KeyValuePair<K, V> value)
        {
            this.value = value;
        }
    }

    public final ValueHolderApi<K, V> owner;
    /**
     * Volatile so the unlocked first check in getList and getMap sees state written under the lock
     * by another thread.
     */
    public volatile int state;
    /**
     * Raw list of KeyValuePair items; null whenever only the map form exists.
     */
    public ArrayList list;
    public GuardedMap<K, V> map;
    /**
     * Read by checkMutable before each guarded write; the constructor sets it to true.
     */
    public volatile boolean mutable;

    /**
     * Starts in the map form: the given map is wrapped in a GuardedMap owned by this field and the
     * list is null, while status is stored as given and compared against the STATE constants.
     */
    public LazyMapField(ValueHolderApi owner, int status, Map<K, V> map)
    {
        this.owner = owner;
        this.mutable = true;
        this.state = status;
        this.map = new GuardedMap<K, V>(this, map);
        this.list = null;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (!(o instanceof LazyMapField))
        {
            return false;
        }
        LazyMapField<K, V> other = (LazyMapField<K, V>) o;
        // Compares through getMap, which may convert a list-form field first, so a list-form field
        // and a map-form field holding the same entries are equal.
        return MapUtil.equals(getMap(), other.getMap());
    }

    public int hashCode()
    {
        // Hashes the same map that equals compares, so equal fields get equal hashes.
        return MapUtil.calculateHashCodeForMap(getMap());
    }

    /**
     * Returns the entries as an unmodifiable list.
     */
    public List<ItemBase> getList()
    {
        // Convert the Map to an immutable list, under a lock.
        if (STATE_MAP == state)
        {
            synchronized (this)
            {
                // Rechecked under the lock because another thread may have converted while this
                // one waited, so the list is built once.
                if (STATE_MAP == state)
                {
                    list = (ArrayList) buildListFromMap(map);
                    // The map is kept, so a later getMap returns it without a rebuild.
                    state = STATE_BOTH;
                }
            }
        }
        return Collections.unmodifiableList(list);
    }

    // Returns an unmodifiable Map<K, V>.
    public Map<K, V> getMap()
    {
        // Convert the List to an immutable map, under a lock.
        if (STATE_LIST == state)
        {
            synchronized (this)
            {
                if (STATE_LIST == state)
                {
                    // Replaces the map field with a new GuardedMap built from the list.
                    map = buildMapFromList(list);
                    state = STATE_BOTH;
                }
            }
        }
        return Collections.unmodifiableMap(map);
    }

    // Only returns a mutable Map<K, V>.
    public Map<K, V> makeMutableMap()
    {
        // Unlike getList and getMap, the Map returned here needn't be created
        // with locks.
        if (STATE_MAP != state)
        {
            // From STATE_BOTH the existing map is kept as is; only the list form needs rebuilding.
            if (STATE_LIST == state)
            {
                map = buildMapFromList(list);
            }
            // The list is dropped because the caller may now change the map, which would make the
            // list stale; the next getList rebuilds it.
            list = null;
            state = STATE_MAP;
        }
        // Returns the GuardedMap itself, so writes still pass checkMutable.
        return map;
    }

    public void checkMutable()
    {
        // Once mutable is false, guarded writes throw UnsupportedOperationException.
        if (!mutable)
        {
            throw new UnsupportedOperationException();
        }
    }

    public GuardedMap<K,V> buildMapFromList(final List<ItemBase> list)
    {
        // Use a LinkedHashMap to preserve the ordering of the items.
        Map<K, V> delegate = new LinkedHashMap<K, V>();
        for (ItemBase item : list)
        {
            Objects.requireNonNull((ValueHolder<K, V>) owner);
            // Each item must be a KeyValuePair or the cast throws; a repeated key keeps its first
            // position but takes the last value, so items (a,1), (b,2), (a,3) give {a=3, b=2}.
            KeyValuePair pair = (KeyValuePair) item;
            K k = (K) pair.key;
            V v = (V) pair.value;
            delegate.put(k, v);
        }
        // Owned by this field, so writes to the new map keep the mutability check.
        return new GuardedMap<K, V>(this, delegate);
    }

    public List<ItemBase> buildListFromMap(final GuardedMap<K, V> map)
    {
        List<ItemBase> list = new ArrayList<ItemBase>();
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        // An empty map gives an empty list.
        if (!iterator.hasNext())
        {
            return list;
        }
        Map.Entry<K, V> entry = iterator.next();
        entry.getKey();
        entry.getValue();
        // A non-empty map cannot be turned into list items; this always fails.
        Objects.requireNonNull(((ValueHolder<K, V>) owner).value);
        throw null;
    }


    /**
     * Transitions: getList moves 1 to 3, getMap moves 2 to 3, and makeMutableMap moves 2 or 3 to
     * 1.
     */
    private static final int STATE_LIST = 2; // list is authoritative, map is optional
    private static final int STATE_MAP = 1; // map is authoritative, list is optional
    private static final int STATE_BOTH = 3; // map and list are in-sync


    /**
     * Map wrapper whose reads go straight to the delegate, while its writes first cast owner to
     * LazyMapField and call checkMutable, so owner must be a LazyMapField.
     */
    public static final class GuardedMap<K, V> implements Map<K, V>
    {
        public final MapOwner owner;
        public final Map<K, V> delegate;

        public GuardedMap(final MapOwner owner, final Map<K, V> delegate)
        {
            this.owner = owner;
            this.delegate = delegate;
        }

        public void clear()
        {
            ((LazyMapField<?, ?>) owner).checkMutable();
            delegate.clear();
        }

        public boolean containsKey(final Object key)
        {
            return delegate.containsKey(key);
        }

        public boolean containsValue(final Object value)
        {
            return delegate.containsValue(value);
        }

        public Set<Entry<K, V>> entrySet()
        {
            // Wrapped so that removals through the entry view and its iterators are checked too.
            return new GuardedSet<Entry<K, V>>(owner, delegate.entrySet());
        }

        public boolean equals(final Object o)
        {
            // Delegates, so a GuardedMap equals any map holding the same entries.
            return delegate.equals(o);
        }

        public V get(final Object key)
        {
            return delegate.get(key);
        }

        public int hashCode()
        {
            return delegate.hashCode();
        }

        public boolean isEmpty()
        {
            return delegate.isEmpty();
        }

        public Set<K> keySet()
        {
            return new GuardedSet<K>(owner, delegate.keySet());
        }

        public V put(final K key, final V value)
        {
            ((LazyMapField<?, ?>) owner).checkMutable();
            Charset charset = TextEncoding.CHARSET;
            // Null keys and values are rejected with NullPointerException after the mutability
            // check and before any write.
            Objects.requireNonNull(key);
            Objects.requireNonNull(value);
            return delegate.put(key, value);
        }

        public void putAll(final Map<? extends K, ? extends V> t)
        {
            ((LazyMapField<?, ?>) owner).checkMutable();
            // Every pair is checked before delegate.putAll runs, so one null key or value throws
            // with the map left unchanged.
            for (K key : t.keySet())
            {
                Charset charset = TextEncoding.CHARSET;
                Objects.requireNonNull(key);
                Objects.requireNonNull(t.get(key));
            }
            delegate.putAll(t);
        }

        public V remove(final Object key)
        {
            ((LazyMapField<?, ?>) owner).checkMutable();
            return delegate.remove(key);
        }

        public int size()
        {
            return delegate.size();
        }

        public String toString()
        {
            return delegate.toString();
        }

        public Collection<V> values()
        {
            return new GuardedCollection<V>(owner, delegate.values());
        }

        public static final class GuardedCollection<E> implements Collection<E>
        {
            public final MapOwner owner;
            public final Collection<E> delegate;

            public GuardedCollection(final MapOwner owner, final Collection<E> delegate)
            {
                this.owner = owner;
                this.delegate = delegate;
            }

            public boolean add(final E object)
            {
                // Adding to a values view is refused whatever the mutable flag, as java.util map
                // value views also refuse it.
                throw new UnsupportedOperationException();
            }

            public boolean addAll(final Collection<? extends E> collection)
            {
                throw new UnsupportedOperationException();
            }

            public void clear()
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                delegate.clear();
            }

            public boolean contains(final Object object)
            {
                return delegate.contains(object);
            }

            public boolean containsAll(final Collection<?> collection)
            {
                return delegate.containsAll(collection);
            }

            public boolean equals(final Object object)
            {
                return delegate.equals(object);
            }

            public int hashCode()
            {
                return delegate.hashCode();
            }

            public boolean isEmpty()
            {
                return delegate.isEmpty();
            }

            public Iterator<E> iterator()
            {
                // Wrapped so that Iterator.remove on the values is checked as well.
                return new GuardedIterator<E>(owner, delegate.iterator());
            }

            public boolean remove(final Object object)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.remove(object);
            }

            public boolean removeAll(final Collection<?> collection)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.removeAll(collection);
            }

            public boolean retainAll(final Collection<?> collection)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.retainAll(collection);
            }

            public int size()
            {
                return delegate.size();
            }

            public Object[] toArray()
            {
                return delegate.toArray();
            }

            public <T> T[] toArray(final T[] array)
            {
                return delegate.toArray(array);
            }

            public String toString()
            {
                return delegate.toString();
            }
        }

        /**
         * Passes iteration through unchanged; only remove is checked against the owner's mutable
         * flag.
         */
        public static final class GuardedIterator<E> implements Iterator<E>
        {
            public final MapOwner owner;
            public final Iterator<E> delegate;

            public GuardedIterator(final MapOwner owner, final Iterator<E> delegate)
            {
                this.owner = owner;
                this.delegate = delegate;
            }

            public boolean equals(final Object object)
            {
                return delegate.equals(object);
            }

            public int hashCode()
            {
                return delegate.hashCode();
            }

            public boolean hasNext()
            {
                return delegate.hasNext();
            }

            public E next()
            {
                return delegate.next();
            }

            public void remove()
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                delegate.remove();
            }

            public String toString()
            {
                return delegate.toString();
            }
        }

        /**
         * Used for the key and entry views: mutating calls check mutability and then leave it to
         * the delegate set whether the operation is supported.
         */
        public static final class GuardedSet<E> implements Set<E>
        {
            public final MapOwner owner;
            public final Set<E> delegate;

            public GuardedSet(final MapOwner owner, final Set<E> delegate)
            {
                this.owner = owner;
                this.delegate = delegate;
            }

            public boolean add(final E object)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.add(object);
            }

            public boolean addAll(final Collection<? extends E> collection)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.addAll(collection);
            }

            public void clear()
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                delegate.clear();
            }

            public boolean contains(final Object object)
            {
                return delegate.contains(object);
            }

            public boolean containsAll(final Collection<?> collection)
            {
                return delegate.containsAll(collection);
            }

            public boolean equals(final Object object)
            {
                return delegate.equals(object);
            }

            public int hashCode()
            {
                return delegate.hashCode();
            }

            public boolean isEmpty()
            {
                return delegate.isEmpty();
            }

            public Iterator<E> iterator()
            {
                // Iterators are wrapped so that their remove is checked as well.
                return new GuardedIterator<E>(owner, delegate.iterator());
            }

            public boolean remove(final Object object)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.remove(object);
            }

            public boolean removeAll(final Collection<?> collection)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.removeAll(collection);
            }

            public boolean retainAll(final Collection<?> collection)
            {
                ((LazyMapField<?, ?>) owner).checkMutable();
                return delegate.retainAll(collection);
            }

            public int size()
            {
                return delegate.size();
            }

            public Object[] toArray()
            {
                return delegate.toArray();
            }

            public <T> T[] toArray(final T[] array)
            {
                return delegate.toArray(array);
            }

            public String toString()
            {
                return delegate.toString();
            }
        }
    }
}
