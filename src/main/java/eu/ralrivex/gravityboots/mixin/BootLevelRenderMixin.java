/*
 * Marks the player currently being rendered in a shared render context, but only a player that is
 * attached, not riding, outside any containing sub-level, tracked by a client sub-level and
 * showing custom orientation. Boot rendering code can read that context during the wrapped entity
 * render.
 */
package eu.ralrivex.gravityboots.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.BootRenderContext;
import eu.ralrivex.gravityboots.PlayerBootState;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelRenderer.class)
public abstract class BootLevelRenderMixin {

    @WrapOperation(
            method = "renderEntity",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/EntityRenderDispatcher;render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void gravityboots$renderTrackedPlayer(final EntityRenderDispatcher dispatcher,
            final Entity entity, final double x, final double y, final double z,
            final float yaw, final float partialTicks, final PoseStack poseStack,
            final MultiBufferSource bufferSource, final int light,
            final Operation<Void> original) {
        // Any entity that fails a test is mapped to null, so rendering it clears the context even
        // when it is nested inside a tracked player's render.
        final var player = entity instanceof Player candidate
                && !candidate.isPassenger()
                && AttachmentMode.isAttached(((PlayerBootState) candidate).gravityboots$getMode())
                && Sable.HELPER.getContaining(candidate) == null
                && Sable.HELPER.getTrackingSubLevel(candidate) instanceof ClientSubLevel
                && EntitySubLevelUtil.hasCustomEntityOrientation(candidate)
                ? candidate
                : null;
        // The set call returns the earlier value, and the finally block puts it back. Nested
        // renders and thrown exceptions therefore cannot leave a stale player behind.
        final var previous = BootRenderContext.set(player);
        try {
            original.call(dispatcher, entity, x, y, z, yaw, partialTicks, poseStack, bufferSource, light);
        } finally {
            BootRenderContext.set(previous);
        }
    }
}
