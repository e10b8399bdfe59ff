/*
 * Iron-tier boots whose item bar shows power rather than wear. Visibility, width and colour each
 * switch on BootPower.mode(stack): FE uses BootPower's bar values, CREATE_BACKTANK uses Create's
 * backtank bar helpers, and FREE hides the bar. New stacks start with 0 energy and FE mode, and
 * the armor texture is the block atlas used by the baked-quad model.
 */
package eu.ralrivex.gravityboots;

import com.simibubi.create.content.equipment.armor.BacktankUtil;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GravityBootsItem extends ArmorItem {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public GravityBootsItem() {
        super(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties()
                .component(CreateGravityBoots.BOOT_ENERGY.get(), 0)
                .component(CreateGravityBoots.BOOT_POWER_MODE.get(), BootPowerMode.FE));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return switch (BootPower.mode(stack)) {
            case FE -> true;
            case CREATE_BACKTANK -> BacktankUtil.isBarVisible(stack, 1);
            case FREE -> false;
        };
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return switch (BootPower.mode(stack)) {
            case FE -> BootPower.barWidth(stack);
            case CREATE_BACKTANK -> BacktankUtil.getBarWidth(stack, 1);
            // FREE reports the full 13-pixel width and colour 0, but isBarVisible returns false
            // for FREE, so this bar is never drawn.
            case FREE -> 13;
        };
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return switch (BootPower.mode(stack)) {
            case FE -> BootPower.barColor(stack);
            case CREATE_BACKTANK -> BacktankUtil.getBarColor(stack, 1);
            case FREE -> 0;
        };
    }

    @Override
    public ResourceLocation getArmorTexture(
            ItemStack stack, Entity entity, EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        // The armor model draws baked quads, which sample the block atlas.
        return TEXTURE;
    }
}
