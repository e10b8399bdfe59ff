// Stand-in for Minecraft's DataComponents: the vanilla item data the mod's game tests set.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder().build();
    public static final DataComponentType<Integer> DAMAGE = DataComponentType.<Integer>builder().build();

    private DataComponents() {
    }
}
