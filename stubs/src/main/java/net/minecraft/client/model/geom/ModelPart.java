// Stand-in for Minecraft's ModelPart: a model part's pivot (in sixteenths), rotation and children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, Map<String, ModelPart> children) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("No model part " + name);
        }
        return child;
    }

    /** Takes the other part's pivot and rotation. */
    public void copyFrom(ModelPart part) {
        x = part.x;
        y = part.y;
        z = part.z;
        xRot = part.xRot;
        yRot = part.yRot;
        zRot = part.zRot;
    }

    /** Moves to the part's pivot and turns by its rotation, Z then Y then X. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }
}
