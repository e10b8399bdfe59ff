// Stand-in for Minecraft's RecipeManager: the data packs' recipes, read through their serializers'
// codecs, and the lookup of the recipes that match an input.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public void load(Map<ResourceLocation, JsonObject> files) {
        files.forEach((id, json) -> {
            ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
            // A recipe of unknown type, or any decode failure, throws and stops the whole load,
            // while Minecraft logs and skips that one recipe.
            if (serializer == null) {
                throw new IllegalArgumentException("Recipe " + id + " has unknown type " + type);
            }
            recipes.add(new RecipeHolder<>(id, serializer.codec().decode(json)));
        });
    }

    @SuppressWarnings("unchecked")
    public <I, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        List<RecipeHolder<T>> matches = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                matches.add((RecipeHolder<T>) holder);
            }
        }
        return matches;
    }
}
