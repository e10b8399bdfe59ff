/*
 * Adds gravity-boots state to every player. The mode byte, the optional support UUID and the
 * enabled flag live in the entity's synched data, so they travel with the normal entity-data sync,
 * while the jumping flag is a plain field that each side keeps for itself. The getters and setters
 * implement PlayerBootState by reading and writing those synched entries, and syncAttachment
 * pushes all three at once to the player's own client from the server. A pose hook lets a player
 * take a requested pose while their physics-up vector is tilted away from world up.
 */
package eu.ralrivex.gravityboots.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import eu.ralrivex.gravityboots.AttachmentMode;
import eu.ralrivex.gravityboots.PlayerBootState;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerAttachmentMixin implements PlayerBootState {

    /**
     * Synched entries are registered on Player, so every player subclass carries them, and they
     * are given default values in defineSynchedData below.
     */
    @Unique
    private static final EntityDataAccessor<Byte> GRAVITYBOOTS_MODE =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BYTE);

    @Unique
    private static final EntityDataAccessor<Optional<UUID>> GRAVITYBOOTS_SUPPORT =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.OPTIONAL_UUID);

    @Unique
    private static final EntityDataAccessor<Boolean> GRAVITYBOOTS_ENABLED =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BOOLEAN);

    /**
     * This flag is not synched data, so nothing here sends it over the network, and client and
     * server each hold their own value.
     */
    @Unique
    private boolean gravityboots$jumping;

    /**
     * This wraps only the second call to canPlayerFitWithinBlocksAndEntitiesWhen inside
     * updatePlayerPose (ordinal 1), so the first call keeps vanilla behaviour.
     */
    @WrapOperation(
            method = "updatePlayerPose",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;canPlayerFitWithinBlocksAndEntitiesWhen(Lnet/minecraft/world/entity/Pose;)Z",
                    ordinal = 1
            )
    )
    private boolean gravityboots$useRequestedPose(Player player, Pose pose, Operation<Boolean> original) {
        Vec3 up = AttachmentMode.physicsUp(player);
        // A tilted up vector answers true without running the vanilla fit test. For example, up =
        // (0, 0, 1) has y = 0 < 0.99, so the pose is allowed. A null up, or one within about 8
        // degrees of world up, falls back to the original check.
        return (up != null && up.y < 0.99) || original.call(player, pose);
    }

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void gravityboots$defineMode(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Every player starts with mode NONE, no support and the boots enabled.
        builder.define(GRAVITYBOOTS_MODE, AttachmentMode.NONE);
        builder.define(GRAVITYBOOTS_SUPPORT, Optional.empty());
        builder.define(GRAVITYBOOTS_ENABLED, true);
    }

    @Override
    public byte gravityboots$getMode() {
        return ((Player) (Object) this).getEntityData().get(GRAVITYBOOTS_MODE);
    }

    @Override
    public void gravityboots$setMode(byte mode) {
        ((Player) (Object) this).getEntityData().set(GRAVITYBOOTS_MODE, mode);
    }

    @Override
    public UUID gravityboots$getSupport() {
        // An empty Optional becomes null here and setSupport turns null back into an empty
        // Optional, so "no support" is always stored as empty.
        return ((Player) (Object) this).getEntityData().get(GRAVITYBOOTS_SUPPORT).orElse(null);
    }

    @Override
    public void gravityboots$setSupport(UUID support) {
        ((Player) (Object) this).getEntityData().set(GRAVITYBOOTS_SUPPORT, Optional.ofNullable(support));
    }

    @Override
    public boolean gravityboots$isEnabled() {
        return ((Player) (Object) this).getEntityData().get(GRAVITYBOOTS_ENABLED);
    }

    @Override
    public void gravityboots$setEnabled(boolean enabled) {
        ((Player) (Object) this).getEntityData().set(GRAVITYBOOTS_ENABLED, enabled);
    }

    @Override
    public void gravityboots$syncAttachment() {
        // On the client the instance is not a ServerPlayer, so the call does nothing there.
        if ((Object) this instanceof ServerPlayer player) {
            // The packet carries the current values of all three entries, whether or not they
            // changed, and goes only to this player's own connection.
            player.connection.send(new ClientboundSetEntityDataPacket(player.getId(), List.of(
                    SynchedEntityData.DataValue.create(GRAVITYBOOTS_MODE, gravityboots$getMode()),
                    SynchedEntityData.DataValue.create(GRAVITYBOOTS_SUPPORT, Optional.ofNullable(gravityboots$getSupport())),
                    SynchedEntityData.DataValue.create(GRAVITYBOOTS_ENABLED, gravityboots$isEnabled())
            )));
        }
    }

    @Override
    public boolean gravityboots$isJumping() {
        return this.gravityboots$jumping;
    }

    @Override
    public void gravityboots$setJumping(boolean jumping) {
        this.gravityboots$jumping = jumping;
    }
}
