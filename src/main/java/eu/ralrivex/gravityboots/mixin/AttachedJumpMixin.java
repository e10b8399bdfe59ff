/*
 * Swaps the player's ground jump for an impulse along the surface up vector while attached. With
 * no such vector, the vanilla jump runs unchanged. The jumping flag set here is cleared again when
 * the client receives a server position correction.
 */
package eu.ralrivex.gravityboots.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.PlayerBootState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Player.class)
public abstract class AttachedJumpMixin extends LivingEntity {

    protected AttachedJumpMixin(final EntityType<? extends LivingEntity> type, final Level level) {
        super(type, level);
    }

    /**
     * While attached to a surface, the client replaces the vanilla jump with an impulse along the surface's
     * up direction; on the server or with no jump power the jump is skipped.
     */
    @WrapOperation(
            method = "jumpFromGround",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;jumpFromGround()V"))
    private void gravityboots$jumpAlongSurfaceNormal(final Player player, final Operation<Void> original) {
        // A null up vector sends control back to the wrapped vanilla jump.
        final Vec3 up = AttachmentMode.physicsUp(player);
        if (up == null) {
            original.call(player);
            return;
        }

        if (player instanceof ServerPlayer || this.getJumpPower() <= 1.0E-5) return;

        final var velocity = player.getDeltaMovement();
        // Replaces only the velocity component along up with the jump power. Other components are
        // kept. For example, a component of 0.1 and a power of 0.42 add 0.32 × up, so the result
        // along up is exactly 0.42.
        player.setDeltaMovement(velocity.add(up.scale(this.getJumpPower() - velocity.dot(up))));
        ((PlayerBootState) player).gravityboots$setJumping(true);
        // Clears ground and flags the impulse so the new velocity is not cancelled as ground
        // contact, then fires the loader's living-jump event just as vanilla does.
        player.setOnGround(false);
        player.hasImpulse = true;
        CommonHooks.onLivingJump(player);
    }
}
