package app.field.map;

/**
 * The message type whose extensions a FieldSchema handles.
 */
public interface MessageInfo {
}
