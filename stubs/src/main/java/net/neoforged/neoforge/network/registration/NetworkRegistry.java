// Stand-in for NeoForge's NetworkRegistry: the registered payloads; a received payload crosses the
// wire through its own codec and goes to its handler.
package net.neoforged.neoforge.network.registration;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<Flow, Map<ResourceLocation, Entry<?>>> PAYLOADS = new EnumMap<>(Map.of(
            Flow.SERVERBOUND, new HashMap<>(), Flow.CLIENTBOUND, new HashMap<>()));

    private NetworkRegistry() {
    }

    public enum Flow {
        SERVERBOUND, CLIENTBOUND
    }

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(Flow flow, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (PAYLOADS.get(flow).putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice for " + flow);
        }
    }

    public static boolean isRegistered(Flow flow, CustomPacketPayload.Type<?> type) {
        return PAYLOADS.get(flow).containsKey(type.id());
    }

    /** Encodes the payload, decodes it again as the receiver would, and hands it to the handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(Flow flow, T payload, Player receiver) {
        Entry<T> entry = (Entry<T>) PAYLOADS.get(flow).get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("No " + flow + " handler for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(null);
        entry.codec().encode(buffer, payload);
        T received = entry.codec().decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        entry.handler().handle(received, new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable work) {
                // Runs the work at once on the calling thread and returns nothing, whereas
                // NeoForge's enqueueWork schedules it on the main thread and returns a future.
                work.run();
            }

            @Override
            public Player player() {
                return receiver;
            }
        });
    }
}
