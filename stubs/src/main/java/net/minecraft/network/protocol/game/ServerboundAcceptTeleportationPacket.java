// Stand-in for Minecraft's ServerboundAcceptTeleportationPacket: the client took a position correction.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundAcceptTeleportationPacket(int getId) implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleAcceptTeleportPacket(this);
    }
}
