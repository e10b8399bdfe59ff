// Stand-in for NeoForge's PacketDistributor: sends mod payloads over a player's connection.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Takes a single payload, whereas NeoForge's sendToPlayer also accepts further payloads as
     * varargs.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        check(NetworkRegistry.Flow.CLIENTBOUND, payload);
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        check(NetworkRegistry.Flow.SERVERBOUND, payload);
        Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }

    private static void check(NetworkRegistry.Flow flow, CustomPacketPayload payload) {
        if (!NetworkRegistry.isRegistered(flow, payload.type())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + flow);
        }
    }
}
