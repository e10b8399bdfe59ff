/*
 * Registers the mod's custom packets and handles the ones the server receives. A toggle request
 * flips the boots' enabled state through BootAttachmentHandler and answers with a Feedback payload
 * carrying the new state. A movement intent forwards the client's strafe and forward input to the
 * same handler. Both handlers defer their work with enqueueWork, so the handler logic runs on the
 * main game thread rather than the network thread.
 */
package eu.ralrivex.gravityboots;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Networking for the toggle request, movement intent and the server's feedback. */
public final class BootNetwork {
    private BootNetwork() {
    }

    public static void registerServerbound(RegisterPayloadHandlersEvent event) {
        // Every payload registered below is tagged with version "1".
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(ToggleRequest.TYPE, ToggleRequest.STREAM_CODEC, BootNetwork::handleToggle);
        registrar.playToServer(MovementIntent.TYPE, MovementIntent.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The instanceof check skips the call when the context carries no server
                    // player.
                    if (context.player() instanceof ServerPlayer player) {
                        BootAttachmentHandler.INSTANCE.recordMovementIntent(
                                player, payload.strafe(), payload.forward());
                    }
                }));
        // On a dedicated server only, Feedback is registered here with an empty handler so that
        // the server can encode and send it; the server never acts on it.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            registrar.playToClient(Feedback.TYPE, Feedback.STREAM_CODEC, (feedback, context) -> {
            });
        }
    }

    private static void handleToggle(ToggleRequest payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The new enabled state is sent back only to the player who made the request.
            if (context.player() instanceof ServerPlayer player) {
                boolean enabled = BootAttachmentHandler.INSTANCE.toggleEnabled(player);
                PacketDistributor.sendToPlayer(player, new Feedback(enabled));
            }
        });
    }

    /** Carries no data; the server toggles the boots when it arrives. */
    public record ToggleRequest() implements CustomPacketPayload {
        public static final Type<ToggleRequest> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(CreateGravityBoots.MOD_ID, "toggle_boots"));
        /**
         * StreamCodec.unit writes no bytes and always decodes to this single instance.
         */
        public static final StreamCodec<ByteBuf, ToggleRequest> STREAM_CODEC =
                StreamCodec.unit(new ToggleRequest());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Raw movement input from the client. Strafe is written first and forward second, and both are
     * read back in the same order.
     */
    public record MovementIntent(float strafe, float forward) implements CustomPacketPayload {
        public static final Type<MovementIntent> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(CreateGravityBoots.MOD_ID, "movement_intent"));
        public static final StreamCodec<ByteBuf, MovementIntent> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, MovementIntent::strafe,
                ByteBufCodecs.FLOAT, MovementIntent::forward,
                MovementIntent::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Sent back to the player with the new enabled state after a toggle. */
    public record Feedback(boolean enabled) implements CustomPacketPayload {
        public static final Type<Feedback> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath(CreateGravityBoots.MOD_ID, "boot_feedback"));
        /**
         * The payload is a single boolean.
         */
        public static final StreamCodec<ByteBuf, Feedback> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Feedback::enabled, Feedback::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
