/*
 * Adjusts Sable's sub-level collision for players whose boots supply a physics orientation. The
 * collide pass gets the boots' orientation in place of Sable's own. A player attached to the
 * sub-level being tested sees its pose unchanged since the last tick, so Sable computes no carry
 * from that sub-level. The hitbox yaw becomes zero when the full orientation is already applied,
 * and the motion Sable would pass on to the entity is dropped on return. Players with no physics
 * orientation, and every other entity, go through Sable's original calls unchanged.
 */
package eu.ralrivex.gravityboots.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.ryanhcode.sable.api.math.LevelReusedVectors;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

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

@Mixin(SubLevelEntityCollision.class)
public abstract class SableBootCollisionMixin {

    @WrapOperation(
            method = "collide",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/api/entity/EntitySubLevelUtil;getCustomEntityOrientation(Lnet/minecraft/world/entity/Entity;F)Lorg/joml/Quaterniondc;"
            )
    )
    private static Quaterniondc gravityboots$collisionOrientation(Entity entity,
                                                                  float partialTicks,
                                                                  Operation<Quaterniondc> original) {
        // A null physics orientation means the boots do not steer this player, so Sable's own
        // orientation is used instead.
        if (entity instanceof Player player) {
            Quaterniondc orientation = AttachmentMode.physicsOrientation(player);
            if (orientation != null) return orientation;
        }
        return original.call(entity, partialTicks);
    }

    @WrapOperation(
            method = "collide",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/sublevel/SubLevel;lastPose()Ldev/ryanhcode/sable/companion/math/Pose3dc;"
            )
    )
    private static Pose3dc gravityboots$alreadyCarried(SubLevel subLevel,
                                                       Operation<Pose3dc> original,
                                                       @Local(argsOnly = true) Entity entity) {
        if (entity instanceof Player player) {
            byte mode = ((PlayerBootState) player).gravityboots$getMode();
            // The check compares against the very sub-level being collided with, so an attached
            // player still gets the real last pose when touching any other sub-level.
            if (AttachmentMode.isAttached(mode) && AttachmentMode.subLevel(player, mode) == subLevel) {
                // Players attached to this sub-level see no pose change since the last tick.
                return subLevel.logicalPose();
            }
        }
        return original.call(subLevel);
    }

    @WrapOperation(
            method = "collide",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/sublevel/entity_collision/SubLevelEntityCollision;getHitBoxYaw(Ldev/ryanhcode/sable/companion/math/Pose3dc;)D"
            )
    )
    private static double gravityboots$fullPoseAlreadyApplied(Pose3dc pose,
                                                              Operation<Double> original,
                                                              @Local(argsOnly = true) Entity entity) {
        // Uses the same non-null test as the orientation wrapper. Whenever the boots' rotation is
        // handed to collide, a further yaw on top of it is suppressed by returning 0.
        if (entity instanceof Player player && AttachmentMode.physicsOrientation(player) != null) return 0.0;
        return original.call(pose);
    }

    @Inject(method = "collide", at = @At("RETURN"))
    private static void gravityboots$ignoreSableCarry(Entity entity,
                                                      Vec3 motion,
                                                      Vec3 velocity,
                                                      LevelReusedVectors vectors,
                                                      CallbackInfoReturnable<SubLevelEntityCollision.CollisionInfo> cir) {
        // This condition depends only on a physics orientation and not on which sub-level is being
        // tested, so inherited motion is dropped for every sub-level such a player collides with.
        if (entity instanceof Player player && AttachmentMode.physicsOrientation(player) != null) {
            cir.getReturnValue().inheritedMotion = null;
        }
    }
}
