package apkinfo;

/**
 * A single-method interface, so a lambda can implement it.
 */
@FunctionalInterface
public interface Supplier<T> {
    /**
     * Returns the result of this supplier
     *
     * @return the result of this supplier
     */
    T get();
}
