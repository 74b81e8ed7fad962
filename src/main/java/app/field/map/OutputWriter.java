package app.field.map;

/**
 * Where a FieldSchema serialises extensions to.
 */
public interface OutputWriter {
}
