// Stand-in for NeoForge's ModConfig: a config spec a mod registered, of one type.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
