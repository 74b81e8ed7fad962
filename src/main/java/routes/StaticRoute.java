package routes;

/**
 * One route of a StaticProvider.
 */
public final class StaticRoute {
}
