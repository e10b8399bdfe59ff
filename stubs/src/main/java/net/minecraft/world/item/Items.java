// Stand-in for Minecraft's Items: the vanilla items the mod's recipes name, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item REDSTONE = register("redstone");

    private Items() {
    }

    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
