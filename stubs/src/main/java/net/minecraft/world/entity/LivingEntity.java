// Stand-in for Minecraft's LivingEntity: worn equipment, walking input, jumping, travel and the walk
// animation; it also carries Sable's living-entity movement extension, which Sable adds by mixin.
package net.minecraft.world.entity;

import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.LivingEntityMovementExtension;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

import org.joml.Vector3d;

public abstract class LivingEntity extends Entity implements LivingEntityMovementExtension {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Vector3d inheritedVelocity = new Vector3d();
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRot;
    public float yBodyRotO;
    /** Strafe (left positive) and forward input. */
    public float xxa;
    public float zza;
    protected boolean jumping;
    /** How fast the legs swing, 0..1. */
    public float walkAnimationSpeed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** Whether the entity is young; a living entity is grown unless its kind says otherwise. */
    public boolean isBaby() {
        return false;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    @Override
    public Vector3d sable$getInheritedVelocity() {
        return inheritedVelocity;
    }

    protected float getJumpPower() {
        return 0.42F;
    }

    public void jumpFromGround() {
        Vec3 velocity = getDeltaMovement();
        setDeltaMovement(velocity.x, getJumpPower(), velocity.z);
        hasImpulse = true;
        CommonHooks.onLivingJump(this);
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    public void aiStep() {
        if (jumping && onGround()) {
            jumpFromGround();
        }
        travel(new Vec3(xxa, 0.0, zza));
    }

    /**
     * Walks by the input, falls unless gravity is off, and slows by friction, more on the ground; as
     * Sable does, falling and friction go by the frame the entity moves in.
     */
    public void travel(Vec3 input) {
        boolean grounded = onGround();
        moveRelative(grounded ? 0.1F : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 velocity = getDeltaMovement();
        Vec3 up = frameUp();
        double along = velocity.dot(up);
        double fall = isNoGravity() ? 0.0 : 0.08;
        double friction = grounded ? 0.5 : 0.9;
        setDeltaMovement(velocity.subtract(up.scale(along)).scale(friction).add(up.scale((along - fall) * 0.98)));
        updateWalkAnimation((float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)));
    }

    public void updateWalkAnimation(float distance) {
        walkAnimationSpeed = Math.min(distance * 4.0F, 1.0F);
    }
}
