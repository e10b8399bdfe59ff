// Stand-in for Minecraft's ArmorMaterial: an armor's protection per piece.
package net.minecraft.world.item;

public record ArmorMaterial(int bootsDefense) {
    public static final class Layer {
    }
}
