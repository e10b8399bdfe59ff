// Stand-in for Minecraft's EntityDimensions: an entity's box size and eye height for one pose.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight) {
    /** The box standing on the position, centred on it horizontally. */
    public AABB makeBoundingBox(Vec3 position) {
        double half = width / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + height, position.z + half);
    }
}
