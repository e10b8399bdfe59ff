// Stand-in for Minecraft's ClientLevel: the client's world. Its blocks are the server's, and its
// sub-levels are brought up to the server's each tick, standing in for chunk and Sable syncing.
package net.minecraft.client.multiplayer;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level server;
    private final Map<Integer, Entity> entities = new HashMap<>();

    public ClientLevel(Level server) {
        super(true);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void tick() {
        SubLevelContainer.getContainer(this).syncFrom(SubLevelContainer.getContainer(server));
    }
}
