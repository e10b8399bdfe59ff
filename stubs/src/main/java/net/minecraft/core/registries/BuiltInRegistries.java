// Stand-in for Minecraft's BuiltInRegistries: the live registries, found by key when a registry event fires.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class BuiltInRegistries {
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(Registries.RECIPE_SERIALIZER, null);
    /** In the order the game fires their registry events: data components before items. */
    public static final List<Registry<?>> ALL = List.of(DATA_COMPONENT_TYPE, ITEM, SOUND_EVENT, RECIPE_SERIALIZER);

    private BuiltInRegistries() {
    }

    /**
     * Minecraft's BuiltInRegistries has no lookup by key; here ALL is scanned, and a key matches
     * only when it is the very object the registry was made with.
     */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.stream().filter(registry -> registry.key() == key).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown registry " + key));
    }
}
