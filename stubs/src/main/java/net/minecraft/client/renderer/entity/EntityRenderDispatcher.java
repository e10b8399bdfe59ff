// Stand-in for Minecraft's EntityRenderDispatcher: draws a living entity's worn armor, with the model
// its item's client extensions give for the slot, into which the wearer's model properties (young, the
// leg poses) are copied first; the body itself is not drawn in this host.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class EntityRenderDispatcher {
    private static final int NO_OVERLAY = 0;
    private static final int WHITE = 0xFFFFFFFF;
    private final HumanoidModel<LivingEntity> wearerModel = humanoidModel();
    private final HumanoidModel<LivingEntity> armorModel = humanoidModel();

    private static HumanoidModel<LivingEntity> humanoidModel() {
        return new HumanoidModel<>(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F).getRoot().bake(64, 32));
    }

    public void render(Entity entity, double x, double y, double z, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        wearerModel.young = living.isBaby();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = living.getItemBySlot(slot);
            if (stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot) {
                // One default model serves every slot, with no part visibility set per slot, where
                // Minecraft's armor layer uses an inner model for the legs and hides the parts a
                // slot does not cover.
                HumanoidModel<?> model = IClientItemExtensions.of(armor).getHumanoidArmorModel(living, stack, slot, armorModel);
                wearerModel.copyPropertiesTo(model);
                ResourceLocation texture = armor.getArmorTexture(stack, living, slot, null, false);
                model.renderToBuffer(poseStack, buffers.getBuffer(texture), light, NO_OVERLAY, WHITE);
            }
        }
        poseStack.popPose();
    }
}
