/*
 * Runs a server and a client player in step on a Sable sub-level platform and follows the boots
 * through whole ticks: attaching to the floor and correcting the client in plot coordinates,
 * turning onto a wall, stepping up, keeping the view and camera, jumping, sneaking, drawing the
 * armor, movement intents, running out of power and toggling off. JUnit builds a new instance per
 * test, so each test gets a fresh world, platform and charged boots from the field initialisers
 * and constructor. The server player wears the field stack itself and the client a copy, so energy
 * checks read the field. Modes are compared as bytes from AttachmentMode.encode, read through the
 * PlayerBootState cast.
 */
package eu.ralrivex.gravityboots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.ActiveSableCompanion;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** A server and a client in one JVM, with a player wearing charged boots on a small sub-level. */
class SubLevelFlowTest {
    /**
     * FLOOR is the attached mode on a face pointing up, WALL on a face pointing west, which the
     * wall's side toward the player does.
     */
    private static final byte FLOOR = AttachmentMode.encode(Direction.UP, true);
    private static final byte WALL = AttachmentMode.encode(Direction.WEST, true);
    /**
     * A new survival world per test instance; the platform and boots below belong to it.
     */
    private final Host.World world = Host.get().newWorld(GameType.SURVIVAL);
    private final ServerSubLevel platform;
    /**
     * Worn by the server player itself, so reading its energy shows what the server drew.
     */
    private final ItemStack boots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());

    /**
     * A 3x3 floor with a wall two blocks high along its +X side and a one-block step on its -Z side;
     * both players stand in the middle, facing the wall.
     */
    SubLevelFlowTest() {
        // The sub-level is posed at height 80; local() maps plot offsets through this pose to
        // world coordinates.
        Pose3d pose = new Pose3d();
        pose.position().set(0.0, 80.0, 0.0);
        platform = (ServerSubLevel) SubLevelContainer.getContainer(world.serverLevel).allocateNewSubLevel(pose);
        // An empty chunk is made at the plot center before the blocks are set.
        platform.getPlot().newEmptyChunk(platform.getPlot().getCenterChunk());
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Floor at plot y = -1 across x and z from -1 to 1.
                platform.getPlot().getEmbeddedLevelAccessor().setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
                // The wall at plot x = 2 reuses the loop's x as its row height through x + 1.
                platform.getPlot().getEmbeddedLevelAccessor().setBlock(new BlockPos(2, x + 1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // The step: one block at y = 0 on the -Z side of the middle.
        platform.getPlot().getEmbeddedLevelAccessor().setBlock(new BlockPos(0, 0, -1), Blocks.STONE.defaultBlockState(), 3);
        // 10,000 FE is the starting charge the energy checks subtract from.
        boots.set(CreateGravityBoots.BOOT_ENERGY.get(), 10_000);
        // The middle block's top, plot y = 0, as a world position.
        Vector3d start = local(0.5, 0.0, 0.5);
        world.serverPlayer.setItemSlot(EquipmentSlot.FEET, boots);
        world.player.setItemSlot(EquipmentSlot.FEET, boots.copy());
        for (Player player : new Player[] {world.serverPlayer, world.player}) {
            player.moveTo(start.x, start.y, start.z);
            // Yaw -90 faces +X, toward the wall.
            player.setYRot(-90.0F);
        }
    }

    /**
     * Maps a plot offset from the center block to world coordinates through the platform's current
     * logical pose, so a later pose change moves the result too.
     */
    private Vector3d local(double x, double y, double z) {
        BlockPos center = platform.getPlot().getCenterBlock();
        return platform.logicalPose().transformPosition(new Vector3d(center.getX() + x, center.getY() + y, center.getZ() + z));
    }

    private static byte mode(Player player) {
        return ((PlayerBootState) player).gravityboots$getMode();
    }

    /**
     * world.tick() advances both sides as the tests use it; serverLevel.tick() and
     * minecraft.tick() step one side alone.
     */
    private void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            world.tick();
        }
    }

    /**
     * Holds forward until the server reports WALL or 30 ticks pass, then releases and ticks once
     * more with no input.
     */
    private void walkToTheWall() {
        world.player.input.up = true;
        for (int tick = 0; tick < 30 && mode(world.serverPlayer) != WALL; tick++) {
            world.tick();
        }
        world.player.input.up = false;
        world.tick();
    }

    /**
     * Counts the plays of one sound the client's sound manager recorded so far in this test.
     */
    private long played(SoundEvent sound) {
        return world.minecraft.getSoundManager().played().stream().map(SimpleSoundInstance::sound).filter(sound::equals).count();
    }

    @Test
    void serverTickAttachesAndCorrectsTheClientInThePlotFrame() {
        // One full tick, then an extra server tick, before looking at what the client connection
        // received.
        world.tick();
        world.serverLevel.tick();
        assertEquals(FLOOR, mode(world.serverPlayer));
        assertTrue(world.serverPlayer.isNoGravity());
        List<Packet<?>> sent = world.minecraft.getConnection().getConnection().received();
        // The first position packet sent to the client; its coordinates must be the server
        // position in the plot frame, not the world.
        ClientboundPlayerPositionPacket correction = sent.stream().filter(ClientboundPlayerPositionPacket.class::isInstance)
                .map(ClientboundPlayerPositionPacket.class::cast).findFirst().orElseThrow();
        // transformPositionInverse maps the world position back into the plot frame.
        Vec3 plot = platform.logicalPose().transformPositionInverse(world.serverPlayer.position());
        assertEquals(plot, new Vec3(correction.getX(), correction.getY(), correction.getZ()));

        // The client takes the correction, back in the world, and echoes the exact plot point.
        world.minecraft.tick();
        assertEquals(FLOOR, mode(world.player));
        // A squared distance under 1.0E-12 is under 1.0E-6 blocks apart.
        assertTrue(world.player.position().distanceToSqr(world.serverPlayer.position()) < 1.0E-12);
        // The client's move packet repeats the correction's plot X exactly, so it answers in the
        // same frame.
        assertTrue(world.serverPlayer.connection.getConnection().received().stream()
                .anyMatch(packet -> packet instanceof ServerboundMovePlayerPacket move && move.getX() == correction.getX()));

        // Both sides carry the attached player along when the sub-level moves.
        Vec3 before = world.serverPlayer.position();
        // Moves the sub-level half a block along +X; two ticks later both players must have moved
        // the same half block.
        platform.logicalPose().position().add(0.5, 0.0, 0.0);
        tick(2);
        assertEquals(FLOOR, mode(world.serverPlayer));
        assertEquals(0.5, world.serverPlayer.getX() - before.x, 1.0E-6);
        assertEquals(0.5, world.player.getX() - before.x, 1.0E-6);
    }

    @Test
    void walkingIntoTheWallTurnsOntoItOnBothSides() {
        // Two ticks to attach to the floor first.
        tick(2);
        walkToTheWall();
        assertEquals(WALL, mode(world.serverPlayer));
        assertEquals(WALL, mode(world.player));
        // The turn plays the face-change sound once on the client.
        assertEquals(1, played(CreateGravityBoots.BOOTS_FACECHANGE.get()));
        // The turn onto a sideways face costs the face-change FE, and staying on it the continuous cost each second.
        assertEquals(10_000 - GravityBootsConfig.FACE_CHANGE_POWER_COST.get(), BootEnergyStorage.stored(boots));
        // 20 ticks is the one second over which one continuous cost is drawn.
        tick(20);
        assertEquals(10_000 - GravityBootsConfig.FACE_CHANGE_POWER_COST.get() - GravityBootsConfig.CONTINUOUS_POWER_COST.get(),
                BootEnergyStorage.stored(boots));
        // On the west-facing wall the physics up is -X, pointing away from the wall.
        Vec3 up = AttachmentMode.physicsUp(world.serverPlayer);
        assertTrue(up.distanceToSqr(new Vec3(-1.0, 0.0, 0.0)) < 1.0E-12);

        // Having let go of the keys the player stands still; walking on up the wall animates the legs,
        // though nothing moves horizontally.
        Vec3 before = world.player.position();
        // With the keys released, one tick moves the player under 1.0E-6 blocks.
        tick(1);
        assertTrue(world.player.position().distanceToSqr(before) < 1.0E-12);
        world.player.input.up = true;
        tick(2);
        // Walking forward on the wall climbs: Y grows by more than 0.1 in two ticks while X stays
        // put.
        assertTrue(world.player.getY() - before.y > 0.1);
        assertEquals(before.x, world.player.getX(), 1.0E-6);
        assertTrue(world.player.walkAnimationSpeed > 0.1);
    }

    @Test
    void walkingIntoAStepStepsUpOntoIt() {
        tick(2);
        // Yaw 180 faces -Z, toward the step.
        world.player.setYRot(180.0F);
        world.player.input.up = true;
        // At most 20 ticks, ending once the server player is above 80.5; the mode is checked on
        // each tick.
        for (int tick = 0; tick < 20 && world.serverPlayer.getY() < 80.5; tick++) {
            world.tick();
            // Taken as a step, the player never leaves the floor's face on the way up.
            assertEquals(FLOOR, mode(world.serverPlayer));
        }
        // Floor top at 80 plus the one-block step gives 81.
        assertEquals(81.0, world.serverPlayer.getY(), 1.0E-6);
    }

    @Test
    void theViewStaysWhenTheCustomOrientationEnds() {
        tick(2);
        // The platform tilts and comes back a little each tick, with a frame after each tick.
        Camera camera = world.minecraft.camera;
        // Captured before each pose change, so after the loop it holds the look from the last
        // tilted frame, angle 0.05.
        Vector3f lastTiltedLook = null;
        for (double angle : new double[] {0.05, 0.1, 0.15, 0.1, 0.05, 0.0}) {
            lastTiltedLook = new Vector3f(camera.getLookVector());
            // rotationZ replaces the platform's orientation with a roll of this angle.
            platform.logicalPose().orientation().rotationZ(angle);
            world.tick();
            camera.setup(world.minecraft.level, world.player, false, false, 1.0F);
        }
        assertEquals(FLOOR, mode(world.player));
        // The kept look still points upward, so the tilt did turn the view.
        assertTrue(lastTiltedLook.y > 0.04);
        // Once the platform is level again the view has not snapped back.
        assertTrue(camera.getLookVector().distance(lastTiltedLook) < 1.0E-3);
    }

    @Test
    void sneakingDoesNotStopAtTheSubLevelsEdgeAndCrouchingKeepsTheFoot() {
        tick(2);
        world.player.input.shiftKeyDown = true;
        world.player.input.up = true;
        double startX = world.player.getX();
        // Sneaking while walking forward must still move more than 0.1 blocks in three ticks.
        tick(3);
        assertTrue(world.player.getX() - startX > 0.1);
        assertEquals(Pose.CROUCHING, world.player.getPose());

        world.player.input.shiftKeyDown = false;
        tick(1);
        // Release shift, then climb onto the wall for the crouch check there.
        walkToTheWall();
        tick(3);
        world.player.input.shiftKeyDown = true;
        tick(1);
        assertEquals(Pose.CROUCHING, world.player.getPose());
        // The foot is the eye minus physics up times eye height; with up at -X, crouching, which
        // changes the eye height, must leave the foot at X = 2.0.
        double footX = world.player.getEyePosition().x - AttachmentMode.physicsUp(world.player).x * world.player.getEyeHeight();
        assertEquals(2.0, footX, 1.0E-6);
        // The server is told of the shift key and crouches with the same foot, and stands up on the wall.
        tick(2);
        assertEquals(Pose.CROUCHING, world.serverPlayer.getPose());
        // Server and client agree on Y within 0.01, crouched and then standing again.
        assertEquals(world.player.getY(), world.serverPlayer.getY(), 0.01);
        world.player.input.shiftKeyDown = false;
        tick(3);
        assertEquals(WALL, mode(world.serverPlayer));
        assertEquals(world.player.getY(), world.serverPlayer.getY(), 0.01);
    }

    @Test
    void jumpingOnTheWallPushesAlongItsNormal() {
        tick(2);
        walkToTheWall();
        world.player.input.jumping = true;
        tick(1);
        Vec3 up = AttachmentMode.physicsUp(world.player);
        // After one tick of jump, velocity along the wall's up exceeds 0.3.
        assertTrue(world.player.getDeltaMovement().dot(up) > 0.3);
        assertTrue(((PlayerBootState) world.player).gravityboots$isJumping());
        // The player lands back on the wall.
        world.player.input.jumping = false;
        // 15 ticks without the jump key to fall back onto the wall and clear the jumping flag.
        tick(15);
        assertFalse(((PlayerBootState) world.player).gravityboots$isJumping());
        assertEquals(WALL, mode(world.player));
    }

    @Test
    void cameraAndEyeStayAtTheFootDuringAFaceTurn() {
        // A frame follows each tick, with the camera set up for it.
        Camera camera = world.minecraft.camera;
        // Walks into the wall with a camera setup after each tick, stopping once the client
        // reaches WALL.
        world.player.input.up = true;
        for (int tick = 0; tick < 30 && mode(world.player) != WALL; tick++) {
            world.tick();
            camera.setup(world.minecraft.level, world.player, false, false, 1.0F);
        }
        // Camera and eye are then sampled halfway between the last two ticks.
        camera.setup(world.minecraft.level, world.player, false, false, 0.5F);
        Vec3 eye = world.player.getEyePosition(0.5F);
        Vec3 foot = eye.subtract(AttachmentMode.physicsUp(world.player).scale(world.player.getEyeHeight()));
        // The camera is off the plain eye position by more than 0.1 blocks, yet exactly one eye
        // height from the foot.
        assertTrue(camera.getPosition().distanceToSqr(eye) > 0.01);
        assertEquals(world.player.getEyeHeight(), camera.getPosition().subtract(foot).length(), 1.0E-5);
        Vec3 sableEye = ActiveSableCompanion.INSTANCE.getEyePositionInterpolated(world.player, 0.5F);
        // Sable's interpolated eye position must land on the camera, so both report the same
        // point.
        assertTrue(sableEye.distanceToSqr(camera.getPosition()) < 1.0E-10);
    }

    @Test
    void armorModelDrawsEachBootOnItsLeg() {
        tick(2);
        walkToTheWall();
        List<Vector3f> vertices = new ArrayList<>();
        List<Boolean> inContext = new ArrayList<>();
        // Records each vertex and whether BootRenderContext reports the client player as being
        // rendered at that moment.
        VertexConsumer buffer = (position, red, green, blue, alpha, light, overlay) -> {
            vertices.add(position);
            inContext.add(BootRenderContext.isRendering(world.player));
        };
        Vec3 at = world.player.position();
        world.minecraft.levelRenderer.renderEntity(world.player, at.x, at.y, at.z, 1.0F, new PoseStack(), texture -> buffer);
        // Two boots of six faces each, baked from the faces the model lists, four vertices a face.
        assertEquals(48, vertices.size());
        assertTrue(inContext.stream().allMatch(Boolean::booleanValue));
        // The left boot is drawn first, on the left leg at +2 sixteenths, then the right one at -2.
        assertEquals(2.0 / 16.0, vertices.subList(0, 24).stream().mapToDouble(v -> v.x).average().orElseThrow(), 1.0E-5);
        assertEquals(-2.0 / 16.0, vertices.subList(24, 48).stream().mapToDouble(v -> v.x).average().orElseThrow(), 1.0E-5);

        // A young wearer's boots are half the size.
        LivingEntity young = new LivingEntity(EntityType.PLAYER, world.minecraft.level) {
            @Override
            public boolean isBaby() {
                return true;
            }
        };
        young.setItemSlot(EquipmentSlot.FEET, boots);
        // The adult height is taken before clearing; the baby render must be exactly half.
        double adultHeight = height(vertices);
        vertices.clear();
        world.minecraft.levelRenderer.renderEntity(young, 0.0, 0.0, 0.0, 1.0F, new PoseStack(), texture -> buffer);
        assertEquals(adultHeight / 2.0, height(vertices), 1.0E-5);
    }

    /**
     * Vertical extent of the collected vertices; throws when nothing was drawn.
     */
    private static double height(List<Vector3f> vertices) {
        return vertices.stream().mapToDouble(v -> v.y).max().orElseThrow() - vertices.stream().mapToDouble(v -> v.y).min().orElseThrow();
    }

    @Test
    void movementIntentReachesTheServerAndCrossesAnEdgeFromAStandstill() {
        // The platform is turned a quarter about Y, so its +Z edge lies at the world yaw -90.
        platform.logicalPose().orientation().rotationY(Math.PI / 2.0);
        tick(2);
        world.player.input.up = true;
        // One tick with forward held sends MovementIntent(0, 1) to the server.
        world.tick();
        assertTrue(world.serverPlayer.connection.getConnection().received().stream().anyMatch(packet ->
                packet instanceof ServerboundCustomPayloadPacket custom
                        && custom.payload().equals(new BootNetwork.MovementIntent(0.0F, 1.0F))));

        // From here on only the server ticks, with the client's packets sent by hand.
        world.serverLevel.tick();
        for (double[] feet : new double[][] {{0.5, 1.005}, {0.6, 1.05}}) {
            // Plot z is feet[1] + 1, so 2.005 then 2.05, just past the floor's +Z edge at 2.
            Vector3d position = local(feet[0], 0.0, feet[1] + 1.0);
            world.minecraft.getConnection().send(new ServerboundMovePlayerPacket.PosRot(position.x, position.y, position.z, -90.0F, 0.0F, true));
            world.serverLevel.tick();
        }
        world.serverLevel.tick();
        // Past the edge the server still keeps the player on the floor's face.
        assertEquals(FLOOR, mode(world.serverPlayer));
        // A non-finite intent is dropped, and the finite one held before it still acts.
        PacketDistributor.sendToServer(new BootNetwork.MovementIntent(0.0F, 1.0F));
        PacketDistributor.sendToServer(new BootNetwork.MovementIntent(Float.NaN, 1.0F));
        world.serverLevel.tick();
        assertEquals(AttachmentMode.encode(Direction.SOUTH, true), mode(world.serverPlayer));
    }

    @Test
    void runningOutOfPowerDetachesWithOneMessage() {
        tick(2);
        // Empties the stack the server player wears; within four ticks the server detaches and
        // gravity returns.
        boots.set(CreateGravityBoots.BOOT_ENERGY.get(), 0);
        tick(4);
        assertEquals(0, mode(world.serverPlayer));
        assertFalse(world.serverPlayer.isNoGravity());
        // The client shows the out-of-power message and plays the on/off sound once.
        assertEquals(Component.translatable("message.gravityboots.out_of_power"), world.minecraft.gui.getOverlayMessage());
        assertEquals(1, played(CreateGravityBoots.BOOTS_ONOFF.get()));
    }

    @Test
    void togglingWithTheKeyLetsGoOnBothSides() {
        tick(2);
        // Clicks the H key on the client; two ticks carry the toggle to the server and back.
        KeyMapping.click(InputConstants.KEY_H);
        tick(2);
        PlayerBootState server = (PlayerBootState) world.serverPlayer;
        assertFalse(server.gravityboots$isEnabled());
        assertEquals(0, server.gravityboots$getMode());
        // Disabling also clears the stored support.
        assertNull(server.gravityboots$getSupport());
        assertFalse(world.serverPlayer.isNoGravity());
        assertFalse(world.player.isNoGravity());
        assertFalse(((PlayerBootState) world.player).gravityboots$isEnabled());
        assertEquals("Gravity Boots disabled", world.minecraft.gui.getOverlayMessage().getString());
        assertEquals(1, played(CreateGravityBoots.BOOTS_ONOFF.get()));
    }
}
