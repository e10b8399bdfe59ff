// Stand-in for Minecraft's CollisionContext: who asks for a collision shape (no block here depends on it).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext(null);
    private final Entity entity;

    private CollisionContext(Entity entity) {
        this.entity = entity;
    }

    public static CollisionContext of(Entity entity) {
        return new CollisionContext(entity);
    }

    public static CollisionContext empty() {
        return EMPTY;
    }
}
