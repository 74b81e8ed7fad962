package lottie;

/**
 * A reusable (first, second) key, set before each lookup so that no pair is made per lookup.
 */
public final class MutablePair<T> {
    public T first;
    public T second;

    public void set(T first, T second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MutablePair)) {
            return false;
        }
        MutablePair<?> other = (MutablePair<?>) o;
        return java.util.Objects.equals(first, other.first) && java.util.Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(first) * 31 + java.util.Objects.hashCode(second);
    }
}
