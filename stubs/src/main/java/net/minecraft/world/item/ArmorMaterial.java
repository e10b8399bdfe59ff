// Stand-in for Minecraft's ArmorMaterial: what an armor item is made of (no stat of it is read here).
package net.minecraft.world.item;

public record ArmorMaterial() {
    public static final class Layer {
    }
}
