/*
 * Defines a shapeless crafting recipe that switches Gravity Boots to a target power mode. matches
 * accepts exactly one boots stack plus one adapter item, and assemble copies those boots with the
 * mode component set. The adapter depends on the target: the air adapter for the backtank mode and
 * the energy adapter otherwise. The nested Serializer reads and writes the category and target
 * mode, both for data files and for network sync.
 */
package eu.ralrivex.gravityboots;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Shapeless crafting recipe that imprints one of the boots' two power modes. */
public final class BootModeChangeRecipe extends CustomRecipe {
    /**
     * Mode written onto the boots. Only FE and CREATE_BACKTANK can ever match, so any other value
     * leaves the recipe unusable.
     */
    private final BootPowerMode targetMode;

    public BootModeChangeRecipe(CraftingBookCategory category, BootPowerMode targetMode) {
        super(category);
        this.targetMode = targetMode;
    }

    public BootPowerMode targetMode() {
        return targetMode;
    }

    @Override
    public boolean isSpecial() {
        // Returning false lets the recipe book treat this like an ordinary recipe, shown through
        // getIngredients and getResultItem.
        return false;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Ingredient.EMPTY is only the list's default element; the list itself holds the boots and
        // then the adapter.
        return NonNullList.of(Ingredient.EMPTY,
                Ingredient.of(CreateGravityBoots.GRAVITY_BOOTS.get()),
                Ingredient.of(adapterForTarget()));
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (targetMode != BootPowerMode.FE && targetMode != BootPowerMode.CREATE_BACKTANK) {
            return false;
        }

        ItemStack boots = ItemStack.EMPTY;
        ItemStack adapter = ItemStack.EMPTY;
        int occupied = 0;
        // Each non-empty slot must be either the first boots or the first adapter. A second boots,
        // a second adapter or any other item fails at once, so boots plus an energy adapter plus a
        // stick returns false on the stick.
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) {
                continue;
            }
            occupied++;
            if (stack.is(CreateGravityBoots.GRAVITY_BOOTS.get()) && boots.isEmpty()) {
                boots = stack;
            } else if (stack.is(adapterForTarget()) && adapter.isEmpty()) {
                adapter = stack;
            } else {
                return false;
            }
        }
        // Boots with no mode component count as FE. As a result, an FE recipe rejects unmarked
        // boots, and no recipe matches boots already in its target mode.
        return occupied == 2 && !boots.isEmpty() && !adapter.isEmpty()
                && boots.getOrDefault(CreateGravityBoots.BOOT_POWER_MODE.get(), BootPowerMode.FE) != targetMode;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // Takes the first boots stack found, which matches has already required to be the only
        // one. Copying keeps the boots' other components, such as stored energy.
        for (ItemStack stack : input.items()) {
            if (stack.is(CreateGravityBoots.GRAVITY_BOOTS.get())) {
                ItemStack converted = stack.copy();
                converted.set(CreateGravityBoots.BOOT_POWER_MODE.get(), targetMode);
                return converted;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Two cells are enough for the two ingredients, so a 2x1 or 1x2 grid passes.
        return width * height >= 2;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Display result only: fresh boots carrying the target mode, not the stack actually placed
        // in the grid.
        ItemStack result = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
        result.set(CreateGravityBoots.BOOT_POWER_MODE.get(), targetMode);
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return CreateGravityBoots.BOOT_MODE_CHANGE.get();
    }

    private Item adapterForTarget() {
        return targetMode == BootPowerMode.CREATE_BACKTANK
                ? CreateGravityBoots.AIR_ADAPTER.get() : CreateGravityBoots.ENERGY_ADAPTER.get();
    }

    public static final class Serializer implements RecipeSerializer<BootModeChangeRecipe> {
        /**
         * Data-file form: a category field and a target_mode field, passed in that order to the
         * constructor.
         */
        private static final MapCodec<BootModeChangeRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(CraftingBookCategory.CODEC.fieldOf("category").forGetter(CustomRecipe::category),
                        BootPowerMode.CODEC.fieldOf("target_mode").forGetter(BootModeChangeRecipe::targetMode))
                .apply(instance, BootModeChangeRecipe::new));
        /**
         * Network form writes the category first and the target mode second. cast() adapts the
         * codec to the registry-aware buffer type the serializer must return.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, BootModeChangeRecipe> STREAM_CODEC =
                StreamCodec.composite(CraftingBookCategory.STREAM_CODEC, CustomRecipe::category,
                        BootPowerMode.STREAM_CODEC, BootModeChangeRecipe::targetMode,
                        BootModeChangeRecipe::new).cast();

        @Override
        public MapCodec<BootModeChangeRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, BootModeChangeRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
