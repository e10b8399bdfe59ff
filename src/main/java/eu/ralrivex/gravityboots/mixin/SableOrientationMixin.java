/*
 * Takes over Sable's custom-orientation queries for players wearing the boots. While
 * usesOrientation holds, both queries are answered from AttachmentMode.worldOrientation and the
 * method body never runs. The "has" query answers true only when that orientation exists at
 * partial tick 0. A player who fails the test has their client orientation reset each time Sable
 * asks whether one exists, and both queries then fall through to Sable. Other entities are never
 * touched.
 */
package eu.ralrivex.gravityboots.mixin;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.PlayerBootState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntitySubLevelUtil.class)
public abstract class SableOrientationMixin {

    @Inject(method = "getCustomEntityOrientation", at = @At("HEAD"), cancellable = true)
    private static void gravityboots$customOrientation(Entity entity,
                                                       float partialTicks,
                                                       CallbackInfoReturnable<Quaterniondc> cir) {
        // The value returned may be null, and it is still returned, so Sable's own method does not
        // run for this player.
        if (entity instanceof Player player && usesOrientation(player)) {
            cir.setReturnValue(AttachmentMode.worldOrientation(player, partialTicks));
        }
    }

    @Inject(method = "hasCustomEntityOrientation", at = @At("HEAD"), cancellable = true)
    private static void gravityboots$hasCustomOrientation(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof Player player) {
            if (usesOrientation(player)) {
                // Existence is tested at partial tick 0, which can differ from the orientation
                // later fetched with a real partial tick.
                cir.setReturnValue(AttachmentMode.worldOrientation(player, 0.0F) != null);
            } else {
                // This reset runs on every query for a player who is unattached or upright, so an
                // orientation left over from an earlier attachment is cleared.
                AttachmentMode.resetClientOrientation(player);
            }
        }
    }

    /**
     * A player needs a custom orientation only when attached, with a non-null physics-up vector,
     * and with at least one of these: a tilted up vector, a mode bit in mask 0x30, or a pending
     * client face turn.
     */
    private static boolean usesOrientation(Player player) {
        byte mode = ((PlayerBootState) player).gravityboots$getMode();
        if (!AttachmentMode.isAttached(mode)) return false;
        Vec3 up = AttachmentMode.physicsUp(player);
        // The 0.999999 threshold treats only an almost exact world up as upright. For example, up
        // = (0, 0.99, 0.14) is tilted, while (0, 1, 0) passes only through the mode bits or a
        // pending turn.
        return up != null && (
                up.y < 0.999999
                        || (mode & 0x30) != 0
                        || AttachmentMode.hasPendingClientFaceTurn(player, mode)
        );
    }
}
