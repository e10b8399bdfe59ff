// Stand-in for Minecraft's Shapes: moves a box against collision boxes, one axis at a time.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private Shapes() {
    }

    /** The part of the motion the box can make before the blocks stop it, Y first, then X, then Z. */
    public static Vec3 collide(AABB box, List<AABB> blocks, Vec3 motion) {
        double y = collide(box, blocks, motion.y, 1);
        box = box.move(0.0, y, 0.0);
        double x = collide(box, blocks, motion.x, 0);
        box = box.move(x, 0.0, 0.0);
        return new Vec3(x, y, collide(box, blocks, motion.z, 2));
    }

    private static double collide(AABB box, List<AABB> blocks, double amount, int axis) {
        for (AABB block : blocks) {
            boolean overlaps = (axis == 0 || box.minX < block.maxX && box.maxX > block.minX)
                    && (axis == 1 || box.minY < block.maxY && box.maxY > block.minY)
                    && (axis == 2 || box.minZ < block.maxZ && box.maxZ > block.minZ);
            if (!overlaps) {
                continue;
            }
            double min = axis == 0 ? block.minX : axis == 1 ? block.minY : block.minZ;
            double max = axis == 0 ? block.maxX : axis == 1 ? block.maxY : block.maxZ;
            double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (amount > 0.0 && boxMax <= min + 1.0E-7) {
                amount = Math.min(amount, Math.max(0.0, min - boxMax));
            } else if (amount < 0.0 && boxMin >= max - 1.0E-7) {
                amount = Math.max(amount, Math.min(0.0, max - boxMin));
            }
        }
        return amount;
    }
}
