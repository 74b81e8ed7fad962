package routes;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider registered ahead of time, holding its routes by action name.
 */
public final class StaticProvider {
    // PrinodorProvider.dump reads this map by its field name "a".
    private final Map<String, StaticRoute> a = new HashMap<>();
}
