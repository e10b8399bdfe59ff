// Stand-in for Minecraft's ServerboundMovePlayerPacket: the client reports where its player is.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public abstract class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListenerImpl> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final boolean onGround;
    private final boolean hasPos;

    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround, boolean hasPos) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
        this.hasPos = hasPos;
    }

    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleMovePlayer(this);
    }

    public boolean hasPosition() {
        return hasPos;
    }

    /**
     * These getters take no fallback and return the stored values even without a position, unlike
     * Minecraft, whose getX(current) and the like return the fallback then.
     */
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

    public boolean isOnGround() {
        return onGround;
    }

    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround) {
            super(x, y, z, yRot, xRot, onGround, true);
        }
    }
}
