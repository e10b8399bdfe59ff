/*
 * Client game-bus handlers for the local player. While the boot state is attached, each movement
 * input update is sent to the server as a MovementIntent. Toggle key presses are drained each
 * client tick and sent as ToggleRequest payloads. The boots' tooltip gains a power mode line, plus
 * a stored energy or backtank air line depending on BootPower.mode.
 */
package eu.ralrivex.gravityboots;

import com.simibubi.create.content.equipment.armor.BacktankItem;
import com.simibubi.create.content.equipment.armor.BacktankUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = CreateGravityBoots.MOD_ID, value = Dist.CLIENT)
public final class GravityBootsClientEvents {

    private GravityBootsClientEvents() {
    }

    @SubscribeEvent
    public static void sendMovementIntent(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        // Only the local player's own input is forwarded, and only while its mode counts as
        // attached. The cast requires every player object to implement PlayerBootState.
        if (!player.isLocalPlayer() || !AttachmentMode.isAttached(((PlayerBootState) player).gravityboots$getMode())) {
            return;
        }
        PacketDistributor.sendToServer(new BootNetwork.MovementIntent(
                event.getInput().leftImpulse, event.getInput().forwardImpulse));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The loop drains every queued click, so two presses in one tick send two toggle requests.
        // With no player loaded, clicks are still consumed but nothing is sent.
        while (GravityBootsClientModEvents.TOGGLE_KEY.consumeClick()) {
            if (Minecraft.getInstance().player != null) {
                PacketDistributor.sendToServer(new BootNetwork.ToggleRequest());
            }
        }
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!event.getItemStack().is(CreateGravityBoots.GRAVITY_BOOTS.get())) {
            return;
        }

        // Both lines are inserted at index 1, just under the item name. The energy line added next
        // also goes to index 1, so it ends up above the power mode line.
        event.getToolTip().add(1, Component.translatable(
                "tooltip.gravityboots.power_mode",
                Component.translatable("tooltip.gravityboots.power_mode." + BootPower.mode(event.getItemStack()).getSerializedName())));

        switch (BootPower.mode(event.getItemStack())) {
            case FE -> event.getToolTip().add(1, Component.translatable(
                    "tooltip.gravityboots.energy_fe",
                    BootEnergyStorage.stored(event.getItemStack()), BootEnergyStorage.capacity()));
            // Without a player the air line is skipped, but the power mode line is already
            // present.
            case CREATE_BACKTANK -> {
                if (event.getEntity() == null) {
                    return;
                }
                // The list is copied so the worn chest backtank can be appended, and the contains
                // check keeps a tank that is already listed from being counted twice. For example,
                // tanks holding 900/1000 and 300/500 show 1200 / 1500.
                List<ItemStack> tanks = new ArrayList<>(BacktankUtil.getAllWithAir(event.getEntity()));
                ItemStack wornBacktank = event.getEntity().getItemBySlot(EquipmentSlot.CHEST);
                if (wornBacktank.getItem() instanceof BacktankItem && !tanks.contains(wornBacktank)) {
                    tanks.add(wornBacktank);
                }
                int air = tanks.stream().mapToInt(BacktankUtil::getAir).sum();
                int capacity = tanks.stream().mapToInt(BacktankUtil::maxAir).sum();
                event.getToolTip().add(1, Component.translatable(
                        "tooltip.gravityboots.energy_air", air, capacity));
            }
            case FREE -> {
            }
        }
    }
}
