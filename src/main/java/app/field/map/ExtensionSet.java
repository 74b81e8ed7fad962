package app.field.map;

/**
 * The extension fields of a message, keyed by their descriptors.
 */
public final class ExtensionSet<T extends ExtensionSet.ExtensionDescriptor<T>> {
    /** Describes one extension field; descriptors order by field number. */
    public interface ExtensionDescriptor<T extends ExtensionDescriptor<T>> extends Comparable<T> {
        int getNumber();
    }
}
