// Stand-in for Sable's entry point: which sub-level an entity tracks or stands inside, and where a
// turned body's feet are.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        private Helper() {
        }

        /** The live sub-level the entity tracks, or null. */
        public SubLevel getTrackingSubLevel(Entity entity) {
            SubLevel tracked = entity.sable$getTrackingSubLevel();
            return tracked == null || tracked.isRemoved() ? null : tracked;
        }

        /** The sub-level whose plot holds the entity's position, or null for an entity in the world. */
        public SubLevel getContaining(Entity entity) {
            return getContaining(entity.level(), entity.getX(), entity.getZ());
        }

        public SubLevel getContaining(Level level, double x, double z) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            return container.getAllSubLevels().stream()
                    .filter(subLevel -> !subLevel.isRemoved() && subLevel.getPlot().contains(x, z))
                    .findFirst().orElse(null);
        }

        /**
         * The feet of the entity: its position when upright; with an orientation, its position lowered
         * by the orientation's body up times the eye height, the body pivoting about its eye. The
         * position is the current one: this host does not interpolate it between ticks.
         */
        public Vector3d getFeetPos(Entity entity, float partialTicks, Quaterniond orientation) {
            Vector3d feet = new Vector3d(entity.getX(), entity.getY(), entity.getZ());
            return orientation == null ? feet : feet.sub(orientation.transform(0.0, entity.getEyeHeight(), 0.0, new Vector3d()));
        }
    }
}
