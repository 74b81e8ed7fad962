/*
 * Property whose value is backed by a delegate, also invocable as a function that returns that
 * value.
 */
package app.reflect

public interface DelegatedProperty<out V> : Property<V>, () -> V {
    public val delegate: Any?
    public abstract val getter: DelegatedProperty.Getter<V>

    public interface Getter<out V> : Property.Accessor<V>, () -> V {
    }
}
