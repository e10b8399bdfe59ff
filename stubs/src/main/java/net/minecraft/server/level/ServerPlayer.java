// Stand-in for Minecraft's ServerPlayer: the server's player, whose movement comes from its client
// and whose sounds and messages go to it over its connection.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, GameType gameType) {
        super(level, gameType);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** The client moves its player and reports where it went, so the server does not simulate it. */
    @Override
    public void aiStep() {
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.send(new ClientboundSoundPacket(sound, source, volume, pitch));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.send(new ClientboundSystemChatPacket(message, actionBar));
    }
}
