// Stand-in for Minecraft's ClientboundSetEntityDataPacket: entity data values for one entity.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems)
        implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleSetEntityData(this);
    }
}
