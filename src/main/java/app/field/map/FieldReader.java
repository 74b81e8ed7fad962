package app.field.map;

/**
 * Where a FieldSchema reads extension fields from.
 */
public interface FieldReader {
}
