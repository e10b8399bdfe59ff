// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of a player's connection.
// It ticks the player, takes the positions and the shift key the client reports, and corrects the
// client by teleport, ignoring reported moves until the client acknowledges the correction. Like
// Sable, it reads a position inside a sub-level's plot as that point of the sub-level in the world.
package net.minecraft.server.network;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl implements PacketListener {
    public ServerPlayer player;
    private final Connection connection;
    private Vec3 awaitingPositionFromClient;
    private int awaitingTeleport;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        player.connection = this;
        connection.setListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void tick() {
        player.tick();
    }

    /** No reported move is checked against a last accepted position here, so none is kept. */
    public void resetPosition() {
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleport(x, y, z, yRot, xRot, Set.of());
    }

    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        awaitingTeleport++;
        awaitingPositionFromClient = new Vec3(x, y, z);
        player.setPos(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
        this.send(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot, relative, awaitingTeleport));
    }

    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        if (awaitingPositionFromClient != null) {
            return;
        }
        if (packet.hasPosition()) {
            Vec3 position = new Vec3(packet.getX(), packet.getY(), packet.getZ());
            SubLevel plot = Sable.HELPER.getContaining(player.level(), position.x, position.z);
            player.move(MoverType.PLAYER, (plot == null ? position : plot.logicalPose().transformPosition(position)).subtract(player.position()));
            player.setYRot(packet.getYRot());
            player.setXRot(packet.getXRot());
            player.setOnGround(packet.isOnGround());
        }
    }

    public void handleAcceptTeleportPacket(ServerboundAcceptTeleportationPacket packet) {
        if (packet.getId() == awaitingTeleport && awaitingPositionFromClient != null) {
            player.setPos(awaitingPositionFromClient);
            awaitingPositionFromClient = null;
        }
    }

    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        player.setShiftKeyDown(packet.getAction() == ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY);
    }

    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.receive(NetworkRegistry.Flow.SERVERBOUND, packet.payload(), player);
    }
}
