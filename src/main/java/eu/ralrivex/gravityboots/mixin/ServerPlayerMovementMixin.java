/*
 * Keeps server-side position handling in step with players attached to moving Sable sub-levels. A
 * correction sent through syncPosition is rewritten into the sub-level's local frame, and while
 * the server waits for the client to confirm it, the expected position is recomputed from the
 * sub-level's current pose at each tick's start. After each tick, and after each accepted client
 * position, the player's eye is saved in the sub-level's local frame. At the next tick's start the
 * player is moved so that eye follows the sub-level. At tick end the attachment handler runs, and
 * any resulting move is pushed with resetPosition.
 */
package eu.ralrivex.gravityboots.mixin;

import dev.ryanhcode.sable.sublevel.SubLevel;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.BootAttachmentHandler;
import eu.ralrivex.gravityboots.BootPositionSync;
import eu.ralrivex.gravityboots.PlayerBootState;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerPlayerMovementMixin implements BootPositionSync {

    @Shadow public ServerPlayer player;

    @Shadow public abstract void resetPosition();
    @Shadow public abstract void teleport(double x, double y, double z, float yaw, float pitch);
    @Shadow private Vec3 awaitingPositionFromClient;

    /**
     * This is non-null only for the length of a syncPosition call. It lets the packet hook tell a
     * boots correction apart from any other teleport.
     */
    @Unique private SubLevel gravityboots$sendingCorrection;
    @Unique private SubLevel gravityboots$pendingSubLevel;
    @Unique private Vec3 gravityboots$pendingPosition;
    @Unique private SubLevel gravityboots$anchorSubLevel;
    /**
     * Together with the anchor, this holds the eye position in the sub-level's local frame, so the
     * world position can be rebuilt from the sub-level's pose on a later tick.
     */
    @Unique private Vec3 gravityboots$localEye;
    @Unique private float gravityboots$previousEyeHeight;
    /** Set when the client reported a position since the last tick. */
    @Unique private boolean gravityboots$positionFromClient;

    @Override
    public void gravityboots$syncPosition(SubLevel subLevel) {
        gravityboots$sendingCorrection = subLevel;
        try {
            teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        } finally {
            gravityboots$sendingCorrection = null;
        }
    }

    /**
     * While a sub-level correction is being sent, rewrites the teleport packet's coordinates into the
     * sub-level's local frame and remembers that local position. Any other teleport clears the saved anchor.
     */
    @ModifyArg(
            method = "teleport(DDDFFLjava/util/Set;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;send(Lnet/minecraft/network/protocol/Packet;)V")
    )
    private Packet<?> gravityboots$sendPlotPosition(Packet<?> original) {
        // Every teleport packet overwrites the pending state. A non-correction teleport leaves
        // pending position null, which turns off the expected-position update at tick start.
        gravityboots$pendingSubLevel = gravityboots$sendingCorrection;
        gravityboots$pendingPosition = null;
        if (gravityboots$pendingSubLevel != null
                && original instanceof ClientboundPlayerPositionPacket packet) {
            // The player's current position equals the coordinates syncPosition passed to
            // teleport, so converting it gives the packet's target in local coordinates.
            Vec3 local = gravityboots$pendingSubLevel.logicalPose().transformPositionInverse(player.position());
            gravityboots$pendingPosition = local;
            return new ClientboundPlayerPositionPacket(local.x, local.y, local.z,
                    packet.getYRot(), packet.getXRot(), packet.getRelativeArguments(), packet.getId());
        }
        // Reached for any teleport that is not a sub-level correction. Clearing the anchor stops
        // the next tick from pulling the player back to a stale eye position.
        gravityboots$anchorSubLevel = null;
        gravityboots$localEye = null;
        return original;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void gravityboots$carryBeforePositionSnapshot(CallbackInfo ci) {
        // Saved before anything this tick can change the pose, so the tail can keep the foot in
        // place if the eye height changes.
        gravityboots$previousEyeHeight = player.getEyeHeight();
        byte mode = ((PlayerBootState) player).gravityboots$getMode();
        // The saved eye is used only if the player is still attached to the same sub-level. For
        // example, if that sub-level moved 2 blocks along +x since the save, the player is moved 2
        // blocks along +x too.
        if (gravityboots$localEye != null
                && AttachmentMode.isAttached(mode)
                && AttachmentMode.subLevel(player, mode) == gravityboots$anchorSubLevel) {
            Vec3 eye = gravityboots$anchorSubLevel.logicalPose().transformPosition(gravityboots$localEye);
            // Subtracting the current eye height turns the carried eye position back into a feet
            // position.
            player.setPos(eye.subtract(0.0, player.getEyeHeight(), 0.0));
        }
        // This follows the pending correction as the sub-level moves, so the expected position
        // stays on the moving target. If the sub-level was removed, the last expected position is
        // kept.
        if (awaitingPositionFromClient != null && gravityboots$pendingPosition != null && !gravityboots$pendingSubLevel.isRemoved()) {
            awaitingPositionFromClient = gravityboots$pendingSubLevel.logicalPose().transformPosition(gravityboots$pendingPosition);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void gravityboots$attachAfterPositionRestore(CallbackInfo ci) {
        // The position is recorded before the foot preservation and the attachment update, so any
        // change either one makes is detected below.
        Vec3 position = player.position();
        // A position the client reported already keeps the foot, as the client shifted it for its
        // own pose change.
        if (!gravityboots$positionFromClient) AttachmentMode.preserveFootAfterPoseChange(player, gravityboots$previousEyeHeight);
        gravityboots$positionFromClient = false;
        BootAttachmentHandler.INSTANCE.updateAttachment(player);
        // Only a real change triggers resetPosition, so an attached player who stayed still causes
        // no extra reset.
        if (!position.equals(player.position())) resetPosition();
        // Saved last, from the final position of this tick, so the next tick head carries the
        // player from here.
        gravityboots$saveAnchor();
    }

    @Inject(method = "handleMovePlayer", at = @At("RETURN"))
    private void gravityboots$retainTracking(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        // Runs after every movement packet, whether or not it was accepted.
        BootAttachmentHandler.retainSubLevelTracking(player, ((PlayerBootState) player).gravityboots$getMode());
        // A null awaiting position means no teleport is pending confirmation, so a position the
        // client reported was handled normally. The anchor is taken from it, and the flag makes
        // the tick tail skip foot preservation.
        if (awaitingPositionFromClient == null && packet.hasPosition()) {
            gravityboots$saveAnchor();
            gravityboots$positionFromClient = true;
        }
    }

    @Unique
    private void gravityboots$saveAnchor() {
        byte mode = ((PlayerBootState) player).gravityboots$getMode();
        // Both fields become null when the player is not attached, which disables the carry at the
        // next tick head.
        gravityboots$anchorSubLevel = AttachmentMode.isAttached(mode) ? AttachmentMode.subLevel(player, mode) : null;
        gravityboots$localEye = gravityboots$anchorSubLevel == null
                ? null
                : gravityboots$anchorSubLevel.logicalPose().transformPositionInverse(player.getEyePosition());
    }
}
