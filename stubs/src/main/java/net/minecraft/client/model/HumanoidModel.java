// Stand-in for Minecraft's HumanoidModel: a humanoid's parts; this host keeps the legs, which armor
// is placed on, and draws no cubes of its own.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public boolean young;
    public final ModelPart leftLeg;
    public final ModelPart rightLeg;

    public HumanoidModel(ModelPart root) {
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
    }

    /** The legs hang from the hips, 2 sixteenths either side of the middle and 12 below the top of the body. */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addChild("left_leg", 2.0F, 12.0F + yOffset, 0.0F).addChild("right_leg", -2.0F, 12.0F + yOffset, 0.0F);
        return mesh;
    }

    /** Gives the other model this one's age and leg poses. */
    public void copyPropertiesTo(HumanoidModel<?> model) {
        model.young = young;
        model.leftLeg.copyFrom(leftLeg);
        model.rightLeg.copyFrom(rightLeg);
    }

    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
    }
}
