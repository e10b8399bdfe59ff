// Stand-in for Minecraft's CraftingInput: the stacks of a crafting grid, row by row.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record CraftingInput(int width, int height, List<ItemStack> items) {
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) {
            throw new IllegalArgumentException("Expected " + width * height + " stacks, got " + items.size());
        }
        return new CraftingInput(width, height, List.copyOf(items));
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }
}
