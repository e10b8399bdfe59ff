// Stand-in for Minecraft's Player: game mode, pose sizes and the pose update, the sneak edge stop,
// and NeoForge's player tick events around each tick.
package net.minecraft.world.entity.player;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private static final Map<Pose, EntityDimensions> POSES = Map.of(
            Pose.STANDING, new EntityDimensions(0.6F, 1.8F, 1.62F),
            Pose.CROUCHING, new EntityDimensions(0.6F, 1.5F, 1.27F),
            Pose.SWIMMING, new EntityDimensions(0.6F, 0.6F, 0.4F));
    private final Abilities abilities = new Abilities();
    private final GameType gameType;

    protected Player(Level level, GameType gameType) {
        super(EntityType.PLAYER, level);
        this.gameType = gameType;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    /** A plain player has no screen to show the message on. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return POSES.get(pose);
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        updatePlayerPose();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void jumpFromGround() {
        super.jumpFromGround();
    }

    protected boolean canPlayerFitWithinBlocksAndEntitiesWhen(Pose pose) {
        return level().noCollision(this, getDimensions(pose).makeBoundingBox(position()).deflate(1.0E-7));
    }

    /** Takes the requested pose if it fits, else crouches, else crawls. */
    protected void updatePlayerPose() {
        if (!canPlayerFitWithinBlocksAndEntitiesWhen(Pose.SWIMMING)) {
            return;
        }
        Pose requested = isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;
        Pose pose;
        // Only the shift key picks the requested pose here, while Minecraft's player also asks for
        // the sleeping, fall flying, swimming and spin attack poses before this fallback.
        if (isSpectator() || isPassenger() || canPlayerFitWithinBlocksAndEntitiesWhen(requested)) {
            pose = requested;
        } else if (canPlayerFitWithinBlocksAndEntitiesWhen(Pose.CROUCHING)) {
            pose = Pose.CROUCHING;
        } else {
            pose = Pose.SWIMMING;
        }
        if (pose != getPose()) {
            setPose(pose);
        }
    }

    protected boolean isStayingOnGroundSurface() {
        return isShiftKeyDown() && !abilities.flying;
    }

    /** A sneaking player on the ground does not walk off the edge of the blocks under it. */
    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 motion, MoverType type) {
        // The mover type is ignored, so a piston or shulker push is also stopped at an edge, where
        // Minecraft backs off only for SELF and PLAYER moves.
        if (motion.y > 0.0 || !onGround() || !isStayingOnGroundSurface()) {
            return motion;
        }
        // Each axis is dropped whole once it would step off, where Minecraft trims it toward zero
        // in small steps.
        double x = overEdge(motion.x, 0.0) ? 0.0 : motion.x;
        double z = overEdge(0.0, motion.z) ? 0.0 : motion.z;
        return new Vec3(x, motion.y, z);
    }

    private boolean overEdge(double x, double z) {
        return (x != 0.0 || z != 0.0) && level().noCollision(this, getBoundingBox().move(x, -0.6, z));
    }
}
