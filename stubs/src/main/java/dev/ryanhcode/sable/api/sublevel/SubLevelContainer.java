// Stand-in for Sable's SubLevelContainer: the sub-levels of one level. The client's container copies
// the server's sub-levels, as Sable's network sync would.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    public static synchronized SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, key -> key instanceof ServerLevel ? new ServerSubLevelContainer() : new SubLevelContainer());
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) getContainer((Level) level);
    }

    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public Collection<SubLevel> getAllSubLevels() {
        return subLevels.values();
    }

    /** Brings this client container up to the server's: new sub-levels, new poses. */
    public void syncFrom(SubLevelContainer server) {
        for (SubLevel subLevel : server.getAllSubLevels()) {
            SubLevel copy = subLevels.computeIfAbsent(subLevel.getUniqueId(), id -> new ClientSubLevel(subLevel));
            ((ClientSubLevel) copy).receivePose(subLevel.logicalPose());
        }
    }
}
