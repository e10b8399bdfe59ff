// Stand-in for Minecraft's EntityDataAccessor: the id and kind of one entity data entry.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
