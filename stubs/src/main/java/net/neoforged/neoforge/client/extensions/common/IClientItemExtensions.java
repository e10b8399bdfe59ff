// Stand-in for NeoForge's IClientItemExtensions: an item's client rendering hooks.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The extensions registered for the item, or the defaults. */
    static IClientItemExtensions of(Item item) {
        return RegisterClientExtensionsEvent.EXTENSIONS.getOrDefault(item, DEFAULT);
    }

    /** The model the worn armor is drawn with; by default the renderer's own. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> original) {
        return original;
    }
}
