// Stand-in for Minecraft's ClientboundSoundPacket: a sound for the client to play.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, float volume, float pitch)
        implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleSoundEvent(this);
    }
}
