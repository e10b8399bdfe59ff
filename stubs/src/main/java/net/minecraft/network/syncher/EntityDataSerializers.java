// Stand-in for Minecraft's EntityDataSerializers: the value kinds the mod's entity data uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>();

    private EntityDataSerializers() {
    }
}
