/*
 * load builds each class once through its no-argument constructor and keeps the instance in a
 * static map. Every later call in the process then gets the same object.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the host's implementation of a module by class name, so the VPN side (its own process)
 * needs no compile-time link to the SDK. One instance per module and process.
 */
public final class ModuleLoader {
    /** The SDK's implementation of Logger2: key names, resources and state the service reads. */
    public static final String SERVICE_MODULE = "com.renvatec.dravotia.bean.ModuleServiceImpl";

    static final Map<String, Object> modules = new HashMap<>();

    private ModuleLoader() {
    }

    /**
     * Returns null when the class is not in the app or cannot be made.
     */
    public static synchronized Object load(String module) {
        // Runs under the class lock, so two calls through load can't build one module twice. A
        // failed load stores nothing and is tried again on the next call, and a failing static
        // initializer is caught as a LinkageError.
        Object instance = modules.get(module);
        if (instance == null) {
            try {
                instance = Class.forName(module).getDeclaredConstructor().newInstance();
                modules.put(module, instance);
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return instance;
    }
}
