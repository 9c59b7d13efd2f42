/*
 * Keeps a registry of controller-class suppliers keyed by provider name and merges them into one
 * class set on request. Modules add suppliers under a provider, and a JAX-RS application later
 * asks for that provider's classes. Each supplier runs only at that later point, not at
 * registration.
 */
package com.me.ems.framework.common.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class JerseyControllerLoader {

    /**
     * Created on the first getInstance call.
     */
    private static JerseyControllerLoader instance;

    /**
     * Keyed by Provider.name(), so two providers that return the same name share one supplier set.
     * The HashSet drops a supplier instance added twice.
     */
    private final Map<String, Set<Supplier<Set<Class<?>>>>> providerSupplierMap = new HashMap<>();

    private JerseyControllerLoader() {
    }

    public static JerseyControllerLoader getInstance() {
        if (instance == null) {
            instance = new JerseyControllerLoader();
        }
        return instance;
    }

    @SafeVarargs
    public final void addControllerClasses(Provider provider, Supplier<Set<Class<?>>>... controllerSet) {
        Collections.addAll(providerSupplierMap.computeIfAbsent(provider.name(), k -> new HashSet<>()), controllerSet);
    }

    public Set<Class<?>> getAllControllersForProvider(Provider provider) {
        // An unregistered provider yields an empty set. Collecting into a set merges classes
        // returned by more than one supplier.
        return providerSupplierMap.getOrDefault(provider.name(), Collections.emptySet()).stream()
                                  .parallel() // Run the operation in parallel
                                  .map(Supplier::get)       // Transform each Supplier into its Set<Class<?>>
                                  .flatMap(Set::stream)     // Flatten the Stream<Set<Class<?>>> to a single Stream<Class<?>>
                                  .collect(Collectors.toSet());   // Collect them into a new Set
    }

    /**
     * Only name() is read, so enums other than FWProvider can act as providers.
     */
    public interface Provider {
        String name();
    }

    public enum FWProvider implements Provider {EMSAPI}
}
