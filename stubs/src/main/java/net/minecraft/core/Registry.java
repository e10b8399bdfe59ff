// Stand-in for Minecraft's Registry: entries by id, in registration order, with an optional default for unknown ids.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        }
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The entry under the id, or the default entry (null without one). */
    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public ResourceLocation getKey(T value) {
        // An unregistered value gives null even when a default id is set, unlike Minecraft's
        // defaulted registry, which gives the default id.
        return ids.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }
}
