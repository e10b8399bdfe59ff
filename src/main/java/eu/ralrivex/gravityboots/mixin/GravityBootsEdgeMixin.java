/*
 * While boots are enabled and worn and the current mode resolves to a sub-level, forces the
 * ground-edge check to report false before vanilla evaluates it.
 */
package eu.ralrivex.gravityboots.mixin;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.BootEquipment;
import eu.ralrivex.gravityboots.PlayerBootState;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class GravityBootsEdgeMixin {

    /**
     * Cancelling at HEAD with false skips the vanilla check entirely, so any edge holding that
     * depends on it does not happen on sub-levels.
     */
    @Inject(method = "isStayingOnGroundSurface", at = @At("HEAD"), cancellable = true)
    private void gravityboots$allowSubLevelEdgeTransitions(final CallbackInfoReturnable<Boolean> cir) {
        final var player = (Player) (Object) this;
        final var state = (PlayerBootState) player;
        final var mode = state.gravityboots$getMode();
        if (state.gravityboots$isEnabled()
                && BootEquipment.hasBoots(player)
                && AttachmentMode.subLevel(player, mode) != null) {
            cir.setReturnValue(false);
        }
    }
}
