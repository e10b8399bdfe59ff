/*
 * Measures how far a player's own movement step really travelled. The position before and after
 * the call is compared, and the resulting vector goes to the boot handler.
 */
package eu.ralrivex.gravityboots.mixin;

import eu.ralrivex.gravityboots.BootAttachmentHandler;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class MovementTraceMixin {

    /**
     * Held per entity, and set only during a self-driven move of a player.
     */
    @Unique
    private Vec3 gravityboots$walkStart;

    @Inject(method = "move", at = @At("HEAD"))
    private void gravityboots$traceMove(
            final MoverType movementType,
            final Vec3 motion,
            final CallbackInfo ci) {
        // Only SELF moves count, so pushes from other movement sources are not recorded as
        // walking.
        if (movementType == MoverType.SELF && (Object) this instanceof Player player) {
            gravityboots$walkStart = player.position();
        }
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void gravityboots$recordWalkMovement(
            final MoverType movementType,
            final Vec3 motion,
            final CallbackInfo ci) {
        // The null check skips the record when no start was captured at HEAD.
        if (movementType == MoverType.SELF
                && (Object) this instanceof Player player
                && gravityboots$walkStart != null) {
            BootAttachmentHandler.recordWalkMovement(
                    player,
                    player.position().subtract(gravityboots$walkStart));
            // Clearing the start means a later move cannot reuse an old starting position.
            gravityboots$walkStart = null;
        }
    }
}
