// Stand-in for NeoForge's ModList: which mods are loaded.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /**
     * NeoForge's ModList has no such method.
     */
    public void add(String modId) {
        loaded.add(modId);
    }
}
