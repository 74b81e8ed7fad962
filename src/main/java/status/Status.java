package status;

/**
 * A status observer that StatusFactory builds: register starts observing, unregister stops it.
 * Both are safe to repeat.
 */
public interface Status {
    void register();

    void unregister();
}
