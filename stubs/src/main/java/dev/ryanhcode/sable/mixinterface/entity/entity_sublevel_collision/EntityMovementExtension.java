// Stand-in for Sable's EntityMovementExtension: what Sable adds to every entity for sub-level movement.
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

import java.util.UUID;

public interface EntityMovementExtension {
    /** The last sub-level the entity tracked, kept after tracking drops. */
    UUID sable$getLastTrackingSubLevelID();

    /** The result of the entity's last collision with sub-levels; null before its first move. */
    SubLevelEntityCollision.CollisionInfo sable$getCollisionInfo();

    void sable$setTrackingSubLevel(SubLevel subLevel);
}
