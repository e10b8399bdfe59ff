// Stand-in for Minecraft's EntityType: the kind of an entity and its standing size.
package net.minecraft.world.entity;

public final class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER =
            new EntityType<>(new EntityDimensions(0.6F, 1.8F, 1.62F));
    private final EntityDimensions dimensions;

    private EntityType(EntityDimensions dimensions) {
        this.dimensions = dimensions;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }
}
