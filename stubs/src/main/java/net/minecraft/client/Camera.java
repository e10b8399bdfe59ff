// Stand-in for Minecraft's Camera: placed at the entity's eye between ticks and looking along its
// yaw and pitch; like Sable, it turns the look by the entity's custom orientation.
package net.minecraft.client;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTicks) {
        double yaw = Math.toRadians(entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTicks);
        double pitch = Math.toRadians(entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTicks);
        Vector3d look = new Vector3d(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Quaterniondc orientation = EntitySubLevelUtil.getCustomEntityOrientation(entity, partialTicks);
        if (orientation != null) {
            orientation.transform(look);
        }
        if (mirrored) {
            look.negate();
        }
        forwards.set((float) look.x, (float) look.y, (float) look.z);
        Vec3 eye = entity.getEyePosition(partialTicks);
        setPosition(eye.x, eye.y, eye.z);
        if (detached) {
            // Always exactly 4 blocks back along the look, with the level argument unused, where
            // Minecraft pulls a detached camera closer when blocks are in the way.
            setPosition(position.subtract(look.x * 4.0, look.y * 4.0, look.z * 4.0));
        }
    }

    public Vec3 getPosition() {
        return position;
    }

    protected void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }
}
