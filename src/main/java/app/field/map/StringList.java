/*
 * List of String values that adds no members of its own.
 */
package app.field.map;

import java.util.List;

public interface StringList extends List<String>
{
}
