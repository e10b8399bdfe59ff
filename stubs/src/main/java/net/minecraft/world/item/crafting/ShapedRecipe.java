// Stand-in for Minecraft's shaped crafting recipe: a pattern of keyed ingredients, placed anywhere in
// the grid and optionally mirrored.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ShapedRecipe implements CraftingRecipe {
    public static final RecipeSerializer<ShapedRecipe> SERIALIZER = new RecipeSerializer<>() {
        private final MapCodec<ShapedRecipe> codec = json -> {
            Map<Character, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("key").entrySet()) {
                key.put(entry.getKey().charAt(0), Ingredient.CODEC.decode(entry.getValue()));
            }
            // The first row sets the width, and rows are not checked here for equal width, count
            // or emptiness, unlike in Minecraft's codec.
            List<String> pattern = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
            return new ShapedRecipe(category(json), pattern, key, ItemStack.CODEC.decode(json.get("result")));
        };

        @Override
        public MapCodec<ShapedRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            throw new UnsupportedOperationException("Shaped recipes are not sent in this host");
        }
    };
    private final CraftingBookCategory category;
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final ItemStack result;

    private ShapedRecipe(CraftingBookCategory category, List<String> pattern, Map<Character, Ingredient> key, ItemStack result) {
        this.category = category;
        this.pattern = pattern;
        this.key = key;
        this.result = result;
    }

    static CraftingBookCategory category(JsonObject json) {
        return json.has("category") ? CraftingBookCategory.CODEC.decode(json.get("category")) : CraftingBookCategory.MISC;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int width = pattern.get(0).length();
        int height = pattern.size();
        for (int dx = 0; dx + width <= input.width(); dx++) {
            for (int dy = 0; dy + height <= input.height(); dy++) {
                if (matchesAt(input, dx, dy, false) || matchesAt(input, dx, dy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAt(CraftingInput input, int dx, int dy, boolean mirrored) {
        int width = pattern.get(0).length();
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx;
                int py = y - dy;
                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < pattern.size()) {
                    char symbol = pattern.get(py).charAt(mirrored ? width - 1 - px : px);
                    // A pattern symbol absent from the key gives null here and fails only at match
                    // time, while Minecraft's codec rejects such a pattern, and unused keys, when
                    // it loads.
                    ingredient = symbol == ' ' ? Ingredient.EMPTY : key.get(symbol);
                }
                if (!ingredient.test(input.getItem(x, y))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= pattern.get(0).length() && height >= pattern.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }
}
