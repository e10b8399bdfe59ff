/*
 * Builds the server config spec in a static block: a global power mode plus continuous cost,
 * face-change cost and FE capacity, each bounded by its defined range. SPEC is built only after
 * every define call and is registered as a SERVER config by CreateGravityBoots.
 */
package eu.ralrivex.gravityboots;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class GravityBootsConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.EnumValue<BootPowerMode> BOOT_POWER_MODE;
    public static final ModConfigSpec.IntValue CONTINUOUS_POWER_COST;
    public static final ModConfigSpec.IntValue FACE_CHANGE_POWER_COST;
    public static final ModConfigSpec.IntValue MAX_FE_CAPACITY;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        BOOT_POWER_MODE = builder
                .comment("FE uses the adapter selected by each pair of boots (old boots default to FE). Create Backtank and Free remain server-wide compatibility overrides.")
                .translation("config.gravityboots.boot_power_mode")
                .defineEnum("boot_power_mode", BootPowerMode.FE);
        CONTINUOUS_POWER_COST = builder
                .comment("FE or Create Backtank air consumed each second while attached sideways or upside down; 0 disables continuous use.")
                .translation("config.gravityboots.continuous_power_cost")
                .defineInRange("continuous_power_cost", 1, 0, Integer.MAX_VALUE);
        FACE_CHANGE_POWER_COST = builder
                .comment("FE or Create Backtank air consumed when changing onto a sideways or upside-down face; 0 disables this cost.")
                .translation("config.gravityboots.face_change_power_cost")
                .defineInRange("face_change_power_cost", 5, 0, Integer.MAX_VALUE);
        // The minimum of 1 keeps capacity above zero. At the defaults, a full 100000 FE pays the 1
        // FE-per-second continuous cost for about 27.8 hours, ignoring face changes.
        MAX_FE_CAPACITY = builder
                .comment("Maximum FE stored in a pair of Gravity Boots.")
                .translation("config.gravityboots.max_fe_capacity")
                .defineInRange("max_fe_capacity", 100_000, 1, Integer.MAX_VALUE);

        SPEC = builder.build();
    }

    private GravityBootsConfig() {
    }
}
