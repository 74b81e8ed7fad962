/*
 * Captures a full generic type at runtime and stores its canonical form, raw class and hash, using
 * Gson's internal type helpers. The no-argument constructor reads the type argument from a
 * subclass, and the other constructor wraps a given Type.
 */
package typeref;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {
    public final Type type;
    public final Class<? super T> rawType;
    public final int cachedHash;

    /**
     * Must be called through a subclass such as new TypeToken<List<String>>() {}. A subclass
     * without a type argument has a plain Class as its superclass and throws.
     */
    public TypeToken() {
        Type t = this.getClass().getGenericSuperclass();
        if (t instanceof Class<?>) {
            throw new RuntimeException("Missing type parameter.");
        }

        Type[] typeArguments = ((ParameterizedType) t).getActualTypeArguments();
        this.type = $Gson$Types.canonicalize(typeArguments[0]);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        // The hash is computed once because the type cannot change. equals compares canonical
        // types, so tokens built by either constructor for the same type are equal.
        this.cachedHash = this.type.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }

    public TypeToken(Type type) {
        Objects.requireNonNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }
}
