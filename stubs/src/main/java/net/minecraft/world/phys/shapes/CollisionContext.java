// Stand-in for Minecraft's CollisionContext: who asks for a collision shape (no block here depends on it).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    public static CollisionContext of(Entity entity) {
        return new CollisionContext();
    }

    public static CollisionContext empty() {
        return EMPTY;
    }
}
