// Stand-in for Sable's EntitySubLevelUtil: an entity's custom orientation. Sable gives none of its
// own to the entities in this host; mixins add theirs.
package dev.ryanhcode.sable.api.entity;

import net.minecraft.world.entity.Entity;

import org.joml.Quaterniondc;

public final class EntitySubLevelUtil {
    private EntitySubLevelUtil() {
    }

    /** The orientation the entity's body has in the world, or null for an upright body. */
    public static Quaterniondc getCustomEntityOrientation(Entity entity, float partialTicks) {
        return null;
    }

    public static boolean hasCustomEntityOrientation(Entity entity) {
        return getCustomEntityOrientation(entity, 1.0F) != null;
    }
}
