package app.service;

/**
 * Common base of the typed holders of system service interfaces (activity, notification,
 * package manager, window session). The holders add no members and nothing reads one yet.
 */
public class SystemServiceHolder<T> {
}
