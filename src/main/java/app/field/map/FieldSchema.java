/*
 * Abstract contract, generic over a descriptor type bound to ExtensionSet.ExtensionDescriptor, for
 * work on a message's extension data. It covers fetching ExtensionSet objects in plain and mutable
 * form, sizing and writing single entries, reading and parsing fields by number, and clearing and
 * cloning extension data.
 */
package app.field.map;

import java.io.IOException;
import java.util.Map;

public abstract class FieldSchema<T extends ExtensionSet.ExtensionDescriptor<T>>
{
    public abstract ExtensionSet<T> getExtensions(final Object message);

    public abstract ExtensionSet<T> getMutableExtensions(final Object message);

    public abstract int entrySize(final Map.Entry<?, ?> extension);

    /**
     * Declared to throw IOException, which callers writing through an OutputWriter must handle.
     */
    public abstract void serializeExtension(final OutputWriter writer, final Map.Entry<?, ?> extension)
        throws IOException;

    public abstract void markImmutable(final Object message);

    public abstract Object readField(final FieldReader reader, final MessageInfo extensionContainer,
        int number);

    public abstract boolean hasExtensions(final MessageInfo m);

    public abstract void clearExtensions(final Object unknownFieldData);

    public abstract Object cloneExtensions(Object extensions);

    public abstract void parseExtension(ExtensionSource source,
                                Object unknownFieldData,
                                FieldReader position, 
                                ExtensionSet<T> extensions);
}
