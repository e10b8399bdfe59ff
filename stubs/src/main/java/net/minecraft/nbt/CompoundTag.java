// Stand-in for Minecraft's CompoundTag: a named map of values, here the booleans the mod keeps.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
