/*
 * Enumerates how gravity boots draw power and gives each constant one lowercase name, such as
 * "create_backtank", plus a translation key under config.gravityboots.boot_power_mode.
 */
package eu.ralrivex.gravityboots;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.neoforged.neoforge.common.TranslatableEnum;

public enum BootPowerMode implements TranslatableEnum, StringRepresentable {
    FE,
    CREATE_BACKTANK,
    FREE;

    /**
     * The lowercase serialized name is shared by this save codec and by STREAM_CODEC, so renaming
     * a constant changes both stored data and the network form.
     */
    public static final EnumCodec<BootPowerMode> CODEC = StringRepresentable.fromEnum(BootPowerMode::values);
    public static final StreamCodec<ByteBuf, BootPowerMode> STREAM_CODEC = ByteBufCodecs.STRING_UTF8
            .map(CODEC::byName, BootPowerMode::getSerializedName);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public Component getTranslatedName() {
        return Component.translatable("config.gravityboots.boot_power_mode." + name().toLowerCase(Locale.ROOT));
    }
}
