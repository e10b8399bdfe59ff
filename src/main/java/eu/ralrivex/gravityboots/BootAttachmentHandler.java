/*
 * Sticks a player to block faces of Sable sub-levels, turning the player's down toward the chosen
 * face, switching off vanilla gravity while attached, and carrying the player along as the
 * sub-level moves. Tick events drive it: the pre-tick checks enablement and power and holds
 * velocity to the surface, and the post-tick runs updateAttachment on the server side or snaps the
 * local client to the ground. updateAttachment asks findSupport for a Support, which is built by
 * findSupportOnFace or findStep, then applies the new mode, position and velocity. Per-player
 * state sits on the player through PlayerBootState, a GRAVITY_HELD persistent flag and weak maps
 * for previous feet, input intent, power warnings and animation movement.
 */
package eu.ralrivex.gravityboots;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.LivingEntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.entity_collision.SubLevelEntityCollision;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class BootAttachmentHandler {
    /**
     * One shared handler; it is registered for events and holds every per-player map below.
     */
    public static final BootAttachmentHandler INSTANCE = new BootAttachmentHandler();

    /**
     * Farthest outward gap, in blocks, at which findSupportOnFace still accepts a face.
     */
    private static final double SNAP_RANGE = 2.0;
    private static final double CONTACT_EPSILON = 1.0E-4;
    private static final double FACE_TOLERANCE = 0.01;
    private static final double BLOCK_EDGE_TOLERANCE = 0.01;
    /**
     * Default depth, in blocks, that feet may sink below a face and still count as supported on
     * it.
     */
    private static final double PENETRATION_TOLERANCE = 0.05;
    /**
     * Gap below which the feet count as standing on the face, so they are pulled flush instead of
     * left hovering.
     */
    private static final double GROUND_SNAP_RANGE = 0.25;
    /**
     * Subtracted from the cost of an UP candidate in findSupport, so UP wins near-ties against
     * faces at about the same distance.
     */
    private static final double CURRENT_FACE_BIAS = 0.025;
    /**
     * Persistent-data flag set only on the server while this handler has switched gravity off, so
     * that gravity can be restored after a relog or a mode change.
     */
    private static final String GRAVITY_HELD = "gravityboots:gravity_held";

    /**
     * Weak keys let entries go once the player is no longer referenced. The maps are
     * synchronized because in single-player the client and server threads share this handler.
     */
    private final Map<Player, PreviousFeet> previousFeet = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<Player, MovementIntent> movementIntent = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * tick is the player's tickCount when the input arrived; findSupport only trusts intent at
     * most two ticks old.
     */
    private record MovementIntent(float strafe, float forward, int tick) {}

    /**
     * Non-finite input is dropped rather than stored; each axis is clamped to [-1, 1], so a
     * forward of 3.0 becomes 1.0.
     */
    public void recordMovementIntent(ServerPlayer player, float strafe, float forward) {
        if (Float.isFinite(strafe) && Float.isFinite(forward)) {
            this.movementIntent.put(player, new MovementIntent(Math.clamp(strafe, -1.0F, 1.0F), Math.clamp(forward, -1.0F, 1.0F), player.tickCount));
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        final var player = event.getEntity();
        // Restores gravity for a player who logs in unattached but still has no-gravity, as left
        // by an earlier hold.
        if (!AttachmentMode.isAttached(((PlayerBootState) player).gravityboots$getMode()) && BootEquipment.hasBoots(player) && player.isNoGravity()) {
            player.setNoGravity(false);
            player.getPersistentData().remove(GRAVITY_HELD);
        }
    }

    @SubscribeEvent
    public void onPlayerPreTick(final PlayerTickEvent.Pre event) {
        final var player = event.getEntity();
        final PlayerBootState state = (PlayerBootState) player;
        final byte mode = state.gravityboots$getMode();

        // Server-side cleanup: if the mode is no longer attached but the flag says gravity is
        // still held here, gravity is given back.
        if (!player.level().isClientSide && !AttachmentMode.isAttached(mode) && player.getPersistentData().getBoolean(GRAVITY_HELD)) {
            player.setNoGravity(false);
            player.getPersistentData().remove(GRAVITY_HELD);
        }
        // The carry runs for non-ServerPlayer players on the server and for the local player on
        // the client. ServerPlayers and remote client copies are not carried here.
        if (!(player instanceof ServerPlayer) && (!player.level().isClientSide || player.isLocalPlayer())) carryAttachedPlayer(player);
        // Remote players on a client stop here; everything below runs only on the server and for
        // the local player.
        if (player.level().isClientSide && !player.isLocalPlayer()) return;

        // The branches are checked in order and only the first match acts. Missing boots or
        // disabled boots detach; on the server, a lack of power or a failed continuous drain while
        // attached calls powerLost; otherwise an attached player is held to the surface.
        if (!state.gravityboots$isEnabled() || !BootEquipment.hasBoots(player)) {
            this.previousFeet.remove(player);
            detach(player, mode);
        } else if (player instanceof ServerPlayer && !BootPower.hasPower(player, BootEquipment.getBoots(player))) {
            powerLost(player, mode);
        } else if (player instanceof ServerPlayer && AttachmentMode.isAttached(mode) && BootPower.shouldConsumeContinuous(player, AttachmentMode.worldUp(player, 0.0F)) && !BootPower.consumeContinuous(player, BootEquipment.getBoots(player))) {
            powerLost(player, mode);
        } else if (state.gravityboots$isEnabled() && AttachmentMode.isAttached(mode)) {
            holdToSurface(player);
        }
        // Reads the mode again because the branches above may have changed it to NONE.
        retainSubLevelTracking(player, state.gravityboots$getMode());
    }

    @SubscribeEvent
    public void onPlayerPostTick(final PlayerTickEvent.Post event) {
        final var player = event.getEntity();
        if (player.level().isClientSide) {
            final PlayerBootState state = (PlayerBootState) player;
            final byte mode = state.gravityboots$getMode();
            retainSubLevelTracking(player, mode);
            final var subLevel = AttachmentMode.isAttached(mode) ? AttachmentMode.subLevel(player, mode) : null;
            // Client-side grounding for the local player: while attached and not jumping, a face
            // found within 0.25 of the feet on the current side pulls the player flush. For
            // example, a gap of 0.1 moves the player 0.1 against physicsUp.
            if (state.gravityboots$isEnabled() && player.isLocalPlayer() && subLevel != null && !state.gravityboots$isJumping()) {
                final var feet = localFeet(player, mode, subLevel);
                final var support = findSupportOnFace(player, subLevel.getPlot().getEmbeddedLevelAccessor(), feet, feet, AttachmentMode.direction(mode), subLevel, PENETRATION_TOLERANCE, Vec3.ZERO);
                if (support != null && Math.abs(support.gap()) < GROUND_SNAP_RANGE) {
                    final var up = AttachmentMode.physicsUp(player);
                    player.setPos(player.position().subtract(up.scale(support.gap())));
                    player.setOnGround(true);
                }
            }
            return;
        }
        // On the server only players that are not ServerPlayer are updated here.
        if (!(player instanceof ServerPlayer)) this.updateAttachment(player);
    }

    /**
     * Moves an attached player rigidly with the sub-level between its last pose and its current
     * logical pose, so the feet keep their spot on the moving face.
     */
    private static void carryAttachedPlayer(final Player player) {
        final PlayerBootState state = (PlayerBootState) player;
        final byte mode = state.gravityboots$getMode();
        if (!state.gravityboots$isEnabled() || !AttachmentMode.isAttached(mode)) return;

        // Inherited sub-level velocity is zeroed because this method already moves the player by
        // the pose change.
        final var subLevel = AttachmentMode.subLevel(player, mode);
        if (subLevel == null || subLevel.isRemoved()) return;
        ((LivingEntityMovementExtension) player).sable$getInheritedVelocity().zero();

        // The foot is located with the sub-level's last orientation combined with the face
        // rotation. It is then taken into plot space through the last pose and back into world
        // space through the current pose.
        final var previous = new Quaterniond(subLevel.lastPose().orientation())
                .mul(AttachmentMode.directionRotation(AttachmentMode.direction(mode)));
        final var foot = physicalFoot(player, previous);
        subLevel.lastPose().transformPositionInverse(foot);
        subLevel.logicalPose().transformPosition(foot);
        final var position = entityAnchor(player, foot, AttachmentMode.physicsOrientation(player));
        // A move smaller than 1e-6 blocks (squared 1e-12) is skipped, so a still sub-level does
        // not reset the position every tick.
        if (position.distanceToSqr(player.position()) > 1.0E-12) player.setPos(position);
        retainSubLevelTracking(player, mode);
    }

    /**
     * Sums the movement passed to recordWalkMovement between calls to walkAnimationDistance, which
     * consumes it.
     */
    private static final Map<Player, Vec3> animationMovement = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * While attached, the walk animation uses the recorded movement projected onto the face plane.
     * For example, a movement of (0.3, 0.4, 0) with up (0, 1, 0) gives 0.3. With nothing recorded
     * since the last call the result is 0. Unattached or bootless players get the vanilla distance
     * back.
     */
    public static float walkAnimationDistance(final Player player, final float vanillaDistance) {
        if (!(((PlayerBootState) player).gravityboots$isEnabled() && BootEquipment.hasBoots(player))) {
            animationMovement.remove(player);
            return vanillaDistance;
        }
        byte mode = ((PlayerBootState) player).gravityboots$getMode();
        SubLevel subLevel = AttachmentMode.subLevel(player, mode);
        if (!AttachmentMode.isAttached(mode) || subLevel == null) {
            animationMovement.remove(player);
            return vanillaDistance;
        }
        Vec3 movement = animationMovement.remove(player);
        if (movement == null) return 0.0F;
        Vec3 up = AttachmentMode.physicsUp(player);
        if (up == null) return vanillaDistance;
        return (float) movement.subtract(up.scale(movement.dot(up))).length();
    }

    public static void recordWalkMovement(final Player player, final Vec3 movement) {
        // merge adds each movement to what is already stored, so several moves in one tick are
        // summed.
        animationMovement.merge(player, movement, Vec3::add);
    }

    /**
     * Picks the face the player should stand on this tick and applies it. Guards detach or report
     * lost power first. Then the power cost is charged, and the player is either nudged along the
     * face normal (same face) or moved and given re-oriented velocity (new face or step). The feet
     * are remembered last for the next tick's movement estimate.
     */
    public void updateAttachment(final Player player) {
        final PlayerBootState state = (PlayerBootState) player;
        final byte oldMode = state.gravityboots$getMode();
        final var boots = BootEquipment.getBoots(player);
        // Spectators, passengers and flying players are always detached.
        if (!state.gravityboots$isEnabled() || boots.isEmpty() || player.isSpectator() || player.isPassenger() || player.getAbilities().flying) {
            this.previousFeet.remove(player);
            detach(player, oldMode);
            return;
        }
        if (!BootPower.hasPower(player, boots)) {
            powerLost(player, oldMode);
            return;
        }

        final var support = findSupport(player, oldMode);
        if (support == null) {
            final var oldSubLevel = AttachmentMode.subLevel(player, oldMode);
            detach(player, oldMode);
            // The feet are kept only when the old mode was not attached but still names a live
            // sub-level. They are stored in the unattached frame so the next tick can measure
            // movement.
            if (AttachmentMode.isAttached(oldMode) || oldSubLevel == null || oldSubLevel.isRemoved()) this.previousFeet.remove(player);
            else this.rememberFeet(player, AttachmentMode.NONE, oldSubLevel);
            return;
        }

        final var oldOrientation = AttachmentMode.physicsOrientation(player);
        // turnOnto merges the old mode with the face found, and the power checks use the resulting
        // up vector.
        final byte newMode = AttachmentMode.turnOnto(oldMode, support.mode());
        final var newSupportUp = supportUp(support, newMode);
        final boolean needsPower = BootPower.needsPower(newSupportUp);
        if (needsPower && !BootPower.canConsumeContinuous(player, boots)) {
            powerLost(player, oldMode);
            return;
        }

        // A face change only counts when leaving an attached mode. A first attachment from NONE is
        // charged just the continuous check above.
        final boolean faceChanged = AttachmentMode.isAttached(oldMode)
                && AttachmentMode.direction(oldMode) != AttachmentMode.direction(newMode);
        if (faceChanged && needsPower && !BootPower.consumeFaceChange(player, boots)) {
            powerLost(player, oldMode);
            return;
        }

        // A successful attach clears the warning latch, so the next loss of power will notify
        // again.
        this.outOfPower.remove(player);
        // On the server, when leaving an upright frame without 0x30 bits for a frame that has them
        // or whose up is not world up, yaw and pitch are re-expressed through lookInFrame against
        // the old orientation.
        if (player instanceof ServerPlayer && faceChanged && oldOrientation != null && (oldMode & 0x30) == 0
                && AttachmentMode.physicsUp(player).y >= 0.999999
                && ((newMode & 0x30) != 0 || newSupportUp.y < 0.999999)) {
            final var look = AttachmentMode.lookInFrame(player.getYRot(), player.getXRot(), oldOrientation);
            player.setYRot((float) look.x);
            player.setXRot((float) look.y);
        }
        // The support and mode must be set before physicsOrientation and physicsUp are read again
        // below, since those depend on the new mode.
        state.gravityboots$setSupport(support.subLevel().getUniqueId());
        state.gravityboots$setMode(newMode);
        holdGravity(player);
        final var newOrientation = AttachmentMode.physicsOrientation(player);
        // On the same face without a step, only the component of the offset along up is applied,
        // so walking sideways is never snapped back to the contact point. The client always
        // corrects. The server corrects when the feet have sunk in (gap < 0) or are within 0.25
        // and not jumping.
        if (newMode == oldMode && !support.stepUp()) {
            if (newOrientation != null && (!(player instanceof ServerPlayer) || support.gap() < 0.0
                    || (!state.gravityboots$isJumping() && support.gap() < GROUND_SNAP_RANGE))) {
                final var up = AttachmentMode.physicsUp(player);
                final var correction = support.targetPosition().subtract(player.position());
                final double along = correction.dot(up);
                // Corrections under 1e-4 are skipped to avoid jitter.
                if (Math.abs(along) > CONTACT_EPSILON) player.setPos(player.position().add(up.scale(along)));
            }
        } else {
            // A new face or a step-up teleports the player to the contact point.
            player.setPos(support.targetPosition());
            player.setOnGround(true);
            retainSubLevelTracking(player, newMode);
            Vec3 velocity = player.getDeltaMovement();
            // On the server, the velocity is replaced by the support's plot-space movement, turned
            // into world space by the sub-level's pose.
            if (player instanceof ServerPlayer && oldOrientation != null) {
                final var world = support.subLevel().logicalPose()
                        .transformNormal(new Vector3d(support.localMovement().x, support.localMovement().y, support.localMovement().z));
                velocity = new Vec3(world.x, world.y, world.z);
            }
            // Speed is capped at 0.5 blocks per tick. For example, (0.6, 0, 0.8) has length 1 and
            // becomes (0.3, 0, 0.4).
            if (velocity.lengthSqr() > 0.25) velocity = velocity.normalize().scale(0.5);
            if (oldOrientation != null && newOrientation != null) {
                // face is the rotation taking the old frame to the new one. The velocity loses its
                // old-up part, is turned by face, and then loses any part along the new up, so
                // only motion across the new face remains.
                final var face = new Quaterniond(newOrientation).mul(new Quaterniond(oldOrientation).conjugate());
                final var oldUp = oldOrientation.transform(0.0, 1.0, 0.0, new Vector3d()); final var oldUpVec = new Vec3(oldUp.x, oldUp.y, oldUp.z);
                final var tangent = velocity.subtract(oldUpVec.scale(velocity.dot(oldUpVec))); final var rotated = face.transform(new Vector3d(tangent.x, tangent.y, tangent.z));
                velocity = new Vec3(rotated.x, rotated.y, rotated.z); final var up = AttachmentMode.physicsUp(player);
                if (up != null) velocity = velocity.subtract(up.scale(velocity.dot(up)));
                player.setDeltaMovement(velocity);
            } else if (newOrientation != null) {
                final var up = AttachmentMode.physicsUp(player);
                player.setDeltaMovement(velocity.subtract(up.scale(velocity.dot(up))));
            }
            syncSubLevelPosition(player);
        }
        retainSubLevelTracking(player, newMode);
        this.rememberFeet(player, newMode, support.subLevel());
    }

    /**
     * Latch: the first powerLost stores true and notifies, and later calls find an entry and stay
     * silent until updateAttachment removes it.
     */
    private final Map<Player, Boolean> outOfPower = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Drops remembered feet and detaches. On a ServerPlayer, the first loss since the latch was
     * cleared plays the toggle sound and shows the out-of-power message above the hotbar.
     */
    private void powerLost(final Player player, final byte mode) {
        this.previousFeet.remove(player);
        if (player instanceof ServerPlayer serverPlayer && this.outOfPower.put(player, true) == null) {
            serverPlayer.playNotifySound(CreateGravityBoots.BOOTS_ONOFF.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            serverPlayer.displayClientMessage(Component.translatable("message.gravityboots.out_of_power"), true);
        }
        detach(player, mode);
    }

    /**
     * Does nothing for NONE. Otherwise the player is moved to the physical foot position, so the
     * rotated body does not jump on return to the world frame. The support, mode and jump flag are
     * then cleared and gravity is restored.
     */
    private static void detach(final Player player, final byte mode) {
        if (mode == AttachmentMode.NONE) return;
        final var orientation = AttachmentMode.physicsOrientation(player);
        if (orientation != null) {
            final var feet = physicalFoot(player, orientation);
            player.setPos(feet.x, feet.y, feet.z);
        }
        final PlayerBootState state = (PlayerBootState) player;
        state.gravityboots$setMode(AttachmentMode.NONE);
        state.gravityboots$setSupport(null);
        state.gravityboots$setJumping(false);
        player.setNoGravity(false);
        player.getPersistentData().remove(GRAVITY_HELD);
        syncSubLevelPosition(player);
    }

    /**
     * World-space up of a face: the sub-level's logical orientation combined with the face
     * rotation, applied to +Y.
     */
    private static Vec3 supportUp(final Support support, final byte mode) {
        final var rotation = new Quaterniond(support.subLevel().logicalPose().orientation())
                .mul(AttachmentMode.directionRotation(AttachmentMode.direction(mode)));
        final var up = rotation.transform(0.0, 1.0, 0.0, new Vector3d());
        return new Vec3(up.x, up.y, up.z);
    }

    /**
     * Flips the enabled flag and returns the new value. Disabling clears inherited velocity and
     * all attachment state, restores gravity and resets the client orientation; enabling only
     * syncs. Remembered feet are dropped either way.
     */
    public boolean toggleEnabled(final Player player) {
        final PlayerBootState state = (PlayerBootState) player;
        final boolean enabled = !state.gravityboots$isEnabled();
        state.gravityboots$setEnabled(enabled);
        this.previousFeet.remove(player);
        if (!enabled) {
            ((LivingEntityMovementExtension) player).sable$getInheritedVelocity().zero();
            final byte mode = state.gravityboots$getMode();
            if (AttachmentMode.isAttached(mode)) {
                detach(player, mode);
            } else {
                // When unattached, detach would return at once for NONE, so the state is cleared
                // here by hand and synced.
                state.gravityboots$setMode(AttachmentMode.NONE);
                state.gravityboots$setSupport(null);
                state.gravityboots$setJumping(false);
                player.setNoGravity(false);
                player.getPersistentData().remove(GRAVITY_HELD);
                state.gravityboots$syncAttachment();
            }
            AttachmentMode.resetClientOrientation(player);
        } else {
            state.gravityboots$syncAttachment();
        }
        return enabled;
    }

    /**
     * Server-only: pushes the attachment state and the sub-level position to the client; on the
     * client it does nothing.
     */
    private static void syncSubLevelPosition(final Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            ((PlayerBootState) player).gravityboots$syncAttachment();
            ((BootPositionSync) serverPlayer.connection).gravityboots$syncPosition(
                    AttachmentMode.subLevel(player, ((PlayerBootState) player).gravityboots$getMode()));
        }
    }

    /**
     * Keeps velocity flat against the face. When not jumping, the velocity part along up is
     * removed and the player is grounded. While jumping, 0.08 per tick is taken off that part
     * instead. For example, 0.42 becomes 0.34.
     */
    private static void holdToSurface(final Player player) {
        holdGravity(player);
        final var up = AttachmentMode.physicsUp(player);
        if (up == null) return;

        final var velocity = player.getDeltaMovement();
        final double surfaceVelocity = velocity.dot(up);
        final PlayerBootState state = (PlayerBootState) player;
        // A jump lasts while the player is airborne or still moving away from the face; touching
        // ground without outward speed ends it.
        final boolean jumping = state.gravityboots$isJumping() && (!player.onGround() || surfaceVelocity > 0.0);
        state.gravityboots$setJumping(jumping);
        if (!jumping) player.setOnGround(true);

        final double targetVelocity = jumping ? surfaceVelocity - 0.08 : 0.0;
        player.setDeltaMovement(velocity.add(up.scale(targetVelocity - surfaceVelocity)));
    }

    private static void holdGravity(final Player player) {
        player.setNoGravity(true);
        // Only the server records the flag, because only the server's persistent data is read back
        // by the login and pre-tick cleanup.
        if (!player.level().isClientSide) player.getPersistentData().putBoolean(GRAVITY_HELD, true);
    }

    /**
     * Makes Sable track the supporting sub-level, but only for enabled, booted players attached in
     * a structure mode. It skips non-ServerPlayer players on the server and sets nothing when the
     * sub-level is already tracked.
     */
    public static void retainSubLevelTracking(final Player player, final byte mode) {
        if (!(((PlayerBootState) player).gravityboots$isEnabled() && BootEquipment.hasBoots(player) && AttachmentMode.isAttached(mode) && AttachmentMode.isStructure(mode))
                || (!player.level().isClientSide && !(player instanceof ServerPlayer))) return;

        final var subLevel = AttachmentMode.subLevel(player, mode);
        if (subLevel == null || subLevel.isRemoved() || Sable.HELPER.getTrackingSubLevel(player) == subLevel) return;
        ((EntityMovementExtension) player).sable$setTrackingSubLevel(subLevel);
    }

    /**
     * Returns the best face for this tick in plot space, or null. It estimates the movement and
     * finds the current face, with a probe back from the edges if that fails. Then it tests the
     * faces on the other two axes that the player is pushing into or has walked off. A clear step
     * wins at once; otherwise the lowest gap wins, with UP favoured, and the current face is the
     * fallback.
     */
    private Support findSupport(final Player player, final byte oldMode) {
        final var subLevel = AttachmentMode.subLevel(player, oldMode);
        if (subLevel == null || subLevel.isRemoved()) return null;
        final var accessor = subLevel.getPlot().getEmbeddedLevelAccessor();
        final var feet = localFeet(player, oldMode, subLevel);
        Support best = null;
        double bestCost = Double.POSITIVE_INFINITY;
        final Direction oldDirection = AttachmentMode.isAttached(oldMode) ? AttachmentMode.direction(oldMode) : null;
        final Vec3 oldNormal = oldDirection == null ? Vec3.ZERO : Vec3.atLowerCornerOf(oldDirection.getNormal());
        final var collision = ((EntityMovementExtension) player).sable$getCollisionInfo();
        // Plot-space movement since the last tick, from remembered feet if possible, otherwise
        // from the player's velocity.
        Vec3 movement = previousMovement(player, subLevel, feet, collision);
        final var intent = this.movementIntent.get(player);
        // On the server, a nearly still player (under 0.02 blocks per tick) with input from the
        // last two ticks gets a movement built from that input instead.
        if (oldDirection != null && player instanceof ServerPlayer && intent != null && player.tickCount - intent.tick() <= 2 && movement.lengthSqr() < 0.0004) {
            // Without a custom orientation (an upright face, no 0x30 mode bits) the yaw is a world
            // yaw, so it is first re-expressed in the face's frame, as updateAttachment does.
            final boolean worldYaw = (oldMode & 0x30) == 0 && AttachmentMode.physicsUp(player).y >= 0.999999;
            final double yaw = Math.toRadians(worldYaw ? AttachmentMode.lookInFrame(player.getYRot(), 0.0F,
                    AttachmentMode.physicsOrientation(player)).x : player.getYRot());
            // Turns strafe/forward by the yaw into the face's look space. For example, forward 1
            // at yaw 0 gives (0, 0, 1), and at yaw 90° gives (-1, 0, 0). The face's local
            // orientation then takes it to plot space, scaled to 0.1 blocks.
            final var lookSpace = new Vector3d(
                    intent.strafe() * Math.cos(yaw) - intent.forward() * Math.sin(yaw),
                    0.0,
                    intent.forward() * Math.cos(yaw) + intent.strafe() * Math.sin(yaw));
            AttachmentMode.localOrientation(oldMode).transform(lookSpace);
            movement = new Vec3(lookSpace.x, lookSpace.y, lookSpace.z).scale(0.1);
        }
        final double radius = player.getBbWidth() / 2.0;
        Support current = oldDirection == null ? null
                : findSupportOnFace(player, accessor, feet, feet, oldDirection, subLevel, PENETRATION_TOLERANCE, movement);
        // Lost the current face: probe slightly back from each edge the player did not clearly walk off.
        if (current == null && oldDirection != null) for (final Direction cornerDirection : Direction.values()) {
            if (cornerDirection.getAxis() == oldDirection.getAxis()) continue;
            final Vec3 cornerNormal = Vec3.atLowerCornerOf(cornerDirection.getNormal());
            final double horizontal = movement.dot(cornerNormal);
            final Vec3 swept = movement.subtract(cornerNormal.scale(horizontal)).subtract(oldNormal.scale(movement.dot(oldNormal)));
            // A side is skipped when the movement along its normal is at least as large as the
            // sideways part, which is a clear walk off that edge. When standing still, every side
            // is probed.
            if (movement.lengthSqr() > 1.0E-6 && swept.lengthSqr() <= horizontal * horizontal) continue;
            final Vec3 anchor = feet.subtract(cornerNormal.scale(0.1));
            final Support corner = findSupportOnFace(player, accessor, feet, anchor, oldDirection, subLevel, PENETRATION_TOLERANCE, movement);
            if (corner != null && Math.abs(corner.gap()) < 0.1) {
                current = corner;
                break;
            }
        }
        // Grounded means the current face is less than 0.1 below the feet.
        final boolean grounded = current != null && current.gap() < 0.1;
        final var previous = this.previousFeet.get(player);
        Support departure = null;
        // When airborne, the face under last tick's feet gives the gap the player had on
        // departure, for lifting the edge probes below.
        if (oldDirection != null && !grounded && previous != null && previous.subLevel() == subLevel) {
            final Vec3 previousFeet = previous.position();
            final Support contact = findSupportOnFace(player, accessor, previousFeet, previousFeet, oldDirection,
                    subLevel, PENETRATION_TOLERANCE, movement);
            if (contact != null && Math.abs(contact.gap()) < 0.1) departure = contact;
        }
        final boolean hasContinuousFeet = oldDirection != null && previous != null && previous.subLevel() == subLevel;

        for (final Direction direction : Direction.values()) {
            final Vec3 normal = Vec3.atLowerCornerOf(direction.getNormal());
            // Faces on the current face's axis are never candidates, so only the four side faces
            // can be turned onto; an unattached player may land on any of the six.
            if (oldDirection != null && direction.getAxis() == oldDirection.getAxis()) continue;

            final double motion = movement.dot(normal);
            // A face counts as crossed when the player moves against its outward normal by more
            // than 0.022, or when Sable reports a first collision from that side.
            final boolean crossesFace = motion < -0.022
                    || collidesWithFace(collision, subLevel, normal, movement);
            // Edge motion means being off the ground while moving out along this face's normal, as
            // when stepping over a ledge onto its side.
            final boolean edgeMotion = !grounded && motion > CONTACT_EPSILON;
            if (oldDirection != null && !crossesFace && !edgeMotion) continue;

            // When pushing into a wall, the probe is raised along the old normal so it clears the
            // floor. For example, radius 0.3 and floor gap 0 give 0.3001.
            final double collisionLift = crossesFace && current != null ? Math.max(0.0, radius + CONTACT_EPSILON - current.gap()) : 0.0;
            // For an edge, the anchor is shifted along the old normal by the feet's normal drop
            // since last tick plus the departure gap, with a 2e-4 bias, so it sits level with the
            // edge that was left.
            final double departureLift = edgeMotion && hasContinuousFeet ? feet.subtract(previous.position()).dot(oldNormal)
                    + (departure == null ? 0.0 : departure.gap()) : 0.0;
            final Vec3 anchor = feet.add(oldNormal.scale(crossesFace ? collisionLift : -departureLift - 2.0 * CONTACT_EPSILON));
            Support support = findSupportOnFace(player, accessor, feet, anchor, direction, subLevel,
                    crossesFace ? radius : PENETRATION_TOLERANCE, movement);
            if (support == null && edgeMotion && oldDirection != null) {
                final Vec3 tangent = movement.subtract(normal.scale(motion)).subtract(oldNormal.scale(movement.dot(oldNormal)));
                if (tangent.lengthSqr() > 1.0E-8) {
                    // If nothing is found, the probe is pulled back along the sideways movement by
                    // up to one radius, toward the edge just crossed.
                    final Vec3 swept = anchor.subtract(tangent.scale(Math.min(1.0, radius / tangent.length())));
                    support = findSupportOnFace(player, accessor, feet, swept, direction, subLevel, PENETRATION_TOLERANCE, movement);
                }
            }
            if (support == null) continue;
            final double edgeProbe = edgeMotion && hasContinuousFeet ? Math.min(motion, 2.0 * radius) : 0.0;
            // While attached, a candidate farther than the radius, or the outward motion up to two
            // radii, plus 0.02 is rejected.
            if (oldDirection != null && support.gap() > Math.max(radius, edgeProbe) + 0.02) continue;
            if (crossesFace && grounded) {
                // A grounded player pushing into a wall first tries to step up onto it; a clear
                // step is returned without comparing other faces.
                final Support step = findStep(player, accessor, feet, oldDirection, normal, support, current);
                if (step != null) return step;
            }

            double cost = Math.abs(support.gap());
            if (direction == Direction.UP) cost -= CURRENT_FACE_BIAS;
            if (cost < bestCost) {
                bestCost = cost;
                best = support;
            }
        }
        return best == null ? current : best;
    }

    /**
     * Looks for a floor one block up past the wall and returns it as a step-up Support, or null
     * when there is no floor or the body would not fit there.
     */
    private static Support findStep(final Player player, final EmbeddedPlotLevelAccessor accessor, final Vec3 feet,
                                    final Direction floor, final Vec3 wallNormal, final Support wall,
                                    final Support current) {
        final Vec3 floorNormal = Vec3.atLowerCornerOf(floor.getNormal());
        final double radius = player.getBbWidth() / 2.0;
        // The anchor is moved through the wall by its gap plus the radius, then up by 1 minus the
        // current floor gap. For a floor gap of 0, that is 1.0001 above the feet.
        final Vec3 anchor = feet.subtract(wallNormal.scale(wall.gap() + radius + CONTACT_EPSILON))
                .add(floorNormal.scale(1.0 - current.gap() + CONTACT_EPSILON));
        final Support upper = findSupportOnFace(player, accessor, anchor, anchor, floor, wall.subLevel(),
                CONTACT_EPSILON, wall.localMovement());
        // The upper floor must lie less than 0.95 below the anchor; otherwise it is not a
        // one-block step.
        if (upper == null || upper.gap() >= 0.95) return null;

        final Vec3 upperFeet = anchor.subtract(floorNormal.scale(upper.gap()));
        // The clearance box runs from just above the upper feet to the player's height, widened by
        // the radius on the two tangential axes. Any collision box inside it rules out the step.
        final AABB clearance = new AABB(upperFeet.add(floorNormal.scale(CONTACT_EPSILON)),
                upperFeet.add(floorNormal.scale(player.getBbHeight() - CONTACT_EPSILON)))
                .inflate(floor.getAxis() == Direction.Axis.X ? 0.0 : radius,
                        floor.getAxis() == Direction.Axis.Y ? 0.0 : radius,
                        floor.getAxis() == Direction.Axis.Z ? 0.0 : radius);
        // The block range starts one below the box so shapes that rise into it from below are also
        // seen.
        for (final var blockPos : BlockPos.betweenClosed(BlockPos.containing(clearance.minX, clearance.minY - 1.0, clearance.minZ), BlockPos.containing(clearance.maxX, clearance.maxY, clearance.maxZ))) {
            final var shape = accessor.getBlockState(blockPos).getCollisionShape(accessor, blockPos);
            for (final var box : shape.toAabbs()) {
                if (clearance.intersects(box.move(blockPos.getX(), blockPos.getY(), blockPos.getZ()))) return null;
            }
        }
        return new Support(upper.mode(), upper.subLevel(), upper.targetPosition(), upper.gap(), upper.localMovement(), true);
    }

    /**
     * Feet position in plot coordinates relative to the plot's centre block, using the attached
     * orientation only when the mode is attached.
     */
    private static Vec3 localFeet(Player player, byte mode, SubLevel subLevel) {
        final var orientation = AttachmentMode.isAttached(mode) ? AttachmentMode.physicsOrientation(player) : null;
        final var foot = physicalFoot(player, orientation);
        final var center = subLevel.getPlot().getCenterBlock();
        subLevel.logicalPose().transformPositionInverse(foot);
        return new Vec3(foot.x - center.getX(), foot.y - center.getY(), foot.z - center.getZ());
    }

    /**
     * With an orientation, eye height is added on Y to Sable's feet position; entityAnchor
     * subtracts it again.
     */
    static Vector3d physicalFoot(final Player player, final Quaterniond orientation) {
        final var foot = Sable.HELPER.getFeetPos(player, 0.0F, orientation);
        return orientation == null ? foot : foot.add(0.0, player.getEyeHeight(), 0.0);
    }

    /**
     * Inverse of physicalFoot: the entity position is the foot plus the eye offset turned by the
     * orientation, minus the eye height on Y. With no rotation it equals the foot. With a half
     * turn and eye 1.62 it lies 3.24 below the foot.
     */
    private static Vec3 entityAnchor(final Player player, final Vector3d foot, final Quaterniond orientation) {
        final double eye = player.getEyeHeight();
        final var offset = orientation.transform(0.0, eye, 0.0, new Vector3d());
        return new Vec3(foot.x + offset.x, foot.y + offset.y - eye, foot.z + offset.z);
    }

    /**
     * Prefers the change in remembered feet on the same sub-level. Otherwise it uses Sable's
     * pre-collision movement or the current velocity, turned into the plot frame.
     */
    private Vec3 previousMovement(Player player, SubLevel subLevel, Vec3 feet, SubLevelEntityCollision.CollisionInfo info) {
        final var previous = this.previousFeet.get(player);
        if (previous != null && previous.subLevel() == subLevel) return feet.subtract(previous.position());
        final Vec3 world = info != null && info.preDeltaMovement != null ? info.preDeltaMovement : player.getDeltaMovement();
        final var local = subLevel.logicalPose().transformNormalInverse(new Vector3d(world.x, world.y, world.z));
        return new Vec3(local.x, local.y, local.z);
    }

    private void rememberFeet(Player player, byte mode, SubLevel subLevel) {
        if (subLevel == null || subLevel.isRemoved()) this.previousFeet.remove(player);
        else this.previousFeet.put(player, new PreviousFeet(subLevel, localFeet(player, mode, subLevel)));
    }

    /**
     * True when the sub-level's first collision came from this face's side (local dot over 0.5)
     * and the movement pushes against that normal.
     */
    private static boolean collidesWithFace(SubLevelEntityCollision.CollisionInfo info, SubLevel subLevel, Vec3 direction, Vec3 movement) {
        if (info == null || info.firstCollisions == null) return false;
        final SubLevelEntityCollision.FirstCollisionInfo first = (SubLevelEntityCollision.FirstCollisionInfo) info.firstCollisions.get(subLevel);
        if (first == null) return false;
        final var local = subLevel.logicalPose().transformNormalInverse(new Vector3d(first.globalDirection().x(), first.globalDirection().y(), first.globalDirection().z()));
        final var localDirection = new Vec3(local.x, local.y, local.z);
        return localDirection.dot(direction) > 0.5 && movement.dot(direction) < -CONTACT_EPSILON;
    }

    /**
     * Finds the block face with outward normal direction nearest the feet. It probes cells behind
     * the anchor at depths from 0 to 2.25 in steps of 0.25, ten layers. A box counts only if its
     * gap fits the allowed range, the anchor lies over it and the spot just outside is free. The
     * smallest gap wins, and ties keep the first one found.
     */
    private static Support findSupportOnFace(final Player player, final EmbeddedPlotLevelAccessor accessor, final Vec3 feet,
                                             final Vec3 anchor, final Direction direction, final SubLevel subLevel,
                                             final double allowedPenetration, final Vec3 localMovement) {
        final Vec3 normal = Vec3.atLowerCornerOf(direction.getNormal());
        Support best = null;
        double bestGap = Double.POSITIVE_INFINITY;

        // FACE_TOLERANCE lets the last layer at 2.25 pass despite rounding in the summed steps.
        for (double lift = 0.0; lift <= 9.0 * 0.25 + FACE_TOLERANCE; lift += 0.25) {
            final Vec3 normalOrigin = anchor.subtract(normal.scale(lift + CONTACT_EPSILON));
            // Tangential axes near a block edge check both neighbouring cells, so a player
            // standing on a seam still finds support.
            final var xs = candidateCoordinates(normalOrigin.x, direction.getAxis() != Direction.Axis.X);
            final var ys = candidateCoordinates(normalOrigin.y, direction.getAxis() != Direction.Axis.Y);
            final var zs = candidateCoordinates(normalOrigin.z, direction.getAxis() != Direction.Axis.Z);

            for (final int x : xs)
                for (final int y : ys)
                    for (final int z : zs) {
                        final var pos = new BlockPos(x, y, z);
                        final var shape = accessor.getBlockState(pos)
                                .getCollisionShape(accessor, pos, CollisionContext.of(player));
                        if (shape.isEmpty()) continue;
                        for (final var box : shape.toAabbs()) {
                            final double blockFace = axis(pos, direction.getAxis()) + face(box, direction);
                            // Signed distance from the feet to this face along its outward normal.
                            // Positive means the feet are outside the face and negative means they
                            // have sunk in. Example: feet y 65.3 over a full block at y 64 on UP
                            // gives 0.3.
                            final double gap = (axis(feet, direction.getAxis()) - blockFace) * direction.getAxisDirection().getStep();
                            if (gap < -allowedPenetration || gap > SNAP_RANGE || Math.abs(gap) >= bestGap) continue;
                            // The anchor, not the feet, must lie over the box on the two
                            // tangential axes, within 0.01.
                            if (!containsOnFace(anchor, pos, box, direction.getAxis())) continue;
                            final Vec3 contact = contactPoint(pos, box, anchor, direction, blockFace);
                            // A face is rejected when the point 0.05 outside it is inside another
                            // collision box, meaning it is covered.
                            if (hasCollisionAt(accessor, player, contact.add(normal.scale(0.05)))) continue;
                            final var targetFoot = new Vector3d(contact.x, contact.y, contact.z);
                            final var center = subLevel.getPlot().getCenterBlock();
                            // The contact is moved from centre-relative plot space into plot block
                            // space and then into world space by the logical pose.
                            targetFoot.add(center.getX(), center.getY(), center.getZ());
                            subLevel.logicalPose().transformPosition(targetFoot);

                            final var orientation = new Quaterniond(subLevel.logicalPose().orientation())
                                    .mul(AttachmentMode.directionRotation(direction));
                            best = new Support(AttachmentMode.encode(direction, true), subLevel,
                                    entityAnchor(player, targetFoot, orientation), gap, localMovement, false);
                            bestGap = Math.abs(gap);
                        }
                    }
        }
        return best;
    }

    /**
     * True when the point lies inside any collision box of the block containing it.
     */
    private static boolean hasCollisionAt(final EmbeddedPlotLevelAccessor accessor, final Player player, final Vec3 point) {
        final var pos = BlockPos.containing(point);
        final var shape = accessor.getBlockState(pos).getCollisionShape(accessor, pos, CollisionContext.of(player));
        for (final var box : shape.toAabbs())
            if (box.move(pos.getX(), pos.getY(), pos.getZ()).contains(point)) return true;
        return false;
    }

    /**
     * Block indices to probe on one axis. For example, a tangential 3.005 is within 0.01 of 3 and
     * gives {2, 3}, while 3.5 gives {3}. On the face's own axis it is always the single floor
     * cell.
     */
    static int[] candidateCoordinates(final double value, final boolean perpendicularToFace) {
        final int cell = (int) Math.floor(value);
        final double rounded = Math.rint(value);
        if (perpendicularToFace && Math.abs(value - rounded) <= BLOCK_EDGE_TOLERANCE)
            return new int[]{(int) rounded - 1, (int) rounded};
        return new int[]{cell};
    }

    /**
     * Coordinate within the block of the box side facing direction: max for positive directions,
     * min for negative.
     */
    private static double face(final AABB box, final Direction direction) {
        return switch (direction.getAxis()) {
            case X -> direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.maxX : box.minX;
            case Y -> direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.maxY : box.minY;
            case Z -> direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.maxZ : box.minZ;
        };
    }

    private static boolean containsOnFace(final Vec3 point, final BlockPos pos, final AABB box, final Direction.Axis axis) {
        final double minX = pos.getX() + box.minX, maxX = pos.getX() + box.maxX;
        final double minY = pos.getY() + box.minY, maxY = pos.getY() + box.maxY;
        final double minZ = pos.getZ() + box.minZ, maxZ = pos.getZ() + box.maxZ;
        return switch (axis) {
            case X -> contains(point.y, minY, maxY) && contains(point.z, minZ, maxZ);
            case Y -> contains(point.x, minX, maxX) && contains(point.z, minZ, maxZ);
            case Z -> contains(point.x, minX, maxX) && contains(point.y, minY, maxY);
        };
    }

    private static boolean contains(final double value, final double min, final double max) {
        // Bounds are widened by 0.01 on each side.
        return value >= min - BLOCK_EDGE_TOLERANCE && value <= max + BLOCK_EDGE_TOLERANCE;
    }

    /**
     * Contact point on the face: the face coordinate on its axis, and the origin clamped inside
     * the box on the other two.
     */
    private static Vec3 contactPoint(final BlockPos pos, final AABB box, final Vec3 origin,
                                     final Direction direction, final double contactFace) {
        final double minX = pos.getX() + box.minX, maxX = pos.getX() + box.maxX;
        final double minY = pos.getY() + box.minY, maxY = pos.getY() + box.maxY;
        final double minZ = pos.getZ() + box.minZ, maxZ = pos.getZ() + box.maxZ;
        return new Vec3(
                direction.getAxis() == Direction.Axis.X ? contactFace : clampSurface(origin.x, minX, maxX),
                direction.getAxis() == Direction.Axis.Y ? contactFace : clampSurface(origin.y, minY, maxY),
                direction.getAxis() == Direction.Axis.Z ? contactFace : clampSurface(origin.z, minZ, maxZ));
    }

    /**
     * Keeps the contact up to 0.05 from the box's edges; a box 0.06 wide is inset by 0.03, which
     * pins the value to its middle.
     */
    private static double clampSurface(final double value, final double min, final double max) {
        final double inset = Math.min(0.05, (max - min) / 2.0);
        return clamp(value, min + inset, max - inset);
    }

    private static double axis(final BlockPos pos, final Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }

    private static double axis(final Vec3 pos, final Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.x;
            case Y -> pos.y;
            case Z -> pos.z;
        };
    }

    private static double clamp(final double value, final double min, final double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Feet in plot coordinates for a given sub-level; previousMovement ignores them when the
     * sub-level differs.
     */
    private record PreviousFeet(SubLevel subLevel, Vec3 position) {}
    /**
     * targetPosition is a world entity position. gap is signed, with negative meaning sunk in.
     * stepUp marks a result from findStep, which updateAttachment always teleports to.
     */
    private record Support(byte mode, SubLevel subLevel, Vec3 targetPosition, double gap, Vec3 localMovement, boolean stepUp) {}
}
