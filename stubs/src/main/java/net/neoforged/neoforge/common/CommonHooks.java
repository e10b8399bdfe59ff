// Stand-in for NeoForge's CommonHooks: the hook a jump reports to; no listener in this host needs
// NeoForge's living-jump event, so it posts none.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.LivingEntity;

public final class CommonHooks {
    private CommonHooks() {
    }

    public static void onLivingJump(LivingEntity entity) {
    }
}
