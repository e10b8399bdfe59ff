// Stand-in for Minecraft's SimpleSoundInstance: one sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
    public static SimpleSoundInstance forUI(SoundEvent sound, float volume, float pitch) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}
