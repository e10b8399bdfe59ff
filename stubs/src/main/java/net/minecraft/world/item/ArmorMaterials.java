// Stand-in for Minecraft's ArmorMaterials: the materials the mod's armor uses.
package net.minecraft.world.item;

public final class ArmorMaterials {
    public static final ArmorMaterial IRON = new ArmorMaterial();

    private ArmorMaterials() {
    }
}
