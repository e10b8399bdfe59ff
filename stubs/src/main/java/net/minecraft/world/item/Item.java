// Stand-in for Minecraft's Item: an item type with its default data components and item bar.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class Item {
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
    }

    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    /**
     * The bar stays hidden, with zero width and color, where Minecraft derives all three from the
     * stack's damage.
     */
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    public int getBarWidth(ItemStack stack) {
        return 0;
    }

    public int getBarColor(ItemStack stack) {
        return 0;
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
