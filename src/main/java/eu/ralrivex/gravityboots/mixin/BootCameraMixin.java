/*
 * Hooks camera setup three times per frame. At the end it stores the look vector. At the start of
 * the next frame it checks whether custom orientation has just ended while the same attachment is
 * still in place. If so, it turns the local player to face that stored look so the view does not
 * jump. Between these two, it shifts the camera by a foot correction after vanilla has placed it.
 */
package eu.ralrivex.gravityboots.mixin;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.PlayerBootState;

import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the last look direction when custom entity orientation ends and keeps the camera at the foot while
 * turning on a surface.
 */
@Mixin(Camera.class)
public abstract class BootCameraMixin {
    @Shadow public abstract Vec3 getPosition();
    @Shadow protected abstract void setPosition(Vec3 pos);

    /**
     * Written at TAIL and read at the next frame's HEAD, so it always holds the previous frame's
     * camera look.
     */
    @Unique private Vector3d gravityboots$lastLook;
    /**
     * These three fields hold the previous frame's orientation flag, mode and support. They are
     * updated on every local-player frame, whether or not a turn was applied.
     */
    @Unique private boolean gravityboots$lastCustom;
    @Unique private byte gravityboots$lastViewMode;
    @Unique private UUID gravityboots$lastSupport;
    @Unique private boolean gravityboots$lastMirrored;

    @Inject(method = "setup", at = @At("HEAD"))
    private void gravityboots$finishViewTurn(
            final BlockGetter level,
            final Entity entity,
            final boolean detached,
            final boolean mirrored,
            final float partialTicks,
            final CallbackInfo ci) {
        if (!(entity instanceof Player player) || !player.isLocalPlayer()) {
            return;
        }

        final var state = (PlayerBootState) player;
        final var mode = state.gravityboots$getMode();
        final var support = state.gravityboots$getSupport();
        final var custom = EntitySubLevelUtil.hasCustomEntityOrientation(player);
        if (gravityboots$lastLook != null && gravityboots$lastCustom
                && !custom
                && mode == gravityboots$lastViewMode
                && AttachmentMode.isAttached(mode)
                && support != null
                && support.equals(gravityboots$lastSupport)) {
            final var look = new Vector3d(gravityboots$lastLook);
            // A mirrored camera looks backwards, so the stored vector is flipped to recover the
            // direction the player faced.
            if (gravityboots$lastMirrored) {
                look.negate();
            }
            look.normalize();
            // Converts to Minecraft yaw: look (0, 0, 1) gives 0° and (-1, 0, 0) gives atan2(1, 0)
            // = 90°. For pitch, look.y = 1 gives -90°, which is straight up; the clamp keeps asin
            // inside its domain despite rounding.
            final var yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
            final var pitch = (float) Math.toDegrees(-Math.asin(Math.clamp(look.y, -1.0, 1.0)));
            // Wrapping picks the shortest turn. A target of 170° from -170° gives -20° rather than
            // 340°, so the yaw becomes -190° and stays continuous.
            final var yawChange = Mth.wrapDegrees(yaw - player.getYRot());
            player.setYRot(player.getYRot() + yawChange);
            // Setting the previous-tick values equal stops interpolation from sweeping across the
            // turn. The head and body move by the same delta so they stay lined up with the new
            // yaw.
            player.yRotO = player.getYRot();
            player.setXRot(pitch);
            player.xRotO = pitch;
            player.yHeadRot += yawChange;
            player.yHeadRotO += yawChange;
            player.yBodyRot += yawChange;
            player.yBodyRotO += yawChange;
        }
        gravityboots$lastCustom = custom;
        gravityboots$lastViewMode = mode;
        gravityboots$lastSupport = support;
    }

    /**
     * Runs right after vanilla sets the camera position, so the correction is added to the final
     * point. A squared length under 1e-12, meaning a length under 1e-6, is ignored.
     */
    @Inject(
            method = "setup",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Camera;setPosition(DDD)V",
                    shift = At.Shift.AFTER))
    private void gravityboots$keepTurnAtFoot(
            final BlockGetter level,
            final Entity entity,
            final boolean detached,
            final boolean mirrored,
            final float partialTicks,
            final CallbackInfo ci) {
        if (entity instanceof Player player) {
            final var correction = AttachmentMode.renderFootCorrection(player, partialTicks);
            if (correction.lengthSqr() > 1.0E-12) {
                setPosition(getPosition().add(correction));
            }
        }
    }

    @Inject(method = "setup", at = @At("TAIL"))
    private void gravityboots$rememberLook(
            final BlockGetter level,
            final Entity entity,
            final boolean detached,
            final boolean mirrored,
            final float partialTicks,
            final CallbackInfo ci) {
        if (!(entity instanceof Player player) || !player.isLocalPlayer()) {
            return;
        }

        final var camera = (Camera) (Object) this;
        gravityboots$lastLook = new Vector3d(camera.getLookVector());
        gravityboots$lastMirrored = mirrored;
    }
}
