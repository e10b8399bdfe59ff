// Stand-in for Minecraft's EntityDataSerializer: the kind of value an entity data entry holds.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>() {
}
