/*
 * Shifts a player's interpolated eye position, as Sable's companion reports it, by the boots' foot
 * correction. While BootRenderContext says the player is being rendered, Sable's result is
 * replaced outright by the vanilla eye position plus the correction. Otherwise the correction is
 * added to Sable's result, but only when it is not negligible.
 */
package eu.ralrivex.gravityboots.mixin;

import dev.ryanhcode.sable.ActiveSableCompanion;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.BootRenderContext;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ActiveSableCompanion.class)
public abstract class SableBootRenderMixin {

    @Inject(method = "getEyePositionInterpolated", at = @At("RETURN"), cancellable = true)
    private void gravityboots$keepTurnAtFoot(Entity entity, float partialTicks, CallbackInfoReturnable<Vec3> cir) {
        if (entity instanceof Player player) {
            Vec3 correction = AttachmentMode.renderFootCorrection(player, partialTicks);
            if (BootRenderContext.isRendering(player)) {
                // While rendering, Sable's own eye result is discarded and the position is rebuilt
                // from the vanilla eye position, so the correction applies to an unadjusted base.
                cir.setReturnValue(player.getEyePosition(partialTicks).add(correction));
            } else if (correction.lengthSqr() > 1.0e-12) {
                cir.setReturnValue(cir.getReturnValue().add(correction));
            }
        }
    }
}
