/*
 * Checks the mod's item-side behaviour through the loaded mod: creative tab contents, the item bar
 * in FE and backtank modes, air drawn across worn backtanks, which boots slot wins, tooltip lines,
 * the mode-change recipe codecs and config bounds. Tests that set config values restore the
 * defaults in a finally block through host.loadConfigs(Map.of()). The tooltip helper posts an
 * ItemTooltipEvent over a list that starts with one name line, so the mod's line lands at index 1.
 * The backtank helper fills Create's copper backtank to a fraction of its maximum air.
 */
package eu.ralrivex.gravityboots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.equipment.armor.BacktankUtil;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * The jobs creative tabs, FE storage and bar (the item bar), power rules (backtanks), crafting (recipe
 * codecs), tooltip, Curios and config, through the loaded mod.
 */
class ItemJobsTest {
    /**
     * The host every test here works through; config changes made on it persist until reloaded,
     * hence the finally blocks.
     */
    private final Host host = Host.get();

    @Test
    void creativeTabsHoldTheModItemsInTheirTabsOnly() {
        // Every tab the host recorded is checked: COMBAT may list only gravity_boots, INGREDIENTS
        // only the three parts in that order, and any other tab no item of this mod at all. The
        // tab id is the failure message.
        host.creativeTabs.forEach((tab, stacks) -> assertEquals(
                tab == CreativeModeTabs.COMBAT ? List.of("gravity_boots")
                        : tab == CreativeModeTabs.INGREDIENTS ? List.of("anti_gravity_coil", "air_adapter", "energy_adapter") : List.of(),
                stacks.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()))
                        .filter(id -> id.getNamespace().equals(CreateGravityBoots.MOD_ID)).map(ResourceLocation::getPath).toList(),
                tab.location().toString()));
    }

    @Test
    void itemBarFollowsChargeBacktankOrNothingByMode() {
        GravityBootsItem item = (GravityBootsItem) CreateGravityBoots.GRAVITY_BOOTS.get();
        ItemStack boots = new ItemStack(item);
        try {
            GravityBootsConfig.MAX_FE_CAPACITY.set(100);
            // Capacity 100 keeps the bar numbers easy to trace; in the default FE mode the bar
            // shows.
            assertTrue(item.isBarVisible(boots));
            // Charge, bar width out of 13 and colour: red when empty, orange at a quarter, green when full.
            for (int[] bar : new int[][] {{0, 0, 0xFF0000}, {25, 3, 0xFF7F00}, {100, 13, 0x00FF00}}) {
                // Worked case: 25 of 100 is a quarter, 13 * 0.25 = 3.25, and the expected width is
                // 3.
                boots.set(CreateGravityBoots.BOOT_ENERGY.get(), bar[0]);
                assertEquals(List.of(bar[1], bar[2]), List.of(item.getBarWidth(boots), item.getBarColor(boots)), "charge " + bar[0]);
            }
            // The stored 100 now exceeds the capacity of 20, yet the width expected is the full
            // 13, not wider.
            GravityBootsConfig.MAX_FE_CAPACITY.set(20);
            assertEquals(13, item.getBarWidth(boots));

            Player player = host.newWorld(GameType.SURVIVAL).player;
            // Half of the tank's maximum air; the expected width of 7 is half of 13, 6.5, going
            // up.
            player.setItemSlot(EquipmentSlot.CHEST, backtank(0.5f));
            ItemStack tankBoots = new ItemStack(item);
            // Only this stack carries its own mode; the plain boots keep following the config
            // mode.
            tankBoots.set(CreateGravityBoots.BOOT_POWER_MODE.get(), BootPowerMode.CREATE_BACKTANK);
            // The bar shows the worn tank half full, not the empty charge of the boots.
            assertTrue(item.isBarVisible(tankBoots));
            assertEquals(7, item.getBarWidth(tankBoots));
            assertNotEquals(0xFF0000, item.getBarColor(tankBoots));

            // With the config in FREE mode, boots carrying no mode of their own show no bar.
            GravityBootsConfig.BOOT_POWER_MODE.set(BootPowerMode.FREE);
            assertFalse(item.isBarVisible(boots));
        } finally {
            // Reloads the defaults so later tests see the default capacity and mode again.
            host.loadConfigs(Map.of());
        }
    }

    @Test
    void backtankAirIsDrainedAcrossSeveralTanksExceptForCreativePlayers() {
        ItemStack boots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
        boots.set(CreateGravityBoots.BOOT_POWER_MODE.get(), BootPowerMode.CREATE_BACKTANK);
        try {
            // A continuous cost of 300 is more than the first tank holds, so the draw has to span
            // both tanks.
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(300);
            // Creative runs first; the draw reports success in both modes but leaves creative
            // tanks full.
            for (GameType gameType : new GameType[] {GameType.CREATIVE, GameType.SURVIVAL}) {
                Player player = host.newWorld(gameType).player;
                // At 10 and 50 percent of the copper tank's 1000 air these hold 100 and 500.
                ItemStack first = backtank(0.1f);
                ItemStack second = backtank(0.5f);
                player.setItemSlot(EquipmentSlot.LEGS, first);
                player.setItemSlot(EquipmentSlot.CHEST, second);
                assertTrue(BootPower.consumeContinuous(player, boots));
                // A cost of 300 takes the first tank's 100, then 200 of the second's 500; creative takes nothing.
                assertEquals(gameType == GameType.CREATIVE ? List.of(100, 500) : List.of(0, 300),
                        List.of(BacktankUtil.getAir(first), BacktankUtil.getAir(second)));
            }
        } finally {
            host.loadConfigs(Map.of());
        }
    }

    @Test
    void bootsInTheFeetSlotComeBeforeThoseInTheCuriosSlot() {
        Player player = host.newWorld(GameType.SURVIVAL).player;
        ItemStack worn = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
        ItemStack curio = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
        // With only the Curios boots slot filled, those boots are the ones found.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("gravityboots_boots", 0, curio);
        assertSame(curio, BootEquipment.getBoots(player));
        // Once the feet slot is filled too, the worn pair is returned instead.
        player.setItemSlot(EquipmentSlot.FEET, worn);
        assertSame(worn, BootEquipment.getBoots(player));
    }

    @Test
    void tooltipAddsEnergyOrAirLineUnderTheName() {
        ItemStack boots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
        // 12 FE against the default capacity of 100,000.
        boots.set(CreateGravityBoots.BOOT_ENERGY.get(), 12);
        // No player: the FE line needs no wearer.
        List<Component> lines = tooltip(boots, null);
        // The added line sits at index 1, under the name line, with stored energy and capacity as
        // arguments of the translation key.
        assertEquals(Component.translatable("tooltip.gravityboots.energy_fe", 12, 100_000), lines.get(1));
        assertEquals(List.of("Boots", "12 / 100000 FE", "Power: FE"), lines.stream().map(Component::getString).toList());

        // In backtank mode the line counts worn tank air instead of FE.
        boots.set(CreateGravityBoots.BOOT_POWER_MODE.get(), BootPowerMode.CREATE_BACKTANK);
        Player player = host.newWorld(GameType.SURVIVAL).player;
        player.setItemSlot(EquipmentSlot.CHEST, backtank(0.5f));
        assertEquals("500 / 1000 Air", tooltip(boots, player).get(1).getString());
        // An empty worn tank is left out by Create but still counted.
        player.setItemSlot(EquipmentSlot.CHEST, backtank(0));
        assertEquals("0 / 1000 Air", tooltip(boots, player).get(1).getString());
        // Without a player the air line is dropped and only the mode line is added.
        assertEquals(List.of("Boots", "Power: Create Backtank air"), tooltip(boots, null).stream().map(Component::getString).toList());
        // Items other than the boots get no extra line, so only the name remains.
        assertEquals(1, tooltip(new ItemStack(CreateGravityBoots.ANTI_GRAVITY_COIL.get()), player).size());
    }

    @Test
    void bootModeChangeReadsJsonAndCrossesTheNetworkCodec() throws Exception {
        @SuppressWarnings("unchecked")
        RecipeSerializer<BootModeChangeRecipe> serializer = (RecipeSerializer<BootModeChangeRecipe>) BuiltInRegistries.RECIPE_SERIALIZER
                .get(ResourceLocation.fromNamespaceAndPath(CreateGravityBoots.MOD_ID, "boot_mode_change"));
        // The recipe file is read by a path relative to the working directory, so the test runs
        // from the project root.
        BootModeChangeRecipe recipe = serializer.codec().decode(JsonParser.parseString(Files.readString(
                Path.of("src/main/resources/data/gravityboots/recipe/gravity_boots_to_backtank.json"))).getAsJsonObject());
        assertEquals(CraftingBookCategory.EQUIPMENT, recipe.category());
        assertEquals(BootPowerMode.CREATE_BACKTANK, recipe.targetMode());

        // A buffer with null registry access for the network round trip.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(null);
        serializer.streamCodec().encode(buf, recipe);
        BootModeChangeRecipe read = serializer.streamCodec().decode(buf);
        assertEquals(CraftingBookCategory.EQUIPMENT, read.category());
        assertEquals(BootPowerMode.CREATE_BACKTANK, read.targetMode());
        // Decode consumed exactly the bytes encode wrote.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void configDefaultsRangesAndLiveReads() {
        try {
            // An empty map gives every default: FE mode, continuous cost 1, face-change cost 5,
            // capacity 100,000.
            host.loadConfigs(Map.of());
            assertEquals(List.of(BootPowerMode.FE, 1, 5, 100_000), configValues());
            // The mod's declared bounds: the costs go down to 0, the capacity to 1.
            host.loadConfigs(Map.of("max_fe_capacity", 0, "continuous_power_cost", -1, "face_change_power_cost", 7));
            // Capacity 0 and continuous cost -1 come back as 1 and 0; the in-range 7 is kept.
            assertEquals(List.of(BootPowerMode.FE, 0, 7, 1), configValues());
            // The face-change cost read from the file is what the power rules draw next.
            ItemStack boots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
            // 10 FE minus the face-change cost of 7 just loaded leaves the 3 checked below.
            boots.set(CreateGravityBoots.BOOT_ENERGY.get(), 10);
            assertTrue(BootPower.consumeFaceChange(host.newWorld(GameType.SURVIVAL).player, boots));
            assertEquals(3, BootEnergyStorage.stored(boots));
        } finally {
            host.loadConfigs(Map.of());
        }
    }

    /**
     * Order matches the expected lists: mode, continuous cost, face-change cost, capacity.
     */
    private static List<Object> configValues() {
        return List.of(GravityBootsConfig.BOOT_POWER_MODE.get(), GravityBootsConfig.CONTINUOUS_POWER_COST.get(),
                GravityBootsConfig.FACE_CHANGE_POWER_COST.get(), GravityBootsConfig.MAX_FE_CAPACITY.get());
    }

    /**
     * Lets the mod's tooltip handlers append to a mutable list that starts with one name line;
     * player may be null.
     */
    private static List<Component> tooltip(ItemStack stack, Player player) {
        List<Component> lines = new ArrayList<>(List.of(Component.literal("Boots")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        return lines;
    }

    private static ItemStack backtank(float fill) {
        ItemStack tank = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "copper_backtank")));
        // Air is maximum air times fill, cut to an int; 0.5 of the copper tank gives the 500 the
        // tooltip expects.
        tank.set(AllDataComponents.BACKTANK_AIR, (int) (BacktankUtil.maxAir(tank) * fill));
        return tank;
    }
}
