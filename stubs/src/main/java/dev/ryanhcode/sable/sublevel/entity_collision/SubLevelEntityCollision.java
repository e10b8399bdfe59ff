// Stand-in for Sable's SubLevelEntityCollision: collides a moving entity with the blocks of the
// sub-levels around it. The entity's box is taken into each plot's frame (turned by its custom
// orientation, else by the sub-level's yaw), the motion is clipped against the plot's blocks one
// axis at a time, and the first face hit is reported in world space. An entity touching a sub-level
// tracks it and inherits the motion of its feet with the sub-level since the last pose.
package dev.ryanhcode.sable.sublevel.entity_collision;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.api.math.LevelReusedVectors;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SubLevelEntityCollision {
    /** How close the entity's box must come to a sub-level's blocks to stand on or track it. */
    private static final double TOUCH = 0.05;

    private SubLevelEntityCollision() {
    }

    public static CollisionInfo collide(Entity entity, Vec3 motion, Vec3 velocity, LevelReusedVectors vectors) {
        CollisionInfo info = new CollisionInfo();
        info.preDeltaMovement = velocity;
        info.firstCollisions = new HashMap<>();
        Quaterniondc custom = EntitySubLevelUtil.getCustomEntityOrientation(entity, 1.0F);
        Vec3 remaining = motion;
        SubLevel touched = null;
        for (SubLevel subLevel : new ArrayList<>(SubLevelContainer.getContainer(entity.level()).getAllSubLevels())) {
            if (subLevel.isRemoved()) {
                continue;
            }
            Pose3dc pose = subLevel.logicalPose();
            Quaterniond toPlot = new Quaterniond(pose.orientation()).conjugate()
                    .mul(custom != null ? new Quaterniond(custom) : new Quaterniond().rotationY(getHitBoxYaw(pose)));
            AABB box = localBox(entity, custom, pose, toPlot, subLevel);
            Vector3d local = pose.transformNormalInverse(new Vector3d(remaining.x, remaining.y, remaining.z));
            Vec3 wanted = new Vec3(local.x, local.y, local.z);
            var accessor = subLevel.getPlot().getEmbeddedLevelAccessor();
            List<AABB> blocks = accessor.getBlockCollisions(box.expandTowards(wanted).inflate(TOUCH, TOUCH, TOUCH));
            if (blocks.isEmpty()) {
                continue;
            }
            touched = subLevel;
            Vec3 clipped = Shapes.collide(box, blocks, wanted);
            // The first face hit, in the order the axes are moved, faces against that axis's motion.
            Vector3d hit = clipped.y != wanted.y ? new Vector3d(0.0, -Math.signum(wanted.y), 0.0)
                    : clipped.x != wanted.x ? new Vector3d(-Math.signum(wanted.x), 0.0, 0.0)
                    : clipped.z != wanted.z ? new Vector3d(0.0, 0.0, -Math.signum(wanted.z)) : null;
            if (hit != null) {
                info.firstCollisions.put(subLevel, new FirstCollisionInfo(pose.transformNormal(hit)));
            }
            Vector3d world = pose.transformNormal(new Vector3d(clipped.x, clipped.y, clipped.z));
            remaining = new Vec3(world.x, world.y, world.z);
            Vector3d feet = new Vector3d(entity.getX(), entity.getY(), entity.getZ());
            Vector3d carried = pose.transformPosition(subLevel.lastPose().transformPositionInverse(new Vector3d(feet)));
            info.inheritedMotion = new Vec3(carried.x - feet.x, carried.y - feet.y, carried.z - feet.z);
        }
        entity.sable$setTrackingSubLevel(touched);
        info.collidedMotion = remaining;
        return info;
    }

    /** The yaw in radians that turns an entity's box with the sub-level about the vertical. */
    public static double getHitBoxYaw(Pose3dc pose) {
        Vector3d forward = pose.orientation().transform(new Vector3d(0.0, 0.0, 1.0));
        return Math.atan2(forward.x, forward.z);
    }

    /** The entity's box in the plot frame, relative to the plot's centre block. */
    private static AABB localBox(Entity entity, Quaterniondc custom, Pose3dc pose, Quaterniond toPlot, SubLevel subLevel) {
        double eye = entity.getEyeHeight();
        double halfHeight = entity.getBbHeight() / 2.0;
        Vector3d center = new Vector3d(entity.getX(), entity.getY() + eye, entity.getZ());
        Quaterniondc body = custom != null ? custom : new Quaterniond();
        center.sub(body.transform(0.0, eye - halfHeight, 0.0, new Vector3d()));
        pose.transformPositionInverse(center);
        BlockPos plotCenter = subLevel.getPlot().getCenterBlock();
        center.sub(plotCenter.getX(), plotCenter.getY(), plotCenter.getZ());
        double half = entity.getBbWidth() / 2.0;
        double[] extent = new double[3];
        for (Vector3d axis : List.of(new Vector3d(half, 0, 0), new Vector3d(0, halfHeight, 0), new Vector3d(0, 0, half))) {
            toPlot.transform(axis);
            extent[0] += Math.abs(axis.x);
            extent[1] += Math.abs(axis.y);
            extent[2] += Math.abs(axis.z);
        }
        return new AABB(center.x - extent[0], center.y - extent[1], center.z - extent[2],
                center.x + extent[0], center.y + extent[1], center.z + extent[2]);
    }

    public static class CollisionInfo {
        /** The entity's velocity before the collision. */
        public Vec3 preDeltaMovement;
        public Map<SubLevel, FirstCollisionInfo> firstCollisions;
        /** The motion the entity takes from the sub-level it stands on; null for none. */
        public Vec3 inheritedMotion;
        /** The motion left once the sub-levels' blocks stopped it. */
        public Vec3 collidedMotion;
    }

    /** The first face the entity hit, as that face's outward normal in the world. */
    public record FirstCollisionInfo(Vector3dc globalDirection) {
    }
}
