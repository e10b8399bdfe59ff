// Stand-in for Sable's ActiveSableCompanion: where Sable places an entity's eye. A body turned by a
// custom orientation pivots about its eye, so the eye stays where the upright entity has it.
package dev.ryanhcode.sable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ActiveSableCompanion {
    public static final ActiveSableCompanion INSTANCE = new ActiveSableCompanion();

    public Vec3 getEyePositionInterpolated(Entity entity, float partialTicks) {
        return entity.getEyePosition(partialTicks);
    }
}
