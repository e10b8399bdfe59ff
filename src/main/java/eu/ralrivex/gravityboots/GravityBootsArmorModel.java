/*
 * Draws the boots' standalone baked item model in place of humanoid leg cubes. renderToBuffer
 * fetches the model's unculled quads once per call, then renderBoot positions each boot on its leg
 * through applyBootTransform and emits only the quads for that side. The inherited humanoid mesh
 * is never drawn itself; it only supplies the leg poses, visibility and the young flag that the
 * renderer sets.
 */
package eu.ralrivex.gravityboots;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

/** Humanoid armor adapter for the 3D boot model. */
public final class GravityBootsArmorModel extends HumanoidModel<LivingEntity> {

    public static final ModelResourceLocation MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(CreateGravityBoots.MOD_ID, "item/gravity_boots_3d"));

    /**
     * Reseeded to 0 before every getQuads call so that any random quad variant is the same each
     * frame.
     */
    private final RandomSource random = RandomSource.create(0L);

    public GravityBootsArmorModel() {
        // The mesh is baked only so that leftLeg and rightLeg exist and can receive poses; the
        // 64x32 texture size never affects what is drawn.
        super(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F).getRoot().bake(64, 32));
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(MODEL);
        random.setSeed(0L);
        List<BakedQuad> quads = model.getQuads(null, null, random);

        pose.pushPose();
        // For young entities, halve everything and shift 1.5 units in the halved space, so both
        // boots shrink together.
        if (young) {
            pose.scale(0.5F, 0.5F, 0.5F);
            pose.translate(0.0D, 1.5D, 0.0D);
        }

        // The center values are the boots' x midpoints in sixteenths of a block: 4 for the left
        // boot and 12 for the right. renderBoot also uses the value 4 to pick the left-boot quads.
        renderBoot(pose, buffer, quads, leftLeg, 4.0F, light, overlay, color);
        renderBoot(pose, buffer, quads, rightLeg, 12.0F, light, overlay, color);
        pose.popPose();
    }

    private static void renderBoot(
            PoseStack pose, VertexConsumer buffer, List<BakedQuad> quads, ModelPart leg, float center,
            int light, int overlay, int color) {
        if (!leg.visible) {
            return;
        }

        pose.pushPose();
        applyBootTransform(pose, leg, center);
        for (BakedQuad quad : quads) {
            // The first int of a quad's vertex data is the x position stored as float bits. A
            // first vertex at x = 0.25 is below 0.5, so that quad is treated as left boot and
            // drawn only on leftLeg.
            boolean leftBoot = Float.intBitsToFloat(quad.getVertices()[0]) < 0.5F;
            if (leftBoot != (center == 4.0F)) {
                continue;
            }
            // Splits the packed ARGB colour into 0 to 1 tint factors; 0xFFFFFFFF gives 1, 1, 1, 1
            // and leaves the baked texture colours unchanged.
            buffer.putBulkData(
                    pose.last(), quad,
                    FastColor.ARGB32.red(color) / 255.0F, FastColor.ARGB32.green(color) / 255.0F,
                    FastColor.ARGB32.blue(color) / 255.0F, FastColor.ARGB32.alpha(color) / 255.0F,
                    light, overlay);
        }
        pose.popPose();
    }

    static void applyBootTransform(PoseStack pose, ModelPart leg, float center) {
        leg.translateAndRotate(pose);
        // After taking the leg's pose, this moves 12.25/16 down the leg, flips x and y while
        // resizing (negative scale), then shifts by the boot's center so it sits on the leg axis.
        // For center 4 the x shift is -0.25, and z moves by -10.5/16.
        pose.translate(0.0F, 0.765625F, 0.0F);
        pose.scale(-1.05F, -0.55F, 0.85F);
        pose.translate(-center / 16.0F, 0.0F, -0.65625F);
    }
}
