package eu.ralrivex.gravityboots;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * FE storage over the boots' energy component. The energy lives on the stack, not in this wrapper,
 * so every wrapper of the same stack sees the same value.
 */
public final class BootEnergyStorage implements IEnergyStorage {
    private final ItemStack stack;

    public BootEnergyStorage(ItemStack stack) {
        this.stack = stack;
    }

    public static int stored(ItemStack stack) {
        return stack.getOrDefault(CreateGravityBoots.BOOT_ENERGY.get(), 0);
    }

    /** Read on every call, so a changed config applies at once. */
    public static int capacity() {
        return GravityBootsConfig.MAX_FE_CAPACITY.get();
    }

    /**
     * Fills up to the capacity. Energy above a lowered capacity is kept, and nothing more is taken
     * until it drops under the new limit.
     */
    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int stored = stored(stack);
        int received = Math.max(0, Math.min(toReceive, capacity() - stored));
        if (!simulate && received > 0) {
            stack.set(CreateGravityBoots.BOOT_ENERGY.get(), stored + received);
        }
        return received;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        int stored = stored(stack);
        int extracted = Math.max(0, Math.min(toExtract, stored));
        if (!simulate && extracted > 0) {
            stack.set(CreateGravityBoots.BOOT_ENERGY.get(), stored - extracted);
        }
        return extracted;
    }

    /** Not clamped to the capacity, which may have been lowered below it. */
    @Override
    public int getEnergyStored() {
        return stored(stack);
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity();
    }

    @Override
    public boolean canExtract() {
        return true;
    }

    @Override
    public boolean canReceive() {
        return true;
    }
}
