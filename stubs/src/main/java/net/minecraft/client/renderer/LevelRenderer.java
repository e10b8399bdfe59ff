// Stand-in for Minecraft's LevelRenderer: draws each entity relative to the camera.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

public class LevelRenderer {
    /** Full block and sky light, packed as the renderer reads it. */
    private static final int FULL_BRIGHT = 0xF000F0;
    private final EntityRenderDispatcher dispatcher;

    public LevelRenderer(EntityRenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void renderEntity(Entity entity, double cameraX, double cameraY, double cameraZ, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffers) {
        double x = entity.xo + (entity.getX() - entity.xo) * partialTicks;
        double y = entity.yo + (entity.getY() - entity.yo) * partialTicks;
        double z = entity.zo + (entity.getZ() - entity.zo) * partialTicks;
        float yaw = entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTicks;
        dispatcher.render(entity, x - cameraX, y - cameraY, z - cameraZ, yaw, partialTicks, poseStack, buffers, FULL_BRIGHT);
    }
}
