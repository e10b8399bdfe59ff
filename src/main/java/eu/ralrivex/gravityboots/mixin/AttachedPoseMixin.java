/*
 * Keeps the local client player's foot in place when a pose change alters its size. The eye height
 * before the resize is passed to the boot code, which then moves the player.
 */
package eu.ralrivex.gravityboots.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import eu.ralrivex.gravityboots.AttachmentMode;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Entity.class)
public abstract class AttachedPoseMixin {

    @WrapMethod(method = "refreshDimensions")
    private void gravityboots$preserveLocalFoot(final Operation<Void> original) {
        // Other entities, server-side players and remote players resize the vanilla way.
        if (!((Object) this instanceof Player player && player.level().isClientSide && player.isLocalPlayer())) {
            original.call();
            return;
        }

        // Has to be read before the original call, since that call recomputes the eye height.
        final var oldEyeHeight = player.getEyeHeight();
        original.call();
        AttachmentMode.preserveFootAfterPoseChange(player, oldEyeHeight);
    }
}
