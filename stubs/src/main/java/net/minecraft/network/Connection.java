// Stand-in for Minecraft's Connection: one end of the in-memory link between the server and the
// client in this JVM; what one end sends waits at the other until that side handles its packets.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class Connection {
    private final Deque<Packet<?>> inbox = new ArrayDeque<>();
    private Connection peer;
    private PacketListener listener;

    public static void pair(Connection first, Connection second) {
        first.peer = second;
        second.peer = first;
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public void send(Packet<?> packet) {
        peer.inbox.add(packet);
    }

    /** The packets that arrived and are not handled yet. */
    public List<Packet<?>> received() {
        return new ArrayList<>(inbox);
    }

    @SuppressWarnings("unchecked")
    public void handleReceived() {
        while (!inbox.isEmpty()) {
            ((Packet<PacketListener>) inbox.poll()).handle(listener);
        }
    }
}
