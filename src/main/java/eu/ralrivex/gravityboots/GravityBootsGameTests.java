/*
 * Game tests for the Gravity Boots. They check power accounting, the crafting recipes and
 * attachment to surfaces on Sable sub-levels, calling BootPower, BootAttachmentHandler and
 * AttachmentMode directly rather than through the event bus. Tests that change the shared
 * GravityBootsConfig first save the values they touch and restore them in a finally block.
 * Attachment tests allocate a sub-level in the test level, fill its plot and place a mock player
 * wearing the boots. They step that player by hand in tick order: onPlayerPreTick, then a position
 * or velocity change, then onPlayerPostTick. The private helpers at the end build crafting grids,
 * resolve single recipe matches and map the player's foot into plot space.
 */
package eu.ralrivex.gravityboots;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.equipment.armor.BacktankUtil;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

@GameTestHolder("gravityboots")
public final class GravityBootsGameTests {

    /**
     * With the class prefix turned off, the template name is used as written, so the test loads
     * gravityboots:empty rather than a template named after the class; every test below carries
     * this same annotation pair.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void registersEnergyAndCuriosEquipment(final GameTestHelper helper) {
        // A newly created stack holds no FE, which is why the first receive of 32 is expected to
        // return exactly 32 and leave exactly 32 stored.
        final ItemStack stack = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());

        // The FE capability is looked up on this stack, and every assertion below reads and writes
        // through it, so the null check must come before any energy call.
        final IEnergyStorage energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        helper.assertTrue(energy != null, "Gravity Boots did not expose the FE capability");
        // Both flags must be true before the receive and extract round trip below can mean
        // anything; a storage that only accepts charge would fail the extract check instead.
        helper.assertTrue(energy.canReceive() && energy.canExtract(), "Gravity Boots refused to be charged or drained");
        // Worked numbers: receiving 32 into the empty store leaves 32, then extracting 1 leaves
        // 31. Both calls pass false for simulate, so each really changes the amount the next
        // assertion reads.
        helper.assertTrue(energy.receiveEnergy(32, false) == 32 && energy.getEnergyStored() == 32,
                "Gravity Boots did not store received FE");
        helper.assertTrue(energy.extractEnergy(1, false) == 1 && energy.getEnergyStored() == 31,
                "Gravity Boots did not extract FE");
        // The four config values this test changes are captured first and written back in the
        // finally block, so a failing assertion cannot leave FE mode, the two costs or the
        // capacity changed for the tests that run afterwards.
        final BootPowerMode originalMode = GravityBootsConfig.BOOT_POWER_MODE.get();
        final int originalContinuousCost = GravityBootsConfig.CONTINUOUS_POWER_COST.get();
        final int originalFaceCost = GravityBootsConfig.FACE_CHANGE_POWER_COST.get();
        final int originalCapacity = GravityBootsConfig.MAX_FE_CAPACITY.get();
        try {
            // FE mode with a continuous cost of 3 and a face-change cost of 5 turns the 31 stored
            // FE into 28 after consumeContinuous and into 23 after consumeFaceChange, the two
            // exact values asserted below.
            GravityBootsConfig.BOOT_POWER_MODE.set(BootPowerMode.FE);
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(3);
            GravityBootsConfig.FACE_CHANGE_POWER_COST.set(5);
            final Player survivalPlayer = helper.makeMockPlayer(GameType.SURVIVAL);
            // The next assertion expects 28, which is 31 minus a single cost of 3, so this
            // availability check must not draw any FE itself.
            helper.assertTrue(BootPower.canConsumeContinuous(survivalPlayer, stack),
                    "Stored FE was not available to the boots");
            helper.assertTrue(BootPower.consumeContinuous(survivalPlayer, stack) && energy.getEnergyStored() == 28,
                    "Gravity Boots did not consume the configured continuous cost");
            helper.assertTrue(BootPower.consumeFaceChange(survivalPlayer, stack) && energy.getEnergyStored() == 23,
                    "Gravity Boots did not consume the configured face-change cost");

            // With the cap set to 64, extracting 100 drains whatever is left (23 FE at this point)
            // down to zero, so the following receive of 100 can accept only 64, the new cap.
            GravityBootsConfig.MAX_FE_CAPACITY.set(64);
            energy.extractEnergy(100, false);
            helper.assertTrue(energy.receiveEnergy(100, false) == 64,
                    "Configured FE capacity was not applied");
            // Lowering the capacity below the stored 64 must keep all 64 FE, report the new limit
            // and refuse any more until it drops under it.
            GravityBootsConfig.MAX_FE_CAPACITY.set(32);
            helper.assertTrue(energy.getEnergyStored() == 64 && energy.getMaxEnergyStored() == 32 && energy.receiveEnergy(1, false) == 0,
                    "Lowering FE capacity discarded stored energy, was not reported or allowed overfilling");
        } finally {
            GravityBootsConfig.BOOT_POWER_MODE.set(originalMode);
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(originalContinuousCost);
            GravityBootsConfig.FACE_CHANGE_POWER_COST.set(originalFaceCost);
            GravityBootsConfig.MAX_FE_CAPACITY.set(originalCapacity);
        }

        // The Curios part runs after the config has been restored and reuses the same stack. A
        // creative mock player is used, and nothing after this point charges power.
        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        final Optional<ICuriosItemHandler> curios = CuriosApi.getCuriosInventory(player);
        // getCuriosInventory returns an Optional; if it were empty, the get() calls below would
        // throw instead of reporting a clear failure, so presence is asserted first.
        helper.assertTrue(curios.isPresent(), "Curios inventory was not attached to the player");
        // The slot identifier gravityboots_boots must already exist on a newly made player's
        // Curios inventory; the equip call below writes into index 0 of that same slot.
        helper.assertTrue(curios.get().getStacksHandler("gravityboots_boots").isPresent(),
                "Curios did not register the Gravity Boots slot for players");
        curios.get().setEquippedCurio("gravityboots_boots", 0, stack);
        // At this point only the Curios slot holds the boots and the FEET armour slot is empty, so
        // BootEquipment.getBoots has to look beyond vanilla armour to find them.
        helper.assertTrue(BootEquipment.getBoots(player).is(CreateGravityBoots.GRAVITY_BOOTS.get()),
                "Gravity Boots were not detected in the Curios slot");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void consumesCreateBacktankAir(final GameTestHelper helper) {
        // Same save-and-restore pattern as the previous test, limited to the mode and the
        // continuous cost that this test changes.
        final BootPowerMode originalMode = GravityBootsConfig.BOOT_POWER_MODE.get();
        final int originalContinuousCost = GravityBootsConfig.CONTINUOUS_POWER_COST.get();
        try {
            GravityBootsConfig.BOOT_POWER_MODE.set(BootPowerMode.CREATE_BACKTANK);
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(7);
            final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            // The backtank is looked up in the item registry by Create's id and filled to its own
            // maxAir, so the later check can compare against fullAir - 7 without knowing the tank
            // size.
            final ItemStack backtank = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "copper_backtank")));
            final int fullAir = BacktankUtil.maxAir(backtank);
            backtank.set(AllDataComponents.BACKTANK_AIR, fullAir);
            // The backtank goes into the chest armour slot. The boots stack made below is never
            // equipped; it is only handed to BootPower together with the player who wears the
            // tank.
            player.setItemSlot(EquipmentSlot.CHEST, backtank);

            final ItemStack boots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
            helper.assertTrue(BootPower.canConsumeContinuous(player, boots),
                    "Create Backtank air was not detected");
            helper.assertTrue(BootPower.consumeContinuous(player, boots),
                    "Create Backtank air was not consumed");
            // The boots hold no FE, so a true result from consumeContinuous has to come from the
            // tank. With a cost of 7, a tank that started at fullAir must read exactly fullAir - 7
            // afterwards.
            helper.assertTrue(BacktankUtil.getAir(backtank) == fullAir - 7,
                    "Gravity Boots did not consume the configured amount of Create Backtank air");
        } finally {
            GravityBootsConfig.BOOT_POWER_MODE.set(originalMode);
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(originalContinuousCost);
        }
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void craftedBootAdapterSelectsPowerMode(final GameTestHelper helper) {
        // This test checks which power source one stack picks: the stack's own BOOT_POWER_MODE
        // component against the global config, and the global FREE setting against both.
        final BootPowerMode originalMode = GravityBootsConfig.BOOT_POWER_MODE.get();
        final int originalCost = GravityBootsConfig.CONTINUOUS_POWER_COST.get();
        try {
            // The global mode is FE and the cost is 7, so any drop in backtank air below can only
            // come from a stack whose own component selects the backtank.
            GravityBootsConfig.BOOT_POWER_MODE.set(BootPowerMode.FE);
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(7);
            final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            final ItemStack backtank = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "copper_backtank")));
            final int fullAir = BacktankUtil.maxAir(backtank);
            backtank.set(AllDataComponents.BACKTANK_AIR, fullAir);
            player.setItemSlot(EquipmentSlot.CHEST, backtank);

            final ItemStack airBoots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
            airBoots.set(CreateGravityBoots.BOOT_POWER_MODE.get(), BootPowerMode.CREATE_BACKTANK);
            // The global config says FE, yet the stack's CREATE_BACKTANK component must win.
            // mode() must return the component's value, and one continuous charge must take
            // exactly 7 air from the full tank.
            helper.assertTrue(BootPower.mode(airBoots) == BootPowerMode.CREATE_BACKTANK
                            && BootPower.consumeContinuous(player, airBoots)
                            && BacktankUtil.getAir(backtank) == fullAir - 7,
                    "The boots' Air Adapter did not select and consume Create Backtank air");

            // This stack carries 12 stored FE but, after the remove call, no mode component at
            // all; with the global mode at FE, mode() must resolve it to FE rather than fail on
            // the missing value.
            final ItemStack oldBoots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
            oldBoots.set(CreateGravityBoots.BOOT_ENERGY.get(), 12);
            oldBoots.remove(CreateGravityBoots.BOOT_POWER_MODE.get());
            helper.assertTrue(BootPower.mode(oldBoots) == BootPowerMode.FE,
                    "A legacy pair without a mode component did not default to FE");

            // A global FREE setting must override the stack's CREATE_BACKTANK component. mode()
            // must report FREE, and a face change must succeed while the tank stays at fullAir -
            // 7, the level left by the earlier charge.
            GravityBootsConfig.BOOT_POWER_MODE.set(BootPowerMode.FREE);
            helper.assertTrue(BootPower.mode(airBoots) == BootPowerMode.FREE
                            && BootPower.consumeFaceChange(player, airBoots)
                            && BacktankUtil.getAir(backtank) == fullAir - 7,
                    "The Free override did not bypass power consumption");
        } finally {
            GravityBootsConfig.BOOT_POWER_MODE.set(originalMode);
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(originalCost);
        }
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void allPowerAndConversionRecipesMatchUniquely(final GameTestHelper helper) {
        // Each id is resolved through item(), which gives a one-item stack; the same instances are
        // placed into several of the grids below.
        final ItemStack coil = item("gravityboots:anti_gravity_coil");
        final ItemStack copper = item("create:copper_sheet");
        final ItemStack redstone = item("minecraft:redstone");
        final ItemStack tube = item("create:electron_tube");
        final ItemStack alloy = item("create:andesite_alloy");
        final ItemStack airAdapter = item("gravityboots:air_adapter");
        final ItemStack energyAdapter = item("gravityboots:energy_adapter");
        final ItemStack divingBoots = item("create:copper_diving_boots");
        final ItemStack empty = ItemStack.EMPTY;

        // Grids are written row by row, three stacks per row, with ItemStack.EMPTY in unused
        // cells. The coil recipe must be the only match, and its result must have a count of 2,
        // not just the right item.
        final ItemStack coilResult = craftingResult(helper, grid(
                copper, redstone, copper,
                copper, tube, copper,
                empty, alloy, empty));
        helper.assertTrue(coilResult.is(CreateGravityBoots.ANTI_GRAVITY_COIL.get()) && coilResult.getCount() == 2,
                "The coil recipe did not produce two coils");

        // Both adapter recipes put three ingredients across the top row and leave the other two
        // rows empty; each grid must match exactly one recipe.
        final ItemStack airResult = craftingResult(helper, grid(
                item("create:fluid_pipe"), item("create:brass_sheet"), item("create:cogwheel"),
                empty, empty, empty,
                empty, empty, empty));
        helper.assertTrue(airResult.is(CreateGravityBoots.AIR_ADAPTER.get()), "Air Adapter recipe did not match");

        final ItemStack energyResult = craftingResult(helper, grid(
                tube, item("create:brass_sheet"), redstone,
                empty, empty, empty,
                empty, empty, empty));
        helper.assertTrue(energyResult.is(CreateGravityBoots.ENERGY_ADAPTER.get()), "Energy Adapter recipe did not match");

        // The boots recipe puts a coil on each side of the diving boots with the adapter below.
        // The adapter alone decides the BOOT_POWER_MODE component on the result: FE here and
        // CREATE_BACKTANK in the next grid.
        final ItemStack feBoots = craftingResult(helper, grid(
                coil, divingBoots, coil,
                empty, energyAdapter, empty,
                empty, empty, empty));
        // Both the item and its mode component are checked, because the two boots grids differ
        // only in the adapter and would produce the same item.
        helper.assertTrue(feBoots.is(CreateGravityBoots.GRAVITY_BOOTS.get())
                        && feBoots.get(CreateGravityBoots.BOOT_POWER_MODE.get()) == BootPowerMode.FE,
                "The Energy Adapter did not craft FE boots");

        final ItemStack airBoots = craftingResult(helper, grid(
                coil, divingBoots, coil,
                empty, airAdapter, empty,
                empty, empty, empty));
        helper.assertTrue(airBoots.is(CreateGravityBoots.GRAVITY_BOOTS.get())
                        && airBoots.get(CreateGravityBoots.BOOT_POWER_MODE.get()) == BootPowerMode.CREATE_BACKTANK,
                "The Air Adapter did not craft Backtank boots");
        // Energy of 1937, a custom name and damage of 9 are added before the conversion, so the
        // assertion can check that the conversion recipe carries each of them onto the result
        // instead of building new boots.
        airBoots.set(CreateGravityBoots.BOOT_ENERGY.get(), 1_937);
        airBoots.set(DataComponents.CUSTOM_NAME, Component.literal("Preserved boots"));
        airBoots.set(DataComponents.DAMAGE, 9);
        // A conversion grid holds just the target adapter and the boots, side by side in the top
        // row; here the Energy Adapter turns the air boots into FE boots.
        final ItemStack convertedToFe = craftingResult(helper, grid(
                energyAdapter, airBoots, empty,
                empty, empty, empty,
                empty, empty, empty));
        helper.assertTrue(convertedToFe.is(CreateGravityBoots.GRAVITY_BOOTS.get())
                        && convertedToFe.get(CreateGravityBoots.BOOT_POWER_MODE.get()) == BootPowerMode.FE
                        && BootEnergyStorage.stored(convertedToFe) == 1_937
                        && convertedToFe.get(DataComponents.CUSTOM_NAME).equals(Component.literal("Preserved boots"))
                        && convertedToFe.get(DataComponents.DAMAGE) == 9,
                "Converting to FE did not preserve the boots' data");

        // In the other direction, 41 FE stored on the FE boots must survive the switch to
        // CREATE_BACKTANK, read back through BootEnergyStorage.stored.
        feBoots.set(CreateGravityBoots.BOOT_ENERGY.get(), 41);
        final ItemStack convertedToAir = craftingResult(helper, grid(
                airAdapter, feBoots, empty,
                empty, empty, empty,
                empty, empty, empty));
        helper.assertTrue(convertedToAir.get(CreateGravityBoots.BOOT_POWER_MODE.get()) == BootPowerMode.CREATE_BACKTANK
                        && BootEnergyStorage.stored(convertedToAir) == 41,
                "Converting to Backtank air did not preserve stored FE");
        // Boots combined with the adapter for the mode they already have must match nothing at
        // all. matchingCraftingRecipes is used directly because craftingResult asserts exactly one
        // match.
        helper.assertTrue(matchingCraftingRecipes(helper, grid(
                        feBoots, energyAdapter, empty,
                        empty, empty, empty,
                        empty, empty, empty)).isEmpty(),
                "Using the current adapter unexpectedly matched a mode-conversion recipe");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void uprightSurfacesDoNotNeedContinuousPower(final GameTestHelper helper) {
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final BootPowerMode originalMode = GravityBootsConfig.BOOT_POWER_MODE.get();
        final int originalContinuousCost = GravityBootsConfig.CONTINUOUS_POWER_COST.get();
        final int originalFaceCost = GravityBootsConfig.FACE_CHANGE_POWER_COST.get();
        try {
            GravityBootsConfig.BOOT_POWER_MODE.set(BootPowerMode.FE);
            // Both costs are 0, which separates having power from affording a cost. hasPower must
            // still depend on stored FE, while the consume calls must succeed with none stored.
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(0);
            GravityBootsConfig.FACE_CHANGE_POWER_COST.set(0);

            final ItemStack unpoweredBoots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
            // A new stack holds 0 FE, so hasPower must be false even though no cost would be
            // charged; setting the energy component to 1 must turn it true.
            helper.assertTrue(!BootPower.hasPower(player, unpoweredBoots),
                    "Empty boots must stay inactive even when the configured cost is zero");

            unpoweredBoots.set(CreateGravityBoots.BOOT_ENERGY.get(), 1);
            helper.assertTrue(BootPower.hasPower(player, unpoweredBoots),
                    "Recharging must make enabled boots available again");

            // Back at 0 stored FE, the availability check and both consume calls must all return
            // true, because every charge is 0. hasPower and the consume checks therefore answer
            // different questions.
            unpoweredBoots.set(CreateGravityBoots.BOOT_ENERGY.get(), 0);
            helper.assertTrue(BootPower.canConsumeContinuous(player, unpoweredBoots)
                            && BootPower.consumeContinuous(player, unpoweredBoots)
                            && BootPower.consumeFaceChange(player, unpoweredBoots),
                    "Zero continuous and face-change costs should work without stored FE");
        } finally {
            GravityBootsConfig.BOOT_POWER_MODE.set(originalMode);
            GravityBootsConfig.CONTINUOUS_POWER_COST.set(originalContinuousCost);
            GravityBootsConfig.FACE_CHANGE_POWER_COST.set(originalFaceCost);
        }

        // tickCount is set by hand to fix the timing. At tick 1, neither the upright (0, 1, 0) nor
        // the sideways (1, 0, 0) up vector may charge. At tick 20, sideways and upside-down (0,
        // -1, 0) must charge, and upright still must not.
        player.tickCount = 1;
        helper.assertTrue(!BootPower.shouldConsumeContinuous(player, new Vec3(0.0, 1.0, 0.0))
                        && !BootPower.shouldConsumeContinuous(player, new Vec3(1.0, 0.0, 0.0)),
                "Continuous cost should not apply upright or more than once each second");
        player.tickCount = 20;
        helper.assertTrue(!BootPower.shouldConsumeContinuous(player, new Vec3(0.0, 1.0, 0.0)),
                "World-upright movement should not use continuous power");
        helper.assertTrue(BootPower.shouldConsumeContinuous(player, new Vec3(1.0, 0.0, 0.0))
                        && BootPower.shouldConsumeContinuous(player, new Vec3(0.0, -1.0, 0.0)),
                "Sideways and upside-down attachment should use continuous power");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void walkAnimationUsesMovementRelativeToAttachedFace(final GameTestHelper helper) {
        // The pose's position is set in raw world coordinates, not through helper.absolutePos. No
        // blocks are placed in this sub-level; it only supplies the unique id written into the
        // support field.
        final Pose3d pose = new Pose3d();
        pose.position().set(1.5, 2.5, 1.5);
        final ServerSubLevel structure = (ServerSubLevel) SubLevelContainer.getContainer(helper.getLevel())
                .allocateNewSubLevel(pose);
        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        // The player is cast to PlayerBootState so that the support and mode can be set directly,
        // skipping detection. The state now says the player is attached to this sub-level's EAST
        // face.
        final PlayerBootState state = ((PlayerBootState) player);
        state.gravityboots$setSupport(structure.getUniqueId());
        state.gravityboots$setMode(AttachmentMode.encode(Direction.EAST, true));

        // With zero delta movement, the animation distance must be 0, so the animation reads
        // recorded movement rather than any position change a moving platform could cause.
        player.setDeltaMovement(Vec3.ZERO);
        helper.assertTrue(BootAttachmentHandler.walkAnimationDistance(player, 0.25f) == 0.0f,
                "Platform-carried position changes should not animate walking while the player is still");

        // World +X is the east face's normal; only the two units along the face should count.
        BootAttachmentHandler.recordWalkMovement(player, new Vec3(1.0, 2.0, 0.0));
        // Keeping the normal part as well would give a length of sqrt(5), about 2.236, which the
        // 1e-6 tolerance around 2.0 rejects.
        helper.assertTrue(Math.abs(BootAttachmentHandler.walkAnimationDistance(player, 0.0f) - 2.0f) < 1.0e-6,
                "Walk animation should follow movement along the attached face and ignore normal movement");
        helper.succeed();
    }

    /** Real blocks must not anchor a player, even when their collision shape is not a full cube. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void doesNotAttachToOrdinaryWorldBlocks(final GameTestHelper helper) {
        // Both blocks go into the ordinary world at test-relative cells converted with
        // absolutePos; no sub-level is allocated in this test.
        helper.setBlock(1, 1, 1, Blocks.OAK_LOG);
        helper.setBlock(3, 1, 1, Blocks.WHITE_CARPET);
        final Player logPlayer = helper.makeMockPlayer(GameType.CREATIVE);
        final BlockPos log = helper.absolutePos(new BlockPos(1, 1, 1));
        // The player stands 0.30 west of the log's west face, at mid height. A vanilla player is
        // 0.6 wide, so its box just touches that face without overlapping it.
        logPlayer.moveTo(log.getX() - 0.30, log.getY() + 0.5, log.getZ() + 0.5);
        logPlayer.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        // A new handler is built and its tick method is called directly with a hand-made Post
        // event, so no event bus and no real player tick take part.
        final var handler = new BootAttachmentHandler();
        handler.onPlayerPostTick(new PlayerTickEvent.Post(logPlayer));
        // Mode NONE means unattached, and gravity must still be on.
        helper.assertTrue(((PlayerBootState) logPlayer).gravityboots$getMode() == AttachmentMode.NONE
                        && !logPlayer.isNoGravity(),
                "boots attached to an ordinary world log");

        final Player carpetPlayer = helper.makeMockPlayer(GameType.CREATIVE);
        final BlockPos carpet = helper.absolutePos(new BlockPos(3, 1, 1));
        // A carpet's top is 1/16 of a block, 0.0625, above its base, so this player stands exactly
        // on the carpet's collision surface in the world.
        carpetPlayer.moveTo(carpet.getX() + 0.5, carpet.getY() + 0.0625, carpet.getZ() + 0.5);
        carpetPlayer.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        handler.onPlayerPostTick(new PlayerTickEvent.Post(carpetPlayer));
        helper.assertTrue(((PlayerBootState) carpetPlayer).gravityboots$getMode() == AttachmentMode.NONE,
                "boots attached to ordinary world carpet");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void attachesToThinCarpetOnSubLevel(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        // The sub-level's position is the absolute world position of the test's (1, 2, 1) cell,
        // with no 0.5 offset.
        final BlockPos origin = helper.absolutePos(new BlockPos(1, 2, 1));
        final Pose3d pose = new Pose3d();
        pose.position().set(origin.getX(), origin.getY(), origin.getZ());
        final ServerSubLevel structure = (ServerSubLevel) SubLevelContainer.getContainer(level)
                .allocateNewSubLevel(pose);
        final LevelPlot plot = structure.getPlot();
        // Blocks are written through the embedded accessor only after newEmptyChunk has set up the
        // plot's center chunk.
        plot.newEmptyChunk(plot.getCenterChunk());
        // A log under the carpet inside the plot supports it.
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(0, -1, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        // These tests treat positions given to the embedded accessor as offsets from the plot's
        // center block, which is why localFoot subtracts that block. Flag 3 asks for a block
        // update and a client sync.
        plot.getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.WHITE_CARPET.defaultBlockState(), 3);
        // updateLastPose runs after the block edits and before any handler tick, as in the other
        // tests here that fill a plot.
        structure.updateLastPose();

        // The boots go into the vanilla FEET slot, as in the other attachment tests, not into the
        // Curios slot.
        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        final BlockPos center = plot.getCenterBlock();
        // The start point is 0.1 above the center block's base in plot space, converted to world
        // space through the logical pose. The carpet top is at 0.0625, so attaching must move the
        // foot down by 0.0375.
        final Vector3d above = structure.logicalPose().transformPosition(new Vector3d(
                center.getX() + 0.5, center.getY() + 0.1, center.getZ() + 0.5));
        player.moveTo(above.x, above.y, above.z);
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(structure);

        final var handler = new BootAttachmentHandler();
        final PlayerBootState state = ((PlayerBootState) player);
        // The state is read before any tick, so this checks the enabled flag's default on a new
        // player.
        helper.assertTrue(state.gravityboots$isEnabled(), "gravity boots were not enabled by default");
        // One post-tick must find the carpet, attach with the UP face and set the plot-space foot
        // height to 0.0625 within 1e-6.
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        helper.assertTrue(state.gravityboots$getMode() == AttachmentMode.encode(Direction.UP, true)
                        && Math.abs(localFoot(player, structure).y - 0.0625) < 1.0e-6,
                "boots did not attach to the carpet's collision height");
        // Losing the attachment must restore gravity so the boots can reattach.
        state.gravityboots$setMode(AttachmentMode.NONE);
        // The pre-tick clears no-gravity once the mode is NONE. Without it the post-tick below could
        // not reattach.
        handler.onPlayerPreTick(new PlayerTickEvent.Pre(player));
        // Only the pre-tick runs before this check. The next post-tick must then bring back some
        // attached mode; here the face is not pinned, only isAttached is tested.
        helper.assertTrue(!player.isNoGravity(), "lost attachment left gravity disabled");
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        helper.assertTrue(AttachmentMode.isAttached(state.gravityboots$getMode()),
                "boots did not reattach after gravity recovery");
        // toggleEnabled returns the new enabled state: false on this first call, true on the next.
        // Disabling must at once clear the mode, drop the support id and turn gravity back on,
        // without waiting for a tick.
        helper.assertTrue(!handler.toggleEnabled(player)
                        && state.gravityboots$getMode() == AttachmentMode.NONE
                        && state.gravityboots$getSupport() == null
                        && !player.isNoGravity(),
                "disabling gravity boots did not release the attachment cleanly");
        // A post-tick while disabled must not reattach, even though the player still stands on the
        // carpet and still tracks the sub-level.
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        helper.assertTrue(state.gravityboots$getMode() == AttachmentMode.NONE,
                "disabled boots automatically reattached to the sublevel");
        helper.assertTrue(handler.toggleEnabled(player), "gravity boots did not re-enable");
        // After re-enabling, one post-tick must restore the exact UP attachment, not just any
        // attached mode.
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        helper.assertTrue(state.gravityboots$getMode() == AttachmentMode.encode(Direction.UP, true),
                "re-enabled boots did not restore sublevel attachment");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void attachesToWallWhenWalkingIntoIt(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos supportPos = helper.absolutePos(new BlockPos(1, 1, 1));
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        final Pose3d pose = new Pose3d();
        // This sub-level is centred on the middle of the (1, 1, 1) cell, hence the 0.5 added on
        // each axis.
        pose.position().set(supportPos.getX() + 0.5, supportPos.getY() + 0.5, supportPos.getZ() + 0.5);
        final ServerSubLevel structure = (ServerSubLevel) container.allocateNewSubLevel(pose);
        final LevelPlot plot = structure.getPlot();
        plot.newEmptyChunk(plot.getCenterChunk());

        // Layout as offsets from the center block: a floor block at (0, -1, 0), and stone walls at
        // x 1 and x -1 covering z 0 to 2 at y 0 and z 0 to 1 at y 1. The player starts on the
        // floor between them at local (0.5, 0, 0.5).
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(0, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(1, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(1, 0, 2), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(-1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(-1, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(-1, 0, 2), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(1, 1, 0), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(1, 1, 1), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(-1, 1, 0), Blocks.STONE.defaultBlockState(), 3);
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(-1, 1, 1), Blocks.STONE.defaultBlockState(), 3);
        structure.updateLastPose();

        final BlockPos center = plot.getCenterBlock();
        final Vector3d localFeet = new Vector3d(center.getX() + 0.5, center.getY(), center.getZ() + 0.5);
        final Vector3d worldFeet = structure.logicalPose().transformPosition(localFeet);

        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.moveTo(worldFeet.x, worldFeet.y, worldFeet.z);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(structure);
        final var handler = new BootAttachmentHandler();
        // Both walls use the same fixture. WEST is the face of the x 1 wall that looks toward the
        // player, and EAST is the face of the x -1 wall.
        for (final Direction wallFace : new Direction[]{Direction.WEST, Direction.EAST}) {
            // Before the second pass, the first attachment is undone by hand (mode NONE, gravity
            // on) and the player is put back at the start, so the EAST pass also begins from the
            // floor.
            if (wallFace == Direction.EAST) {
                ((PlayerBootState) player).gravityboots$setMode(AttachmentMode.NONE);
                player.setNoGravity(false);
                player.moveTo(worldFeet.x, worldFeet.y, worldFeet.z);
            }
            // Each pass starts by attaching to the floor with the UP face; the wall switch is then
            // checked as a change away from that mode.
            handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
            helper.assertTrue(((PlayerBootState) player).gravityboots$getMode() == AttachmentMode.encode(Direction.UP, true),
                    "boots did not attach to the sublevel floor before the wall");

            final SubLevelEntityCollision.CollisionInfo initialCollision = ((EntityMovementExtension) player)
                    .sable$getCollisionInfo();
            // Positions are changed only with moveTo, so no Sable collision pass runs. This check
            // confirms that no contact data for this structure exists for the wall switch to rely
            // on.
            helper.assertTrue(initialCollision == null || initialCollision.firstCollisions == null
                            || !initialCollision.firstCollisions.containsKey(structure),
                    "packet-style wall movement test unexpectedly has Sable contact-normal data");
            // Steps of 0.1 toward the wall: a wall face 0.5 from the player's centre is reached,
            // given the 0.3 half-width, after two steps. The loop allows 8 before the assertion
            // reports failure.
            final double stepX = wallFace == Direction.WEST ? 0.1 : -0.1;
            for (int step = 0; step < 8; step++) {
                // Each step follows tick order: pre-tick, then the position and velocity change,
                // then post-tick. The loop stops early once the wall mode is reached.
                handler.onPlayerPreTick(new PlayerTickEvent.Pre(player));
                player.moveTo(player.getX() + stepX, player.getY(), player.getZ());
                // The 0.3 vertical velocity is an impulse along the floor's normal; after the
                // switch it must not push the player away from the wall, which the dot-product
                // check below tests.
                player.setDeltaMovement(stepX, 0.3, 0.0);
                handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
                if (((PlayerBootState) player).gravityboots$getMode() == AttachmentMode.encode(wallFace, true)) {
                    break;
                }
            }
            final byte mode = ((PlayerBootState) player).gravityboots$getMode();
            helper.assertTrue(mode == AttachmentMode.encode(wallFace, true),
                    "walking into a sublevel wall did not switch from floor to " + wallFace
                            + " (mode=" + mode + ", collision=" + player.horizontalCollision
                            + ", position=" + player.position() + ")");
            final Vector3d wallFoot = localFoot(player, structure);
            // Expected wall plane in plot space: the x 1 block's west face lies at x 1.0 and the x
            // -1 block's east face at x 0.0. The foot must land within 0.02 of that plane.
            final double wallX = wallFace == Direction.WEST ? 1.0 : 0.0;
            helper.assertTrue(Math.abs(wallFoot.x - wallX) < 0.02,
                    "wall snap left the feet away from the wall (localFoot=" + wallFoot + ")");
            final Vec3 wallUp = AttachmentMode.worldUp(player, 0.0F);
            final Vec3 velocity = player.getDeltaMovement();
            // After the switch, the velocity must have no part along the wall's up (within 1e-6)
            // but must not be zeroed: its squared length has to stay above 1e-4.
            helper.assertTrue(Math.abs(velocity.dot(wallUp)) < 1.0e-6 && velocity.lengthSqr() > 1.0e-4,
                    "wall contact converted floor-normal impulse into a wall launch");

            // Walk along the wall's inner face; the wall attachment must hold.
            for (int step = 0; step < 5; step++) {
                // Five steps of 0.1 along +Z take the player from z 0.5 to z 1.0, all in front of
                // wall blocks that reach z 2 at floor level; after every step the same wall mode
                // must hold.
                handler.onPlayerPreTick(new PlayerTickEvent.Pre(player));
                player.moveTo(player.getX(), player.getY(), player.getZ() + 0.1);
                player.setDeltaMovement(0.0, 0.0, 0.1);
                handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
                final byte continuedMode = ((PlayerBootState) player).gravityboots$getMode();
                final Vector3d localFoot = localFoot(player, structure);
                final SubLevelEntityCollision.CollisionInfo collision = ((EntityMovementExtension) player)
                        .sable$getCollisionInfo();
                // The message prints the mode, foot, collision flags, movement and any Sable
                // contact, so a failing step can be diagnosed from the test log alone.
                helper.assertTrue(continuedMode == AttachmentMode.encode(wallFace, true),
                        "wall attachment did not persist while walking along the inner face"
                                + " (mode=" + continuedMode
                                + ", expected=" + wallFace
                                + ", localFoot=" + localFoot
                                + ", horizontalCollision=" + player.horizontalCollision
                                + ", verticalCollision=" + player.verticalCollision
                                + ", movement=" + player.getDeltaMovement()
                                + ", preMovement=" + (collision == null ? null : collision.preDeltaMovement)
                                + ", firstContact=" + (collision == null || collision.firstCollisions == null
                                        ? null : collision.firstCollisions.get(structure)) + ")");
            }
        }
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void attachesToUndersideOfSubLevel(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos supportPos = helper.absolutePos(new BlockPos(1, 2, 1));
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        final Pose3d pose = new Pose3d();
        // The sub-level sits at the (1, 2, 1) cell, one cell higher than in the wall test.
        pose.position().set(supportPos.getX() + 0.5, supportPos.getY() + 0.5, supportPos.getZ() + 0.5);
        final ServerSubLevel structure = (ServerSubLevel) container.allocateNewSubLevel(pose);
        final LevelPlot plot = structure.getPlot();
        plot.newEmptyChunk(plot.getCenterChunk());
        plot.getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.OAK_LOG.defaultBlockState(), 3);
        structure.updateLastPose();

        final BlockPos plotCenter = plot.getCenterBlock();
        // The feet start 0.10 below the log's underside in plot space, so the nearest face is the
        // bottom one, and the handler must choose the DOWN face.
        final Vector3d localFeet = new Vector3d(plotCenter.getX() + 0.5, plotCenter.getY() - 0.10,
                plotCenter.getZ() + 0.5);
        final Vector3d worldFeet = structure.logicalPose().transformPosition(localFeet);
        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.moveTo(worldFeet.x, worldFeet.y, worldFeet.z);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(structure);

        new BootAttachmentHandler().onPlayerPostTick(new PlayerTickEvent.Post(player));
        helper.assertTrue(((PlayerBootState) player).gravityboots$getMode() == AttachmentMode.encode(Direction.DOWN, true),
                "boots did not attach to the underside of a log");
        // The body's up, taken from Sable's custom entity orientation, must point to (0, -1, 0)
        // within a squared distance of 1e-8; that is, the player hangs head down from the log.
        final Vector3d up = EntitySubLevelUtil.getCustomEntityOrientation(player, 0.0F)
                .transform(0.0, 1.0, 0.0, new Vector3d());
        helper.assertTrue(up.distanceSquared(0.0, -1.0, 0.0) < 1.0e-8,
                "underside orientation does not point away from the ceiling");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void followsRotatingSubLevel(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos supportPos = helper.absolutePos(new BlockPos(1, 1, 1));
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        final Pose3d pose = new Pose3d();
        pose.position().set(supportPos.getX() + 0.5, supportPos.getY() + 0.5, supportPos.getZ() + 0.5);
        final ServerSubLevel structure = (ServerSubLevel) container.allocateNewSubLevel(pose);
        final LevelPlot plot = structure.getPlot();
        plot.newEmptyChunk(plot.getCenterChunk());
        plot.getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.OAK_LOG.defaultBlockState(), 3);
        structure.updateLastPose();

        final BlockPos plotCenter = plot.getCenterBlock();
        // Start point in plot space: 0.3 west of the log's west face at x 0 (the player's
        // half-width), at floor height and mid-depth, so the player's box touches only the west
        // face.
        final Vector3d localPlayer = new Vector3d(plotCenter.getX() - 0.3, plotCenter.getY(),
                plotCenter.getZ() + 0.5);
        final Vector3d startPosition = structure.logicalPose().transformPosition(localPlayer);

        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.moveTo(startPosition.x, startPosition.y, startPosition.z);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(structure);
        // Two checks guard the fixture: Sable must still report the tracking set by hand, and the
        // log in the plot must have a non-empty collision shape. Otherwise a failed attachment
        // would really be a setup fault.
        helper.assertTrue(Sable.HELPER.getTrackingSubLevel(player) == structure,
                "Sable did not retain the test player's sublevel tracking");
        helper.assertTrue(!plot.getEmbeddedLevelAccessor().getBlockState(BlockPos.ZERO).getCollisionShape(
                        plot.getEmbeddedLevelAccessor(), BlockPos.ZERO, CollisionContext.empty()).isEmpty(),
                "Sable test structure does not contain a walkable collision shape");
        final Vector3d localEye = new Vector3d(player.getX(), player.getY() + player.getEyeHeight(), player.getZ());
        structure.logicalPose().transformPositionInverse(localEye);
        localEye.sub(plotCenter.getX(), plotCenter.getY(), plotCenter.getZ());
        final var handler = new BootAttachmentHandler();
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        // The first post-tick must attach to the west face; expectedMode is kept for the
        // comparison after the structure moves.
        final byte expectedMode = AttachmentMode.encode(Direction.WEST, true);
        final byte attachedMode = ((PlayerBootState) player).gravityboots$getMode();
        helper.assertTrue(attachedMode == expectedMode, "boots did not attach to the west side of the Sable block");

        // Push the player away from the wall along its normal; the boots must pull the foot back.
        final Vec3 wallUp = AttachmentMode.worldUp(player, 0.0F);
        // wallUp is the west face's normal, local -X, so moving 0.35 along it opens a 0.35 gap
        // from the wall; the next post-tick must pull the foot back.
        player.moveTo(player.getX() + wallUp.x * 0.35,
                player.getY() + wallUp.y * 0.35,
                player.getZ() + wallUp.z * 0.35);
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        // The foot is rebuilt as the eye point minus eyeHeight along wallUp, the same construction
        // localFoot uses. In plot space its x must be within 1e-5 of the wall plane at x 0.
        final Vector3d heldFeet = new Vector3d(player.getX(), player.getY() + player.getEyeHeight(), player.getZ())
                .sub(new Vector3d(wallUp.x, wallUp.y, wallUp.z).mul(player.getEyeHeight()));
        structure.logicalPose().transformPositionInverse(heldFeet);
        heldFeet.sub(plotCenter.getX(), plotCenter.getY(), plotCenter.getZ());
        helper.assertTrue(Math.abs(heldFeet.x) < 1.0e-5,
                "boots did not pull the foot anchor back to the moving wall");

        // The player's plot-space position is saved before the structure moves, so the player can
        // be put back at the same local point after the teleport, as if carried by the structure.
        final Vector3d localPosition = new Vector3d(player.getX(), player.getY(), player.getZ());
        structure.logicalPose().transformPositionInverse(localPosition);
        final Vector3d movedPosition = new Vector3d(structure.logicalPose().position())
                .add(2.0, 0.0, 0.0);
        // Worked example: a 90 degree turn about Y maps the west face's local up (-1, 0, 0) to
        // world (0, 0, 1), the expectedUp computed below; the structure also shifts 2 blocks along
        // X.
        final Quaterniond movedOrientation = new Quaterniond().rotationY(Math.PI / 2.0);
        SubLevelContainer.getContainer(level).physicsSystem().getPipeline()
                .teleport(structure, movedPosition, movedOrientation);
        // updateLastPose runs right after the teleport and before the player is moved back to the
        // saved local point.
        structure.updateLastPose();
        final Vector3d movedPlayer = structure.logicalPose().transformPosition(localPosition);
        player.moveTo(movedPlayer.x, movedPlayer.y, movedPlayer.z);

        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        final byte movedMode = ((PlayerBootState) player).gravityboots$getMode();
        final Vector3d movedEye = new Vector3d(player.getX(), player.getY() + player.getEyeHeight(), player.getZ());
        structure.logicalPose().transformPositionInverse(movedEye);
        movedEye.sub(plotCenter.getX(), plotCenter.getY(), plotCenter.getZ());
        // The mode names a face of the structure, so after the 90 degree turn it must still read
        // WEST, even though that face now looks along world +Z.
        helper.assertTrue(movedMode == expectedMode,
                "boots lost their local face while the structure moved"
                        + " (mode=" + movedMode
                        + ", tracking=" + (Sable.HELPER.getTrackingSubLevel(player) == structure)
                        + ", localEye=" + movedEye + ")");
        final Vector3d expectedUp = movedOrientation.transform(-1.0, 0.0, 0.0, new Vector3d());
        // The same up is checked two ways: through AttachmentMode.worldUp and through Sable's
        // custom body orientation. Each must match the rotated face normal within a squared
        // distance of 1e-8.
        final Vec3 actualUp = AttachmentMode.worldUp(player, 0.0F);
        helper.assertTrue(actualUp.distanceToSqr(new Vec3(expectedUp.x, expectedUp.y, expectedUp.z)) < 1.0e-8,
                "player up did not rotate with the Sable structure");
        final Quaterniondc orientation = EntitySubLevelUtil.getCustomEntityOrientation(player, 0.0F);
        helper.assertTrue(orientation != null, "Sable did not expose the rotated body orientation");
        final Vector3d bodyUp = orientation.transform(0.0, 1.0, 0.0, new Vector3d());
        helper.assertTrue(bodyUp.distanceSquared(expectedUp) < 1.0e-8,
                "body orientation did not follow the moving structure");
        // With velocity cleared first, moveRelative with forward input (0, 0, 1) at speed 0.2 must
        // give non-zero velocity with no part along actualUp, that is, movement in the plane of
        // the rotated wall.
        player.setDeltaMovement(Vec3.ZERO);
        player.moveRelative(0.2f, new Vec3(0.0, 0.0, 1.0));
        final Vec3 movement = player.getDeltaMovement();
        helper.assertTrue(movement.lengthSqr() > 0.0 && Math.abs(movement.dot(actualUp)) < 1.0e-6,
                "movement was not tangent to the rotated gravity surface");

        // Emptying the FEET slot and running only a pre-tick must be enough to detach and restore
        // gravity; no post-tick runs before the check.
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        handler.onPlayerPreTick(new PlayerTickEvent.Pre(player));
        helper.assertTrue(((PlayerBootState) player).gravityboots$getMode() == AttachmentMode.NONE
                        && !player.isNoGravity(),
                "removing the boots did not detach from the sublevel");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void keepsAttachedBodyAnchorDuringPlatformTilt(final GameTestHelper helper) {
        // No world or sub-level is used here. Two bare poses model the platform before and after a
        // tilt, the second being the first turned a further 0.4 radians about X.
        final Pose3d previousPose = new Pose3d();
        final Pose3d pose = new Pose3d();
        previousPose.orientation().rotationY(0.7).rotateX(0.3);
        pose.orientation().rotationAxis(0.4, 1.0, 0.0, 0.0).mul(previousPose.orientation());
        final Vec3 position = new Vec3(2.0, 3.0, 4.0);
        // A centre offset of 0.9 is half the vanilla 1.8 player height, and 1.62 is the vanilla
        // standing eye height.
        final Vec3 centerOffset = new Vec3(0.0, 0.9, 0.0);
        final double eyeHeight = 1.62;
        // offset is the distance from the collision centre up to the eyes: 1.62 - 0.9 = 0.72, the
        // value passed to structureCarryCorrection.
        final double offset = eyeHeight - centerOffset.y;

        final Vec3 correction = AttachmentMode.structureCarryCorrection(
                previousPose.orientation(), pose.orientation(), offset);
        // carriedPosition moves the collision centre rigidly from the old pose to the new one,
        // steps back down by the centre offset along world Y, then adds the returned correction.
        // The assertion below decides whether that sum keeps the anchor in place.
        final Vec3 collisionCenter = position.add(centerOffset);
        final Vec3 carriedPosition = pose.transformPosition(previousPose.transformPositionInverse(collisionCenter))
                .subtract(centerOffset)
                .add(correction);

        // The body anchor must be carried with the platform like any point fixed to it.
        final Vector3d oldAnchor = new Vector3d(position.x, position.y + eyeHeight, position.z)
                .sub(previousPose.orientation().transform(0.0, eyeHeight, 0.0, new Vector3d()));
        // The anchor is the eye point minus eyeHeight along the body's up. It uses the old
        // orientation before the tilt and the new one after, and it must equal the old anchor
        // carried rigidly by the platform, within a distance of 1e-4.
        final Vector3d actualAnchor = new Vector3d(carriedPosition.x, carriedPosition.y + eyeHeight,
                carriedPosition.z)
                .sub(pose.orientation().transform(0.0, eyeHeight, 0.0, new Vector3d()));
        final Vector3d expectedAnchor = pose.transformPosition(previousPose.transformPositionInverse(oldAnchor));
        helper.assertTrue(actualAnchor.distanceSquared(expectedAnchor) < 1.0e-8,
                "platform rotation changed the attached player's body anchor");
        helper.succeed();
    }

    /** Turning onto a side must carry the same world-facing direction around the platform edge. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void keepsMovementDirectionAroundTheSideOfAPlatform(final GameTestHelper helper) {
        // In JOML, Quaterniond(x, y, z, w) with w = -1 is the negated identity, the same rotation
        // as the identity, so sameOrientation must accept it; a 90 degree turn about X must not be
        // accepted.
        final Quaterniond upright = new Quaterniond();
        helper.assertTrue(AttachmentMode.sameOrientation(upright, new Quaterniond(0.0, 0.0, 0.0, -1.0)),
                "equivalent upright orientations should not start a camera turn");
        helper.assertTrue(!AttachmentMode.sameOrientation(upright,
                        new Quaterniond().rotationX(Math.PI / 2.0)),
                "a real face turn must still animate");

        // lookInFrame turns world yaw -40 and pitch 25 into angles inside the tilted frame.
        // Rebuilding the vanilla look vector from those angles and rotating it by the frame must
        // give back the world look.
        final Quaterniond frame = new Quaterniond().rotationY(2.0).rotateX(0.3);
        final Vec3 angles = AttachmentMode.lookInFrame(-40.0f, 25.0f, frame);
        final double yaw = Math.toRadians(angles.x);
        final double pitch = Math.toRadians(angles.y);
        final Vector3d restored = frame.transform(
                -Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch),
                new Vector3d());
        final double worldYaw = Math.toRadians(-40.0);
        final double worldPitch = Math.toRadians(25.0);
        // Worked numbers: the vanilla look vector is (-sin yaw cos pitch, -sin pitch, cos yaw cos
        // pitch), about (0.583, -0.423, 0.694) for yaw -40 and pitch 25. The restored vector must
        // match within a squared distance of 1e-10.
        final Vector3d expectedLook = new Vector3d(
                -Math.sin(worldYaw) * Math.cos(worldPitch), -Math.sin(worldPitch),
                Math.cos(worldYaw) * Math.cos(worldPitch));
        helper.assertTrue(restored.distanceSquared(expectedLook) < 1.0e-10,
                "changing to the attached view frame changed the viewing direction");

        // The mode is turned from UP onto EAST and then onto SOUTH, each turnOnto starting from
        // the previous result. localOrientation of the final mode must send local forward (0, 0,
        // 1) to world (-1, 0, 0).
        byte mode = AttachmentMode.encode(Direction.UP, true);
        mode = AttachmentMode.turnOnto(mode, AttachmentMode.encode(Direction.EAST, true));
        mode = AttachmentMode.turnOnto(mode, AttachmentMode.encode(Direction.SOUTH, true));
        final Vector3d movementOnEast = AttachmentMode
                .localOrientation(mode)
                .transform(0.0, 0.0, 1.0, new Vector3d());

        helper.assertTrue(movementOnEast.distanceSquared(-1.0, 0.0, 0.0) < 1.0e-8,
                "continuing around the outside corner sent movement off the side of the platform");
        // Regrounding from a plain face onto a structure face with the same up keeps the heading
        // and takes the structure flag.
        helper.assertTrue(AttachmentMode.turnOnto((byte) (AttachmentMode.encode(Direction.UP, false) | 0x20),
                        AttachmentMode.encode(Direction.UP, true)) == (byte) (AttachmentMode.encode(Direction.UP, true) | 0x20),
                "regrounding onto a structure face with the same up lost the structure flag");
        helper.succeed();
    }

    /**
     * Walking off a rotated top edge onto the side must keep carrying the player
     * with the sublevel after Sable's entity tracking has been removed.
     */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void turnsAtRotatedSubLevelEdgeWhenTrackingDrops(final GameTestHelper helper) {
        // interpolateFace at 0.5 between the UP and EAST rotations must give an up vector halfway
        // between +Y and +X, about (0.7071, 0.7071, 0), with x and y each within 1e-6.
        final Quaterniond halfwayTurn = AttachmentMode.interpolateFace(
                AttachmentMode.directionRotation(Direction.UP),
                AttachmentMode.directionRotation(Direction.EAST),
                0.5);
        final Vector3d halfwayUp = halfwayTurn.transform(0.0, 1.0, 0.0, new Vector3d());
        helper.assertTrue(Math.abs(halfwayUp.x - Math.sqrt(0.5)) < 1.0e-6
                        && Math.abs(halfwayUp.y - Math.sqrt(0.5)) < 1.0e-6,
                "corner orientation did not interpolate between the two faces");

        final ServerLevel level = helper.getLevel();
        final BlockPos supportPos = helper.absolutePos(new BlockPos(1, 1, 1));
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        final Pose3d pose = new Pose3d();
        pose.position().set(supportPos.getX() + 0.5, supportPos.getY() + 0.5, supportPos.getZ() + 0.5);
        final ServerSubLevel structure = (ServerSubLevel) container.allocateNewSubLevel(pose);
        final LevelPlot plot = structure.getPlot();
        plot.newEmptyChunk(plot.getCenterChunk());
        plot.getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.OAK_LOG.defaultBlockState(), 3);
        // The log sits at the center and one stone block sits at (1, -1, 0), below and east of it.
        // The player starts on the log's top at local (0.5, 1, 0.5).
        plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(1, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        structure.updateLastPose();

        final BlockPos center = plot.getCenterBlock();
        final Vector3d localFeet = new Vector3d(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5);
        Vector3d worldFeet = structure.logicalPose().transformPosition(localFeet);
        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.moveTo(worldFeet.x, worldFeet.y, worldFeet.z);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(structure);

        final var handler = new BootAttachmentHandler();
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        helper.assertTrue(((PlayerBootState) player).gravityboots$getMode() == AttachmentMode.encode(Direction.UP, true),
                "boots did not attach to the moving log's top");
        // With the 0x20 flag set, the upright mode must keep a custom, half-turned orientation.
        final PlayerBootState bootState = (PlayerBootState) player;
        // The 0x20 bit is ORed into the UP mode only for the two checks that follow and is cleared
        // again right after them, so the later steps run with the plain UP mode.
        bootState.gravityboots$setMode((byte) (AttachmentMode.encode(Direction.UP, true) | 0x20));
        helper.assertTrue(EntitySubLevelUtil.hasCustomEntityOrientation(player),
                "upright attachment discarded its facing after a face transition");
        // With that bit set, the custom orientation's forward (0, 0, 1) must come out with z below
        // -0.99, so the body stays turned half way round about its up.
        final Quaterniond uprightOrientation = new Quaterniond(
                EntitySubLevelUtil.getCustomEntityOrientation(player, 0.0F));
        helper.assertTrue(uprightOrientation.transform(0.0, 0.0, 1.0, new Vector3d()).z < -0.99,
                "upright attachment lost its half-turn facing");
        bootState.gravityboots$setMode(AttachmentMode.encode(Direction.UP, true));

        // The structure moves 2 blocks along X and turns 90 degrees about Y. The feet are then
        // recomputed from the eye point, so the player stands on the log's top in the new pose.
        final Vector3d movedPosition = new Vector3d(structure.logicalPose().position()).add(2.0, 0.0, 0.0);
        final Quaterniond movedOrientation = new Quaterniond().rotationY(Math.PI / 2.0);
        container.physicsSystem().getPipeline().teleport(structure, movedPosition, movedOrientation);
        structure.updateLastPose();
        final Vector3d localEye = new Vector3d(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5)
                .add(0.0, player.getEyeHeight(), 0.0);
        worldFeet = structure.logicalPose().transformPosition(localEye)
                .sub(0.0, player.getEyeHeight(), 0.0);
        player.moveTo(worldFeet.x, worldFeet.y, worldFeet.z);

        // Settle on the rotated top face before stepping toward the edge.
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        // A turn about Y leaves +Y unchanged, so after this post-tick the mode must still be UP
        // and worldUp must stay (0, 1, 0) within 1e-8.
        final byte tiltedMode = ((PlayerBootState) player).gravityboots$getMode();
        final Vec3 tiltedUp = AttachmentMode.worldUp(player, 0.0F);
        helper.assertTrue(tiltedMode == AttachmentMode.encode(Direction.UP, true)
                        && tiltedUp.distanceToSqr(new Vec3(0.0, 1.0, 0.0)) < 1.0e-8,
                "player up did not follow the platform's rotation (mode=" + tiltedMode
                        + ", up=" + tiltedUp
                        + ", tracking=" + (Sable.HELPER.getTrackingSubLevel(player) == structure) + ")");

        // Worked numbers: the player restarts at local x 0.65 and steps 0.05 along local +X per
        // tick, so 8 steps reach at most x 1.05, past the log's east edge at x 1.
        localEye.set(center.getX() + 0.65, center.getY() + 1.0, center.getZ() + 0.5)
                .add(0.0, player.getEyeHeight(), 0.0);
        worldFeet = structure.logicalPose().transformPosition(localEye).sub(0.0, player.getEyeHeight(), 0.0);
        player.moveTo(worldFeet.x, worldFeet.y, worldFeet.z);
        boolean turned = false;
        for (int step = 0; step <= 7; step++) {
            // transformNormal turns local +X into world space, so each step follows the rotated
            // structure. The step is set both as velocity and as a moveTo between the two tick
            // calls.
            final Vector3d worldMovement = structure.logicalPose()
                    .transformNormal(new Vector3d(0.05, 0.0, 0.0));
            handler.onPlayerPreTick(new PlayerTickEvent.Pre(player));
            player.setDeltaMovement(new Vec3(worldMovement.x, worldMovement.y, worldMovement.z));
            player.moveTo(player.getX() + worldMovement.x, player.getY() + worldMovement.y,
                    player.getZ() + worldMovement.z);
            handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
            final byte mode = ((PlayerBootState) player).gravityboots$getMode();
            // Every step must stay attached; the loop ends as soon as the mode becomes the EAST
            // face.
            helper.assertTrue(AttachmentMode.isAttached(mode),
                    "boots detached while stepping over the platform edge");
            if (mode == AttachmentMode.encode(Direction.EAST, true)) {
                turned = true;
                break;
            }
        }
        final Vector3d finalFeet = new Vector3d(player.getX(), player.getY(), player.getZ());
        structure.logicalPose().transformPositionInverse(finalFeet);
        finalFeet.sub(center.getX(), center.getY(), center.getZ());
        helper.assertTrue(turned,
                "boots did not turn onto the side while stepping over the platform edge"
                        + " (mode=" + ((PlayerBootState) player).gravityboots$getMode()
                        + ", local=" + finalFeet
                        + ", delta=" + player.getDeltaMovement() + ")");
        // After the turn, the foot must lie within 0.02 of the east face's plane at local x 1, and
        // the velocity must be non-zero with no part along the new up.
        final Vector3d edgeFoot = localFoot(player, structure);
        helper.assertTrue(Math.abs(edgeFoot.x - 1.0) < 0.02,
                "edge transition left the foot anchor away from the new face"
                        + " (localFoot=" + edgeFoot + ")");
        final Vec3 edgeUp = AttachmentMode.worldUp(player, 0.0F);
        final Vec3 turnedVelocity = player.getDeltaMovement();
        helper.assertTrue(turnedVelocity.lengthSqr() > 1.0e-4
                        && Math.abs(turnedVelocity.dot(edgeUp)) < 1.0e-6,
                "corner transition did not carry movement smoothly onto the new face");

        ((EntityMovementExtension) player).sable$setTrackingSubLevel(null);
        // With Sable tracking cleared by hand, one post-tick must keep the EAST attachment.
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        final Vector3d localPosition = new Vector3d(player.getX(), player.getY(), player.getZ());
        structure.logicalPose().transformPositionInverse(localPosition);
        localPosition.sub(center.getX(), center.getY(), center.getZ());
        final byte edgeMode = ((PlayerBootState) player).gravityboots$getMode();
        helper.assertTrue(edgeMode == AttachmentMode.encode(Direction.EAST, true),
                "boots did not turn onto the moving structure's side after tracking dropped"
                        + " (mode=" + edgeMode
                        + ", local=" + localPosition
                        + ", tracking=" + Sable.HELPER.getTrackingSubLevel(player)
                        + ", delta=" + player.getDeltaMovement() + ")");
        // The local position must be finite with x between 1 and 4, so the edge snap cannot have
        // moved the player far from the structure.
        helper.assertTrue(localPosition.isFinite() && localPosition.x > 1.0 && localPosition.x < 4.0,
                "edge snap moved the player off the structure");

        // Velocity along the surface normal is removed, tangent movement is kept.
        final Vec3 up = AttachmentMode.worldUp(player, 0.0F);
        // Worked example: the east face's up here is world (0, 0, -1), the +X normal turned 90
        // degrees about Y, so the velocity set is (0, 0.5, -2). Removing the normal part leaves
        // about (0, 0.5, 0), which passes both checks.
        player.setDeltaMovement(up.scale(2.0).add(0.0, 0.5, 0.0));
        handler.onPlayerPreTick(new PlayerTickEvent.Pre(player));
        helper.assertTrue(Math.abs(player.getDeltaMovement().dot(up)) < 1.0e-6,
                "surface-normal velocity launched the attached player");
        helper.assertTrue(player.getDeltaMovement().y > 0.4, "surface hold removed tangent movement");

        // Without tracking, the player's body centre must still move with the sublevel.
        structure.updateLastPose();
        // The expected body centre is the eye point minus bodyOffset along the EAST body
        // orientation; for a standing player that is 1.62 - 0.9 = 0.72. It is taken into the last
        // pose's frame now and out through the pose after the teleport.
        final Quaterniond previousStructureOrientation = new Quaterniond(structure.logicalPose().orientation());
        final double bodyOffset = player.getEyeHeight() - player.getBbHeight() / 2.0;
        final Quaterniond previousBodyOrientation = new Quaterniond(previousStructureOrientation)
                .mul(AttachmentMode.directionRotation(Direction.EAST));
        final Vector3d expectedCenter = new Vector3d(player.getX(), player.getY() + player.getEyeHeight(),
                player.getZ())
                .sub(previousBodyOrientation.transform(0.0, bodyOffset, 0.0, new Vector3d()));
        structure.lastPose().transformPositionInverse(expectedCenter);
        // The structure moves by (0.2, 0.1, 0) and turns 0.2 radians further about Y. After a
        // pre-tick and a post-tick, the body centre must be within 1e-3 of expectedCenter and the
        // mode must still be EAST.
        final Vector3d nextStructurePosition = new Vector3d(structure.logicalPose().position()).add(0.2, 0.1, 0.0);
        final Quaterniond nextStructureOrientation = new Quaterniond(previousStructureOrientation).rotateY(0.2);
        container.physicsSystem().getPipeline().teleport(structure, nextStructurePosition, nextStructureOrientation);
        structure.logicalPose().transformPosition(expectedCenter);
        handler.onPlayerPreTick(new PlayerTickEvent.Pre(player));
        handler.onPlayerPostTick(new PlayerTickEvent.Post(player));
        final Quaterniond nextBodyOrientation = new Quaterniond(structure.logicalPose().orientation())
                .mul(AttachmentMode.directionRotation(Direction.EAST));
        final Vector3d actualCenter = new Vector3d(player.getX(), player.getY() + player.getEyeHeight(),
                player.getZ())
                .sub(nextBodyOrientation.transform(0.0, bodyOffset, 0.0, new Vector3d()));
        helper.assertTrue(actualCenter.distanceSquared(expectedCenter) < 1.0e-6
                        && ((PlayerBootState) player).gravityboots$getMode() == AttachmentMode.encode(Direction.EAST, true),
                "untracked boots did not carry the player with its sublevel");
        helper.succeed();
    }

    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void keepsFaceWhenRunningAlongAnEdge(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos origin = helper.absolutePos(new BlockPos(1, 2, 1));
        final Pose3d pose = new Pose3d();
        // This sub-level's position is the corner of the (1, 2, 1) cell, without the 0.5 offsets
        // used in the earlier tests.
        pose.position().set(origin.getX(), origin.getY(), origin.getZ());
        final ServerSubLevel structure = (ServerSubLevel) SubLevelContainer.getContainer(level)
                .allocateNewSubLevel(pose);
        final ServerLevelPlot plot = structure.getPlot();
        plot.newEmptyChunk(plot.getCenterChunk());
        // Three logs in a row along local X, all at z 0, so the top face ends at the z 1 edge
        // along its whole length.
        for (int x = 0; x < 3; x++) {
            plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(x, 0, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        }
        structure.updateLastPose();

        final BlockPos center = plot.getCenterBlock();
        // The player starts on top at local (0.40, 1, 0.98), 0.02 short of the z 1 edge.
        final Vector3d start = structure.logicalPose().transformPosition(new Vector3d(
                center.getX() + 0.40, center.getY() + 1.0, center.getZ() + 0.98));
        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.moveTo(start.x, start.y, start.z);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(structure);
        final PlayerBootState boots = ((PlayerBootState) player);
        // Enabled is set explicitly, and updateAttachment is called directly instead of going
        // through the tick events that the earlier tests use.
        boots.gravityboots$setEnabled(true);

        final var handler = new BootAttachmentHandler();
        // The first update attaches at the start point; unlike the next test, that result is not
        // asserted here.
        handler.updateAttachment(player);
        // Stride mostly along X with a slight drift past the Z=1 edge; the top face must hold.
        final Vector3d stride = structure.logicalPose().transformNormal(new Vector3d(0.20, 0.0, 0.035));
        // Worked numbers: the stride moves 0.20 along X and 0.035 along Z, putting the feet at z
        // 1.015, 0.015 past the edge; the mode must still be UP.
        player.setPos(player.position().add(stride.x, stride.y, stride.z));
        handler.updateAttachment(player);
        helper.assertTrue(boots.gravityboots$getMode() == AttachmentMode.encode(Direction.UP, true),
                "slight drift while running along an edge switched faces");
        // A second update with no movement must not switch face either.
        handler.updateAttachment(player);
        helper.assertTrue(boots.gravityboots$getMode() == AttachmentMode.encode(Direction.UP, true),
                "stationary player lost the forgiven edge");
        helper.succeed();
    }

    /** A single diagonal stride past both the X and Z edges must still wrap onto the east face. */
    @PrefixGameTestTemplate(false)
    @GameTest(template = "empty", templateNamespace = "gravityboots", timeoutTicks = 20)
    public static void wrapsAnOutsideCornerWhenBothAxesCrossInOneTick(final GameTestHelper helper) {
        // A coordinate 0.005 past the whole number 5 must yield two candidate cells, so a lookup
        // within that tolerance of a block boundary still considers the neighbouring block.
        helper.assertTrue(BootAttachmentHandler.candidateCoordinates(5.005, true).length == 2,
                "face lookup skipped the neighboring block within its collision tolerance");
        final ServerLevel level = helper.getLevel();
        final BlockPos origin = helper.absolutePos(new BlockPos(1, 2, 1));
        final Pose3d pose = new Pose3d();
        pose.position().set(origin.getX(), origin.getY(), origin.getZ());
        final ServerSubLevel structure = (ServerSubLevel) SubLevelContainer.getContainer(level)
                .allocateNewSubLevel(pose);
        final ServerLevelPlot plot = structure.getPlot();
        plot.newEmptyChunk(plot.getCenterChunk());
        plot.getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, Blocks.OAK_LOG.defaultBlockState(), 3);
        structure.updateLastPose();

        final BlockPos center = plot.getCenterBlock();
        // The player starts on the single log's top at local (0.90, 1, 0.90), 0.1 from both the X
        // and the Z edge.
        final Vector3d start = structure.logicalPose().transformPosition(new Vector3d(
                center.getX() + 0.90, center.getY() + 1.0, center.getZ() + 0.90));
        final Player player = helper.makeMockPlayer(GameType.CREATIVE);
        player.moveTo(start.x, start.y, start.z);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get()));
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(structure);
        final PlayerBootState boots = ((PlayerBootState) player);
        boots.gravityboots$setEnabled(true);

        final var handler = new BootAttachmentHandler();
        handler.updateAttachment(player);
        helper.assertTrue(boots.gravityboots$getMode() == AttachmentMode.encode(Direction.UP, true),
                "boots should start on the top face");
        // Worked numbers: the stride (0.60, 0.085, 0.22) moves the feet to local (1.50, 1.085,
        // 1.12), past both the x 1 and z 1 edges in one update. The handler must still pick the
        // EAST face, with the foot at x 1 within 1e-6.
        final Vector3d stride = structure.logicalPose().transformNormal(new Vector3d(0.60, 0.085, 0.22));
        player.setPos(player.position().add(stride.x, stride.y, stride.z));
        handler.updateAttachment(player);
        final byte mode = boots.gravityboots$getMode();
        helper.assertTrue(AttachmentMode.isAttached(mode)
                        && AttachmentMode.direction(mode) == Direction.EAST,
                "both probes missed the shared corner after a diagonal stride");
        helper.assertTrue(Math.abs(localFoot(player, structure).x - 1.0) < 1.0e-6,
                "corner turn did not place the foot on the east face");
        // A further update with no movement must keep the same mode byte.
        handler.updateAttachment(player);
        helper.assertTrue(boots.gravityboots$getMode() == mode, "corner attachment reverted on the next tick");

        // The posture checks reuse the east-face attachment. The eye height is read before
        // setPose, and preserveFootAfterPoseChange receives that old value so it can put the foot
        // back where it was in plot space.
        final float before = player.getEyeHeight();
        final Vector3d footBeforePoseChange = localFoot(player, structure);
        final Vec3 positionBeforePoseChange = player.position();
        player.setPose(Pose.SWIMMING);
        // The SWIMMING pose must really change the eye height; otherwise the foot check below
        // would pass without testing anything.
        helper.assertTrue(player.getEyeHeight() != before,
                "the test's posture change did not change the eye height");
        AttachmentMode.preserveFootAfterPoseChange(player, before);
        helper.assertTrue(localFoot(player, structure).distanceSquared(footBeforePoseChange) < 1.0e-10,
                "switching posture displaced the physical foot on the wall: "
                        + footBeforePoseChange + " -> " + localFoot(player, structure)
                        + ", position " + positionBeforePoseChange + " -> " + player.position()
                        + ", eye " + before + " -> " + player.getEyeHeight());

        // An attached sideways player must stay standing even when the upright clearance box is obstructed.
        final float shortEye = player.getEyeHeight();
        // The pose goes back to STANDING, again keeping the foot. A stone block is then set 1.45
        // above the player's position, and the standing box must collide with it, which proves the
        // fixture obstructs.
        player.setPose(Pose.STANDING);
        AttachmentMode.preserveFootAfterPoseChange(player, shortEye);
        final BlockPos overhead = BlockPos.containing(
                player.getX(), player.getY() + 1.45, player.getZ());
        level.setBlockAndUpdate(overhead, Blocks.STONE.defaultBlockState());
        final AABB upright = player.getDimensions(Pose.STANDING).makeBoundingBox(player.position());
        helper.assertTrue(!level.noCollision(player, upright),
                "fixture did not obstruct the upright clearance box");
        // One full vanilla player tick runs. The pose must stay STANDING even though the upright
        // box is blocked, and the block is removed again afterwards.
        player.tick();
        helper.assertTrue(player.getPose() == Pose.STANDING,
                "upright clearance forced an attached sideways player to crawl");
        level.setBlockAndUpdate(overhead, Blocks.AIR.defaultBlockState());

        // On a plain ceiling face with no sub-level the foot is kept too: up is -Y, so the
        // position rises by twice the eye height's drop.
        boots.gravityboots$setSupport(null);
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(null);
        boots.gravityboots$setMode(AttachmentMode.encode(Direction.DOWN, false));
        final Vec3 ceilingPosition = player.position();
        final float standingEye = player.getEyeHeight();
        player.setPose(Pose.SWIMMING);
        // Worked derivation: with up at -Y, the foot lies at y + eye + eye, so a drop d in eye
        // height needs y to rise by 2d. Vanilla eye heights of 1.62 standing and 0.4 swimming give
        // a rise of 2.44.
        AttachmentMode.preserveFootAfterPoseChange(player, standingEye);
        helper.assertTrue(player.position().distanceToSqr(
                        ceilingPosition.add(0.0, 2.0 * (standingEye - player.getEyeHeight()), 0.0)) < 1.0e-10,
                "switching posture on a plain ceiling face displaced the foot");
        helper.succeed();
    }

    /**
     * Resolves a namespaced id such as create:copper_sheet in the item registry and wraps the item
     * in a one-item stack.
     */
    private static ItemStack item(final String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /**
     * CraftingInput.of(3, 3, ...) reads the stacks row by row, and every caller passes nine
     * entries. List.of rejects null, which is why blank cells use ItemStack.EMPTY.
     */
    private static CraftingInput grid(final ItemStack... ingredients) {
        return CraftingInput.of(3, 3, List.of(ingredients));
    }

    /**
     * Returns every crafting recipe the level's recipe manager matches against the grid, so
     * callers can check for zero, one or several matches.
     */
    private static List<RecipeHolder<CraftingRecipe>> matchingCraftingRecipes(
            final GameTestHelper helper, final CraftingInput input) {
        return helper.getLevel().getRecipeManager()
                .getRecipesFor(RecipeType.CRAFTING, input, helper.getLevel());
    }

    /**
     * The assertion fails the test unless exactly one recipe matches. Only then is that recipe
     * assembled against the level's registries; otherwise EMPTY is returned.
     */
    private static ItemStack craftingResult(final GameTestHelper helper, final CraftingInput input) {
        final List<RecipeHolder<CraftingRecipe>> matches = matchingCraftingRecipes(helper, input);
        helper.assertTrue(matches.size() == 1,
                "Expected exactly one active crafting recipe for grid, found " + matches.size());
        if (matches.size() != 1) {
            return ItemStack.EMPTY;
        }
        return matches.getFirst().value().assemble(input, helper.getLevel().registryAccess());
    }

    /**
     * Maps the player's foot into plot space, relative to the center block. The foot is the eye
     * point minus eyeHeight along the player's world orientation, or the plain position when
     * worldOrientation returns null.
     */
    private static Vector3d localFoot(final Player player, final ServerSubLevel structure) {
        final Vector3d foot = new Vector3d(player.getX(),
                player.getY() + player.getEyeHeight(), player.getZ());
        // Worked example: on the west wall of an unrotated structure the up is -X, so with an eye
        // height of 1.62 the foot lies 1.62 along +X from the eye point, at the wall rather than
        // below the player.
        final Quaterniond orientation = AttachmentMode.worldOrientation(player, 0.0F);
        if (orientation != null) {
            foot.sub(orientation.transform(0.0, player.getEyeHeight(), 0.0, new Vector3d()));
        } else {
            foot.set(player.getX(), player.getY(), player.getZ());
        }
        // After the inverse pose, subtracting the center block gives coordinates in which the
        // block written at BlockPos.ZERO through the embedded accessor spans 0 to 1 on each axis.
        final BlockPos center = structure.getPlot().getCenterBlock();
        structure.logicalPose().transformPositionInverse(foot);
        return foot.sub(center.getX(), center.getY(), center.getZ());
    }
}
