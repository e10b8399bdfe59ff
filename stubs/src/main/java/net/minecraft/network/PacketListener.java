// Stand-in for Minecraft's PacketListener: one side's handler of the packets that arrive.
package net.minecraft.network;

public interface PacketListener {
}
