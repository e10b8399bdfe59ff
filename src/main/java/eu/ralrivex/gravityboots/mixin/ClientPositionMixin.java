/*
 * Adds three client packet hooks for the boots. A face-change sound plays when synced data moves
 * the local player between two attached directions. The position echo after an absolute correction
 * into a sub-level plot is rewritten. Every position correction clears the jumping flag and keeps
 * sub-level tracking for the current mode.
 */
package eu.ralrivex.gravityboots.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.ryanhcode.sable.Sable;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.BootAttachmentHandler;
import eu.ralrivex.gravityboots.BootEquipment;
import eu.ralrivex.gravityboots.CreateGravityBoots;
import eu.ralrivex.gravityboots.PlayerBootState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.syncher.SynchedEntityData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPositionMixin {

    /**
     * Reads the mode before and after vanilla applies the synced values, so the change caused by
     * this one packet can be detected.
     */
    @WrapOperation(
            method = "handleSetEntityData",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/syncher/SynchedEntityData;assignValues(Ljava/util/List;)V"))
    private void gravityboots$playFaceChange(final SynchedEntityData data,
            final List<SynchedEntityData.DataValue<?>> values, final Operation<Void> original,
            @Local(argsOnly = true) final ClientboundSetEntityDataPacket packet) {
        final var minecraft = Minecraft.getInstance();
        final var player = minecraft.player;
        // Data for other entities, or data arriving before a local player exists, is applied with
        // no extra work.
        if (player == null || packet.id() != player.getId()) {
            original.call(data, values);
            return;
        }

        final var state = (PlayerBootState) player;
        final var oldMode = state.gravityboots$getMode();
        original.call(data, values);
        final var newMode = state.gravityboots$getMode();
        // The sound needs boots enabled and both modes attached with different directions.
        // Attaching from a detached mode, or detaching, stays silent.
        if (state.gravityboots$isEnabled()
                && AttachmentMode.isAttached(oldMode)
                && AttachmentMode.isAttached(newMode)
                && AttachmentMode.direction(oldMode) != AttachmentMode.direction(newMode)) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    CreateGravityBoots.BOOTS_FACECHANGE.get(), 1.0F, 1.0F));
        }
    }

    /**
     * When a player wearing boots is corrected to an absolute position inside a sub-level plot, the position
     * echoed back to the server is the exact corrected point.
     */
    @ModifyArg(
            method = "handleMovePlayer",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/Connection;send(Lnet/minecraft/network/protocol/Packet;)V",
                    ordinal = 1))
    private Packet<?> gravityboots$echoPlotPosition(
            final Packet<?> original,
            @Local(argsOnly = true) final ClientboundPlayerPositionPacket correction) {
        final var player = Minecraft.getInstance().player;
        // Empty relative arguments mean the correction is fully absolute, so its x, y and z can be
        // echoed as they are. The plot lookup uses only x and z.
        if (player != null
                && BootEquipment.hasBoots(player)
                && correction.getRelativeArguments().isEmpty()
                && Sable.HELPER.getContaining(player.level(), correction.getX(), correction.getZ()) != null) {
            // Echoes the corrected point together with the player's current rotation, and reports
            // the player as not on the ground.
            return new ServerboundMovePlayerPacket.PosRot(
                    correction.getX(),
                    correction.getY(),
                    correction.getZ(),
                    player.getYRot(),
                    player.getXRot(),
                    false);
        }

        return original;
    }

    /**
     * Runs after vanilla has applied the correction, so any jump in progress is ended and tracking
     * is kept against the corrected position.
     */
    @Inject(method = "handleMovePlayer", at = @At("TAIL"))
    private void gravityboots$receivedCorrection(
            final ClientboundPlayerPositionPacket packet,
            final CallbackInfo ci) {
        final var player = Minecraft.getInstance().player;
        if (player != null) {
            ((PlayerBootState) player).gravityboots$setJumping(false);
            BootAttachmentHandler.retainSubLevelTracking(
                    player,
                    ((PlayerBootState) player).gravityboots$getMode());
        }
    }
}
