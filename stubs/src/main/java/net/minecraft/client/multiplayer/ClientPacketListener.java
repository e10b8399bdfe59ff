// Stand-in for Minecraft's ClientPacketListener: the client end of the connection. A position
// correction is applied, stopping the speed along each absolute axis, and acknowledged, and the new
// position reported back; like Sable, a position inside a sub-level's plot is read as that point of
// the sub-level in the world.
package net.minecraft.client.multiplayer;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener implements PacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) {
            entity.getEntityData().assignValues(packet.packedItems());
        }
    }

    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        LocalPlayer player = minecraft.player;
        var relative = packet.getRelativeArguments();
        Vec3 position = new Vec3(
                packet.getX() + (relative.contains(RelativeMovement.X) ? player.getX() : 0.0),
                packet.getY() + (relative.contains(RelativeMovement.Y) ? player.getY() : 0.0),
                packet.getZ() + (relative.contains(RelativeMovement.Z) ? player.getZ() : 0.0));
        SubLevel plot = Sable.HELPER.getContaining(player.level(), position.x, position.z);
        position = plot == null ? position : plot.logicalPose().transformPosition(position);
        player.moveTo(position.x, position.y, position.z);
        Vec3 speed = player.getDeltaMovement();
        player.setDeltaMovement(relative.contains(RelativeMovement.X) ? speed.x : 0.0,
                relative.contains(RelativeMovement.Y) ? speed.y : 0.0, relative.contains(RelativeMovement.Z) ? speed.z : 0.0);
        player.setYRot(packet.getYRot() + (relative.contains(RelativeMovement.Y_ROT) ? player.getYRot() : 0.0F));
        player.setXRot(packet.getXRot() + (relative.contains(RelativeMovement.X_ROT) ? player.getXRot() : 0.0F));
        this.connection.send(new ServerboundAcceptTeleportationPacket(packet.getId()));
        this.connection.send(new ServerboundMovePlayerPacket.PosRot(player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(), false));
    }

    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        // A message not meant for the action bar is dropped by this host's Gui, where Minecraft
        // adds it to the chat.
        minecraft.gui.show(packet.content(), packet.overlay());
    }

    public void handleSoundEvent(ClientboundSoundPacket packet) {
        // Plays the sound as a UI sound with no position, where Minecraft plays it at the packet's
        // coordinates in the level.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(packet.sound(), packet.volume(), packet.pitch()));
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.receive(NetworkRegistry.Flow.CLIENTBOUND, packet.payload(), minecraft.player);
    }
}
