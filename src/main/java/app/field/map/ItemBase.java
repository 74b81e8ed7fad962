package app.field.map;

/**
 * One item of a LazyMapField's list form: a map entry message.
 */
public interface ItemBase {
}
