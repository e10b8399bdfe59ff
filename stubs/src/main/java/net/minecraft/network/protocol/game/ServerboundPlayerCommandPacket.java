// Stand-in for Minecraft's ServerboundPlayerCommandPacket: the client tells the server that the
// player pressed or released the shift key.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundPlayerCommandPacket(Action getAction) implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handlePlayerCommand(this);
    }

    public enum Action {
        PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY
    }
}
