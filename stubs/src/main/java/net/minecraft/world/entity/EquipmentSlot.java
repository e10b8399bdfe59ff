// Stand-in for Minecraft's EquipmentSlot: the slots a living entity wears items in.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
