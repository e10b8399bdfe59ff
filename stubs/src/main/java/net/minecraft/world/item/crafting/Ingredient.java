// Stand-in for Minecraft's Ingredient: the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    /** An {"item": id} object or an array of them. */
    public static final Codec<Ingredient> CODEC = json -> {
        List<Item> items = new ArrayList<>();
        for (JsonElement entry : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            ResourceLocation id = ResourceLocation.parse(entry.getAsJsonObject().get("item").getAsString());
            if (!BuiltInRegistries.ITEM.containsKey(id)) {
                throw new IllegalArgumentException("Unknown item " + id);
            }
            items.add(BuiltInRegistries.ITEM.get(id));
        }
        return new Ingredient(items);
    };
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Whether the stack fits the slot: an empty ingredient takes only an empty stack. */
    public boolean test(ItemStack stack) {
        return items.isEmpty() ? stack.isEmpty() : items.stream().anyMatch(stack::is);
    }
}
