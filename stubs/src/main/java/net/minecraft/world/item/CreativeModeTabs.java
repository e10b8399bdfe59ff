// Stand-in for Minecraft's CreativeModeTabs: the keys of the vanilla creative tabs.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    /**
     * Only the combat and ingredients tab keys exist in this stub, unlike Minecraft's full set.
     */
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(COMBAT, INGREDIENTS);

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(ResourceLocation.withDefaultNamespace("creative_mode_tab"), ResourceLocation.withDefaultNamespace(name));
    }
}
