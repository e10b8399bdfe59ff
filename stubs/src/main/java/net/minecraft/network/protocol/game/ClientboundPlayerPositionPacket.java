// Stand-in for Minecraft's ClientboundPlayerPositionPacket: the server corrects the player's position.
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.RelativeMovement;

/**
 * Unlike Minecraft's packet, this one has no stream codec or packet type: the connection hands it
 * to the client listener as an object and never writes it to bytes.
 */
public class ClientboundPlayerPositionPacket implements Packet<ClientPacketListener> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final Set<RelativeMovement> relativeArguments;
    private final int id;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot,
            Set<RelativeMovement> relativeArguments, int id) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.relativeArguments = relativeArguments;
        this.id = id;
    }

    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleMovePlayer(this);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Set<RelativeMovement> getRelativeArguments() {
        return relativeArguments;
    }

    public int getId() {
        return id;
    }
}
