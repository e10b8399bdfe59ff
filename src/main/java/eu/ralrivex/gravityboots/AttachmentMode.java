package eu.ralrivex.gravityboots;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Encodes where the player is attached as a single byte. Non-structure modes use
 * {@code 1..6} for the up direction. Structure modes add {@link #STRUCTURE_OFFSET}.
 * The bits above the face mask hold quarter turns around the local Y axis.
 */
public final class AttachmentMode {
    public static final byte NONE = 0;
    /**
     * Structure faces land in 9..14, above every plain face, so a face value above 8 marks a
     * structure mode.
     */
    private static final int STRUCTURE_OFFSET = 8;
    /**
     * The low four bits hold the face. Bits 4 and up hold the quarter turns, so encode(UP, true)
     * with two turns gives 10 | (2 << 4) = 0x2A.
     */
    private static final int FACE_MASK = 0xf;
    /**
     * Length of a client face turn in ticks.
     */
    private static final double FACE_TURN_TICKS = 3.0;
    /**
     * Client-only smoothing state. Weak keys let an entry go once its Player object is no longer
     * referenced.
     */
    private static final Map<Player, FaceTransition> CLIENT_FACE_TRANSITIONS = new WeakHashMap<>();

    private AttachmentMode() {
    }

    public static byte encode(Direction up, boolean structure) {
        // The 3D data value 0..5 becomes 1..6, or 9..14 for structures. For example, UP (1) on a
        // structure gives 1 + 1 + 8 = 10. No quarter turn bits are set here.
        return (byte) (up.get3DDataValue() + 1 + (structure ? STRUCTURE_OFFSET : 0));
    }

    public static boolean isAttached(byte mode) {
        int face = mode & FACE_MASK;
        // Only 1..6 and 9..14 are attached. A face of 0, 7, 8 or 15 means not attached.
        return face >= 1 && face <= 6 || face >= 9 && face <= 14;
    }

    public static boolean isStructure(byte mode) {
        // This only tells faces apart correctly for attached modes. A face of 15 would also count
        // here.
        return (mode & FACE_MASK) > STRUCTURE_OFFSET;
    }

    public static Direction direction(byte mode) {
        // This undoes encode and ignores the turn bits. For 0x2A the face is 10, and 10 - 1 - 8 =
        // 1, which is UP.
        return Direction.from3DDataValue((mode & FACE_MASK) - 1 - (isStructure(mode) ? STRUCTURE_OFFSET : 0));
    }

    public static Quaterniond directionRotation(Direction up) {
        // The four values are passed to the constructor in order as x, y, z, w.
        double[] q = SurfaceRotations.forNormal(up.getStepX(), up.getStepY(), up.getStepZ());
        return new Quaterniond(q[0], q[1], q[2], q[3]);
    }

    static Quaterniond localOrientation(byte mode) {
        // The face rotation is applied first, then the stored quarter turns around local Y.
        // Encoded modes give 0..3 here.
        return directionRotation(direction(mode)).rotateY((mode >>> 4) * Math.PI / 2.0);
    }

    /** Keeps the player's current heading when regrounding on another local face. */
    static byte turnOnto(byte from, byte to) {
        // With no previous face there is no heading to keep, so the target is used unchanged.
        if (!isAttached(from)) {
            return to;
        }
        // Same face: the previous quarter turns are kept on the target's face bits.
        if (direction(from) == direction(to)) {
            return (byte) ((to & FACE_MASK) | (from & ~FACE_MASK));
        }
        Quaterniond oldOrientation = localOrientation(from);
        Quaterniond newOrientation = localOrientation(to);
        Vector3d oldUp = oldOrientation.transform(0, 1, 0, new Vector3d());
        Vector3d newUp = newOrientation.transform(0, 1, 0, new Vector3d());
        // Tilts the old frame along the shortest arc onto the new up. Then it reads where old
        // forward points inside the new face's frame.
        Vector3d forward = newOrientation.conjugate()
                .mul(new Quaterniond().rotationTo(oldUp, newUp))
                .mul(oldOrientation)
                .transform(0, 0, 1, new Vector3d());
        // atan2 lies in -pi..pi, so this rounds to -2..2. The & 3 below maps -1 to 3 and -2 to 2.
        int quarterTurns = (int) Math.round(Math.atan2(forward.x, forward.z) / (Math.PI / 2.0));
        // The face bits of to are kept, and the heading goes into bits 4 and 5.
        return (byte) (to | ((quarterTurns & 3) << 4));
    }

    /**
     * The player's world orientation. Non-structure modes omit the structure pose.
     */
    public static Quaterniond worldOrientation(Player player, float partialTicks) {
        // Returns null when not attached, or when a structure mode has no live sub-level. Callers
        // must handle both.
        byte mode = ((PlayerBootState) player).gravityboots$getMode();
        if (!isAttached(mode)) {
            return null;
        }
        Quaterniond local = faceOrientation(player, mode, partialTicks);
        if (!isStructure(mode)) {
            return local;
        }

        SubLevel subLevel = subLevel(player, mode);
        if (subLevel == null) {
            return null;
        }
        // The orientation is copied so the sub-level's pose is not changed. On the client the
        // render pose for partialTicks replaces it, so the result matches what is drawn.
        Quaterniond structure = new Quaterniond(subLevel.logicalPose().orientation());
        if (player.level().isClientSide() && subLevel instanceof ClientSubLevel clientSubLevel) {
            structure.set(clientSubLevel.renderPose(partialTicks).orientation());
        }
        // The local face rotation is applied first, inside the structure's frame.
        return structure.mul(local);
    }

    static Quaterniond interpolateFace(Quaterniondc from, Quaterniondc to, double progress) {
        // Progress is clamped, so times before the start or past the end return exactly from or
        // to. Working on a copy leaves from unchanged.
        return new Quaterniond(from).slerp(to, Math.max(0.0, Math.min(progress, 1.0)));
    }

    public static void resetClientOrientation(Player player) {
        if (player.level().isClientSide()) {
            // The next faceOrientation call then snaps to the target with no animation.
            CLIENT_FACE_TRANSITIONS.remove(player);
        }
    }

    /** Whether the client has a face turn that has not started yet or is still running. */
    public static boolean hasPendingClientFaceTurn(Player player, byte mode) {
        if (!player.level().isClientSide()) {
            return false;
        }
        FaceTransition transition = CLIENT_FACE_TRANSITIONS.get(player);
        // A changed mode means a turn will start on the next faceOrientation call. Otherwise the
        // turn counts as running for FACE_TURN_TICKS, unless its two ends are the same rotation.
        return transition != null && (transition.mode() != mode
                || !sameOrientation(transition.from(), transition.to())
                && player.tickCount < transition.startedAt() + FACE_TURN_TICKS);
    }

    static boolean sameOrientation(Quaterniondc first, Quaterniondc second) {
        // Uses the absolute dot product because q and -q describe the same rotation.
        return Math.abs(first.dot(second)) > 0.9999999999;
    }

    static Vec3 lookInFrame(float yaw, float pitch, Quaterniondc frame) {
        // Uses the usual yaw and pitch convention, where yaw 0 looks along +Z and positive pitch
        // looks down.
        double y = Math.toRadians(yaw);
        double p = Math.toRadians(pitch);
        Vector3d look = new Vector3d(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        // Moves the world look vector into the frame's local space.
        new Quaterniond(frame).conjugate().transform(look);
        // Returns local yaw as x and local pitch as y; z is always 0. The clamp keeps asin from
        // returning NaN when rounding pushes y just past ±1.
        return new Vec3(Math.toDegrees(Math.atan2(-look.x, look.z)),
                Math.toDegrees(-Math.asin(Math.clamp(look.y, -1.0, 1.0))), 0.0);
    }

    /** Smoothly turns between face orientations on the client. */
    private static Quaterniond faceOrientation(Player player, byte mode, float partialTicks) {
        Quaterniond target = localOrientation(mode);
        // The server never smooths, so physics always sees the target face.
        if (!player.level().isClientSide()) {
            return target;
        }

        // Time in fractional ticks, so turns animate between ticks.
        double now = player.tickCount + partialTicks;
        FaceTransition transition = CLIENT_FACE_TRANSITIONS.get(player);
        if (transition == null) {
            // The first sample for a player starts at rest on the target.
            CLIENT_FACE_TRANSITIONS.put(player, new FaceTransition(mode, target, target, now));
            return target;
        }
        if (transition.mode() != mode) {
            // A new turn starts from the current, possibly mid-turn, orientation. This keeps an
            // interrupted turn from jumping.
            transition = new FaceTransition(mode, transition.at(now), target, now);
            CLIENT_FACE_TRANSITIONS.put(player, transition);
        }
        return transition.at(now);
    }

    private record FaceTransition(byte mode, Quaterniond from, Quaterniond to, double startedAt) {
        private Quaterniond at(double now) {
            return interpolateFace(from, to, (now - startedAt) / FACE_TURN_TICKS);
        }
    }

    public static SubLevel subLevel(Player player, byte mode) {
        UUID support = ((PlayerBootState) player).gravityboots$getSupport();
        // An explicit support UUID wins. If it no longer resolves the result is null, without
        // trying tracking.
        if (isAttached(mode) && support != null) {
            SubLevelContainer container = SubLevelContainer.getContainer(player.level());
            SubLevel subLevel = container == null ? null : container.getSubLevel(support);
            // Removed sub-levels are treated as absent.
            return subLevel == null || subLevel.isRemoved() ? null : subLevel;
        }
        SubLevel tracked = Sable.HELPER.getTrackingSubLevel(player);
        // Keeps a structure attachment while tracking is briefly lost, by falling back to the last
        // tracked sub-level.
        if (tracked == null && isAttached(mode) && isStructure(mode)) {
            UUID id = ((EntityMovementExtension) player).sable$getLastTrackingSubLevelID();
            SubLevelContainer container = SubLevelContainer.getContainer(player.level());
            SubLevel previous = id == null || container == null ? null : container.getSubLevel(id);
            return previous == null || previous.isRemoved() ? null : previous;
        }
        return tracked;
    }

    public static Vec3 worldUp(Player player, float partialTicks) {
        Quaterniond orientation = worldOrientation(player, partialTicks);
        if (orientation == null) {
            return null;
        }
        Vector3d up = orientation.transform(0, 1, 0, new Vector3d());
        return new Vec3(up.x, up.y, up.z);
    }

    /** Orientation from the sub-level's logical pose, without client-side smoothing. */
    public static Quaterniond physicsOrientation(Player player) {
        byte mode = ((PlayerBootState) player).gravityboots$getMode();
        // As in worldOrientation, plain faces omit the structure pose and need no sub-level.
        if (isAttached(mode) && !isStructure(mode)) {
            return localOrientation(mode);
        }
        SubLevel subLevel = isAttached(mode) ? subLevel(player, mode) : null;
        return subLevel == null ? null
                : new Quaterniond(subLevel.logicalPose().orientation()).mul(localOrientation(mode));
    }

    public static Vec3 physicsUp(Player player) {
        Quaterniond orientation = physicsOrientation(player);
        if (orientation == null) {
            return null;
        }
        Vector3d up = orientation.transform(0, 1, 0, new Vector3d());
        return new Vec3(up.x, up.y, up.z);
    }

    /** Shifts the player so the feet stay in place when the eye height changes while attached. */
    public static void preserveFootAfterPoseChange(Player player, float previousEyeHeight) {
        // The change is positive when the eye height shrinks.
        double change = previousEyeHeight - player.getEyeHeight();
        if (change == 0.0) {
            return;
        }
        Vec3 up = physicsUp(player);
        // Null means not attached or a structure face with no sub-level, and then the position
        // is left alone.
        if (up != null) {
            // The shift is zero when up is +Y. With up = -Y and the eye going from 1.62 to 1.27,
            // the shift is (0, 2, 0) * 0.35 = (0, 0.7, 0).
            player.setPos(player.position().add(new Vec3(0.0, 1.0, 0.0).subtract(up).scale(change)));
        }
    }

    /**
     * Render-only offset between the eye under the smoothed face orientation and the eye
     * under the target face, in world space.
     */
    public static Vec3 renderFootCorrection(Player player, float partialTicks) {
        byte mode = ((PlayerBootState) player).gravityboots$getMode();
        SubLevel subLevel = isStructure(mode) ? subLevel(player, mode) : null;
        // Zero unless attached, and on a structure face unless the sub-level is a client one.
        if (!isAttached(mode) || isStructure(mode) && !(subLevel instanceof ClientSubLevel)) {
            return Vec3.ZERO;
        }

        double height = player.getEyeHeight();
        Vector3d eye = faceOrientation(player, mode, partialTicks)
                .transform(0, height, 0, new Vector3d());
        // The difference is zero once the face turn has finished.
        eye.sub(directionRotation(direction(mode)).transform(0, height, 0, new Vector3d()));
        // This is an offset, so a structure's render pose is applied to it as a direction.
        if (subLevel instanceof ClientSubLevel clientSubLevel) {
            clientSubLevel.renderPose(partialTicks).transformNormal(eye);
        }
        return new Vec3(eye.x, eye.y, eye.z);
    }

    /** Converts changes in structure orientation into the carried position change. */
    static Vec3 structureCarryCorrection(Quaterniondc previousPoseOrientation,
            Quaterniondc poseOrientation, double offset) {
        // Rotation delta = new * old⁻¹. It is applied to a point offset along Y, and the original
        // point is subtracted. For example, a 90° turn about Z with offset 1 gives (-1, 0, 0) -
        // (0, 1, 0) = (-1, -1, 0).
        Vector3d correction = new Quaterniond(poseOrientation)
                .mul(new Quaterniond(previousPoseOrientation).conjugate())
                .transform(0, offset, 0, new Vector3d())
                .sub(0, offset, 0);
        return new Vec3(correction.x, correction.y, correction.z);
    }
}
