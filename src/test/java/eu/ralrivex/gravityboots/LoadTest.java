/*
 * Loads the mod through the test host and checks in one test that its data components, items,
 * sounds and recipe serializer are registered, its server config reads its default, the boots
 * expose an energy capability, its three payloads and toggle key are registered, and the armor
 * model, config screen and mixins are in place. Last it posts a login event to a mock player
 * wearing the boots to show the game-bus handler runs. The id helper builds every id in the mod's
 * namespace.
 */
package eu.ralrivex.gravityboots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Agent;
import host.Host;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

/** The load job: the host loads the mod and everything it registers is reachable. */
class LoadTest {
    private final Host host = Host.get();

    @Test
    void loadingRegistersEverythingAndAppliesTheMixins() {
        for (String id : new String[] {"energy", "power_mode"}) {
            assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(id(id)), id);
        }
        for (String id : new String[] {"gravity_boots", "anti_gravity_coil", "air_adapter", "energy_adapter"}) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(id)), id);
        }
        for (String id : new String[] {"boots_onoff", "boots_facechange"}) {
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id(id)), id);
        }
        assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(id("boot_mode_change")));
        // The first config the mod's container holds is of SERVER type, and it reads its default
        // capacity once loaded.
        assertEquals(ModConfig.Type.SERVER, host.container.getConfigs().getFirst().type());
        assertEquals(100_000, GravityBootsConfig.MAX_FE_CAPACITY.get());
        ItemStack boots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
        // The boots' FE capability is served by BootEnergyStorage.
        assertInstanceOf(BootEnergyStorage.class, boots.getCapability(Capabilities.EnergyStorage.ITEM));
        // Toggle requests and movement intents flow from client to server, feedback from server to
        // client.
        assertTrue(NetworkRegistry.isRegistered(NetworkRegistry.Flow.SERVERBOUND, BootNetwork.ToggleRequest.TYPE));
        assertTrue(NetworkRegistry.isRegistered(NetworkRegistry.Flow.SERVERBOUND, BootNetwork.MovementIntent.TYPE));
        assertTrue(NetworkRegistry.isRegistered(NetworkRegistry.Flow.CLIENTBOUND, BootNetwork.Feedback.TYPE));
        // The toggle key is the only key mapping the host has recorded.
        assertEquals(List.of(GravityBootsClientModEvents.TOGGLE_KEY), host.keyMappings.getMappings());
        // With null entity and model arguments the feet slot still yields the mod's armor model.
        assertInstanceOf(GravityBootsArmorModel.class, IClientItemExtensions.of(boots.getItem())
                .getHumanoidArmorModel(null, boots, EquipmentSlot.FEET, null));
        assertNotNull(host.container.getExtensionPoint(IConfigScreenFactory.class));
        host.newWorld(GameType.SURVIVAL);
        // Checked after newWorld, which the test relies on for the baked boot model to be
        // available with quads.
        assertFalse(Minecraft.getInstance().getModelManager().getModel(GravityBootsArmorModel.MODEL).getQuads(null, null, null).isEmpty());

        // audit() makes Mixin apply every pending mixin at once, so a broken mixin shows up here;
        // the host's agent must have recorded no failures.
        MixinEnvironment.getCurrentEnvironment().audit();
        assertEquals(List.of(), Agent.FAILURES);
        // A mock survival player from the game-test helper, in a fresh ServerLevel built on the
        // host's recipes.
        Player player = new GameTestHelper(new ServerLevel(host.recipes), BlockPos.ZERO).makeMockPlayer(GameType.SURVIVAL);

        // The game-bus handler is registered: a login gives back gravity that was left off.
        player.setItemSlot(EquipmentSlot.FEET, boots);
        player.setNoGravity(true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertFalse(player.isNoGravity());
    }

    /**
     * Ids in the mod's namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(CreateGravityBoots.MOD_ID, path);
    }
}
