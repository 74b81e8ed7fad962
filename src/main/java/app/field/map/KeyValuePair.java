package app.field.map;

/**
 * A map entry message of a LazyMapField's list form.
 */
public final class KeyValuePair<K, V> implements ItemBase {
    public final K key;
    public final V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
