// Stand-in for Minecraft's LocalPlayer: the client's own player. It reads its input, moves itself,
// and reports to the server a change of the shift key, and its position every tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends Player {
    public final Input input = new Input();
    private final Minecraft minecraft;
    private final Connection connection;
    private boolean wasShiftKeyDown;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, Connection connection, GameType gameType) {
        super(level, gameType);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (isShiftKeyDown() != wasShiftKeyDown) {
            wasShiftKeyDown = isShiftKeyDown();
            connection.send(new ServerboundPlayerCommandPacket(wasShiftKeyDown
                    ? ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY : ServerboundPlayerCommandPacket.Action.RELEASE_SHIFT_KEY));
        }
        // Sends position and rotation every tick, where Minecraft sends only what changed, or a
        // reminder every 20 ticks.
        connection.send(new ServerboundMovePlayerPacket.PosRot(getX(), getY(), getZ(), getYRot(), getXRot(), onGround()));
    }

    @Override
    public void aiStep() {
        input.tick();
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        setJumping(input.jumping);
        setShiftKeyDown(input.shiftKeyDown);
        super.aiStep();
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Played as a UI sound with no position, where Minecraft plays it at the player's
        // position.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, volume, pitch));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        minecraft.gui.show(message, actionBar);
    }
}
