// Stand-in for Minecraft's RegistryFriendlyByteBuf: a network buffer that also carries registry access.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import net.minecraft.core.HolderLookup;

public class RegistryFriendlyByteBuf extends UnpooledHeapByteBuf {
    private final HolderLookup.Provider registries;

    public RegistryFriendlyByteBuf(HolderLookup.Provider registries) {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
        this.registries = registries;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }
}
