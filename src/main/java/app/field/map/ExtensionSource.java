package app.field.map;

/**
 * The registry a FieldSchema looks extensions up in while parsing.
 */
public interface ExtensionSource {
}
