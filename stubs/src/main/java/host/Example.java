// Stand-in host's example: starts the host with both dists in this JVM, loads the mod and prints what
// it registered; then a player wearing charged boots stands on a small sub-level, walks into its
// wall and turns onto it, and presses H to toggle the boots off.
package host;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.CreateGravityBoots;
import eu.ralrivex.gravityboots.PlayerBootState;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.joml.Vector3d;

/**
 * There is no game loop here: each tick is one Host.World.tick() call made by this class, the boot
 * mode is read from the server player through the PlayerBootState mixin interface, and the walk
 * stops after 30 ticks or as soon as the attached face reads WEST.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        Host host = Host.get();
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            registry.keySet().stream().filter(id -> id.getNamespace().equals(host.container.getModId()))
                    .forEach(id -> System.out.println("registered " + registry.key().location().getPath() + " " + id));
        }
        System.out.println("mixin failures: " + Agent.FAILURES.size());

        Host.World world = host.newWorld(GameType.SURVIVAL);
        // A 3x3 floor with a wall two blocks high along its +X side.
        Pose3d pose = new Pose3d();
        pose.position().set(0.0, 80.0, 0.0);
        ServerSubLevel platform = (ServerSubLevel) SubLevelContainer.getContainer(world.serverLevel).allocateNewSubLevel(pose);
        LevelPlot plot = platform.getPlot();
        plot.newEmptyChunk(plot.getCenterChunk());
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
                plot.getEmbeddedLevelAccessor().setBlock(new BlockPos(2, x + 1, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        ItemStack boots = new ItemStack(CreateGravityBoots.GRAVITY_BOOTS.get());
        boots.getCapability(Capabilities.EnergyStorage.ITEM).receiveEnergy(10_000, false);
        BlockPos center = plot.getCenterBlock();
        Vector3d start = platform.logicalPose().transformPosition(new Vector3d(center.getX() + 0.5, center.getY(), center.getZ() + 0.5));
        world.serverPlayer.setItemSlot(EquipmentSlot.FEET, boots);
        world.player.setItemSlot(EquipmentSlot.FEET, boots.copy());
        for (Player player : new Player[] {world.serverPlayer, world.player}) {
            player.moveTo(start.x, start.y, start.z);
            // Facing +X, towards the wall.
            player.setYRot(-90.0F);
        }

        System.out.println("standing on the sub-level:");
        step(world, 3);
        System.out.println("walking into the wall:");
        world.player.input.up = true;
        for (int tick = 0; tick < 30 && AttachmentMode.direction(mode(world.serverPlayer)) != Direction.WEST; tick++) {
            step(world, 1);
        }
        world.player.input.up = false;
        System.out.println("letting go of the keys:");
        step(world, 8);

        System.out.println("pressing H:");
        KeyMapping.click(InputConstants.KEY_H);
        step(world, 2);
        System.out.println("action bar: " + world.minecraft.gui.getOverlayMessage().getString());
        // The boots count as let go only when the server player's mode byte is 0 and its gravity
        // is back on.
        System.out.println("boots let go: " + (mode(world.serverPlayer) == 0 && !world.serverPlayer.isNoGravity()));
    }

    private static void step(Host.World world, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            world.tick();
            byte mode = mode(world.serverPlayer);
            System.out.println("  mode " + mode + (AttachmentMode.isAttached(mode) ? " (" + AttachmentMode.direction(mode) + " face)" : "")
                    + " up " + AttachmentMode.worldUp(world.serverPlayer, 0.0F) + " at " + world.serverPlayer.position());
        }
    }

    private static byte mode(Player player) {
        return ((PlayerBootState) player).gravityboots$getMode();
    }
}
