// Stand-in for Sable's LivingEntityMovementExtension: the velocity a living entity inherited from a sub-level.
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

import org.joml.Vector3d;

public interface LivingEntityMovementExtension {
    Vector3d sable$getInheritedVelocity();
}
