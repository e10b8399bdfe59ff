// Stand-in for Minecraft's ArmorItem: an item worn in one equipment slot, drawn with an armor texture.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.slot;
    }

    /** The texture drawn for the worn armor; null leaves the renderer's own. */
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
            ArmorMaterial.Layer layer, boolean innerModel) {
        return null;
    }

    public enum Type {
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }
    }
}
