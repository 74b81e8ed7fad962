package core;

import com.oplus.epona.LocalComponent;

import java.util.concurrent.ConcurrentHashMap;

import routes.StaticProvider;

/**
 * The components this process serves, by name: those registered at run time and the static
 * providers.
 */
public final class ComponentRegistry {
    public final ConcurrentHashMap<String, LocalComponent> dynamicComponents = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, StaticProvider> staticProviders = new ConcurrentHashMap<>();
}
