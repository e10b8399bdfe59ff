// Stand-in for Minecraft's Entity: position, motion, pose and size, synced data and the move with
// collision; it also carries Sable's entity movement extension, which Sable adds by mixin.
package net.minecraft.world.entity;

import dev.ryanhcode.sable.api.entity.EntitySubLevelUtil;
import dev.ryanhcode.sable.api.math.LevelReusedVectors;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Holds position, motion, rotation and pose size, and moves an entity first through Sable's
 * sub-level collision and then against world blocks, with ground and vertical hits measured along
 * the orientation frame Sable supplies.
 */
public abstract class Entity implements EntityMovementExtension {
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static int nextId;

    private final EntityType<?> type;
    private final Level level;
    private int id = ++nextId;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    private boolean onGround;
    private boolean shiftKeyDown;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hasImpulse;
    public int tickCount;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private final SynchedEntityData entityData;
    private final CompoundTag persistentData = new CompoundTag();
    private SubLevel trackingSubLevel;
    private UUID lastTrackingSubLevelId;
    private SubLevelEntityCollision.CollisionInfo collisionInfo;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        // The only base entry, so it takes id 0, where Minecraft's Entity also defines flags, air,
        // name, silence, pose and freezing data.
        builder.define(DATA_NO_GRAVITY, false);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.dimensions = getDimensions(pose);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    /** This host has no vehicles, so no entity is ever a passenger. */
    public boolean isPassenger() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isNoGravity() {
        return entityData.get(DATA_NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        entityData.set(DATA_NO_GRAVITY, noGravity);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    /** Places the entity without interpolation from where it was. */
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, getEyeHeight(), 0.0);
    }

    public Vec3 getEyePosition(float partialTicks) {
        return new Vec3(xo + (position.x - xo) * partialTicks, yo + (position.y - yo) * partialTicks + getEyeHeight(),
                zo + (position.z - zo) * partialTicks);
    }

    public AABB getBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    /** A sound in the world: this host has no world audio, so only the local player's own sounds are heard. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    /**
     * Saves the previous position and rotation and counts the tick here, which Minecraft's level
     * does before calling tick; none of Minecraft's other base work, such as fire, water or portal
     * handling, runs.
     */
    public void tick() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    /**
     * Turns walking input into motion by the entity's yaw and adds it to the delta movement. As
     * Sable does, an entity with a custom orientation walks in that orientation's frame.
     */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return;
        }
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(yRot));
        double cos = Math.cos(Math.toRadians(yRot));
        Vector3d motion = inMovementFrame(new Vector3d(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
        setDeltaMovement(deltaMovement.add(motion.x, motion.y, motion.z));
    }

    /** Up in the frame the entity moves in. */
    Vec3 frameUp() {
        Vector3d up = inMovementFrame(new Vector3d(0.0, 1.0, 0.0));
        return new Vec3(up.x, up.y, up.z);
    }

    /** Turns the vector into the frame the entity moves in: as Sable does, by its custom orientation. */
    private Vector3d inMovementFrame(Vector3d vector) {
        Quaterniondc orientation = EntitySubLevelUtil.getCustomEntityOrientation(this, 0.0F);
        return orientation == null ? vector : orientation.transform(vector);
    }

    /**
     * Moves by the motion, stopped by sub-level blocks (through Sable) and by world blocks. Ground is
     * a collision along the down of the frame the entity moves in.
     */
    public void move(MoverType type, Vec3 motion) {
        if (type == MoverType.SELF) {
            motion = maybeBackOffFromEdge(motion, type);
        }
        SubLevelEntityCollision.CollisionInfo info = SubLevelEntityCollision.collide(this, motion, deltaMovement,
                new LevelReusedVectors());
        this.collisionInfo = info;
        AABB box = getBoundingBox();
        Vec3 allowed = Shapes.collide(box, level.getBlockCollisions(box.expandTowards(info.collidedMotion)), info.collidedMotion);
        horizontalCollision = allowed.x != motion.x || allowed.z != motion.z;
        Vec3 up = frameUp();
        verticalCollision = allowed.dot(up) != motion.dot(up);
        onGround = verticalCollision && motion.dot(up) < 0.0;
        setPos(position.add(info.inheritedMotion == null ? allowed : allowed.add(info.inheritedMotion)));
        // Only velocity along the frame's up is cleared on a vertical hit; Minecraft also zeroes
        // the x or z velocity on a horizontal hit, which this stub keeps.
        if (verticalCollision) {
            deltaMovement = deltaMovement.subtract(up.scale(deltaMovement.dot(up)));
        }
    }

    protected Vec3 maybeBackOffFromEdge(Vec3 motion, MoverType type) {
        return motion;
    }

    public SubLevel sable$getTrackingSubLevel() {
        return trackingSubLevel;
    }

    @Override
    public void sable$setTrackingSubLevel(SubLevel subLevel) {
        this.trackingSubLevel = subLevel;
        if (subLevel != null) {
            lastTrackingSubLevelId = subLevel.getUniqueId();
        }
    }

    @Override
    public UUID sable$getLastTrackingSubLevelID() {
        return lastTrackingSubLevelId;
    }

    @Override
    public SubLevelEntityCollision.CollisionInfo sable$getCollisionInfo() {
        return collisionInfo;
    }
}
