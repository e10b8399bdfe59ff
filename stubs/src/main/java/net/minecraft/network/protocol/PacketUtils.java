// Stand-in for Minecraft's PacketUtils: packets are handled on the game thread; this host delivers
// them there already, so there is nothing to reschedule.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerLevel;

public final class PacketUtils {
    private PacketUtils() {
    }

    public static <T extends PacketListener> void ensureRunningOnSameThread(Packet<T> packet, T listener, ServerLevel level) {
    }
}
