/*
 * Feeds the walk animation a movement distance chosen by the boot handler for players, so limbs
 * swing with motion along the surface. Non-players keep the vanilla distance.
 */
package eu.ralrivex.gravityboots.mixin;

import eu.ralrivex.gravityboots.BootAttachmentHandler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LivingEntity.class)
public abstract class AttachedWalkAnimationMixin {

    /**
     * Rewrites the distance argument at method entry, so all vanilla code in the method sees the
     * replaced value.
     */
    @ModifyVariable(method = "updateWalkAnimation", at = @At("HEAD"), argsOnly = true)
    private float gravityboots$useSurfaceMovement(final float vanillaDistance) {
        return (Object) this instanceof Player player
                ? BootAttachmentHandler.walkAnimationDistance(player, vanillaDistance)
                : vanillaDistance;
    }
}
