/*
 * A process-wide registry that maps each service class to a single instance, built by reflection
 * on its first request.
 */
package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one lazily created instance of each service class.
 */
public class ServiceManager {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Each class needs a no-argument constructor. The whole lookup is synchronized, so two threads
     * never create two instances. A failed construction throws IllegalStateException and caches
     * nothing, so a later call tries again.
     */
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }
}
