package app.field.map;

/**
 * The owner of a guarded map view: the LazyMapField whose mutability its writes check.
 */
public interface MapOwner {
}
