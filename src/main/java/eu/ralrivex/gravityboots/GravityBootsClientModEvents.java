/*
 * Client mod-bus setup. It registers the toggle key (H by default), which GravityBootsClientEvents
 * polls each tick, and has the standalone 3D boot model baked. It also swaps
 * GravityBootsArmorModel in for the boots in the feet slot and handles the server's Feedback
 * payload. Feedback updates the local enabled flag, plays the on/off sound and shows an action-bar
 * message.
 */
package eu.ralrivex.gravityboots;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = CreateGravityBoots.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class GravityBootsClientModEvents {

    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.gravityboots.toggle", InputConstants.Type.KEYSYM, InputConstants.KEY_H,
            "key.categories.gravityboots");

    private GravityBootsClientModEvents() {
    }

    @SubscribeEvent
    public static void registerArmorModel(ModelEvent.RegisterAdditional event) {
        // Registering the standalone location makes the model manager bake it, which
        // GravityBootsArmorModel.renderToBuffer needs in order to find it by MODEL.
        event.register(GravityBootsArmorModel.MODEL);
    }

    @SubscribeEvent
    public static void registerItemExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // One model instance, created when the extension is registered, serves every entity
            // wearing these boots.
            private final GravityBootsArmorModel model = new GravityBootsArmorModel();

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                return slot == EquipmentSlot.FEET ? model : original;
            }
        }, CreateGravityBoots.GRAVITY_BOOTS.get());
    }

    @SubscribeEvent
    public static void registerKeyMapping(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_KEY);
    }

    @SubscribeEvent
    public static void registerFeedback(RegisterPayloadHandlersEvent event) {
        // Only the client-bound Feedback payload is registered here, under version "1".
        // BootNetwork.registerServerbound handles the serverbound payloads.
        event.registrar("1").playToClient(
                BootNetwork.Feedback.TYPE, BootNetwork.Feedback.STREAM_CODEC,
                GravityBootsClientModEvents::handleFeedback);
    }

    private static void handleFeedback(BootNetwork.Feedback feedback, IPayloadContext context) {
        // Player state, sound and chat must be touched on the client main thread, so the work is
        // queued there rather than run in the payload handler.
        context.enqueueWork(() -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) {
                return;
            }
            ((PlayerBootState) player).gravityboots$setEnabled(feedback.enabled());
            // Client orientation is reset only when the boots turn off; enabling leaves it as it
            // is.
            if (!feedback.enabled()) {
                AttachmentMode.resetClientOrientation(player);
            }
            // The same on/off sound plays for both states, and true sends the message to the
            // action bar instead of chat.
            player.playSound(CreateGravityBoots.BOOTS_ONOFF.get(), 1.0F, 1.0F);
            player.displayClientMessage(Component.translatable(feedback.enabled()
                    ? "message.gravityboots.enabled" : "message.gravityboots.disabled"), true);
        });
    }
}
