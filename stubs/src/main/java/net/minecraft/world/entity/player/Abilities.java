// Stand-in for Minecraft's Abilities: what a player may do; here only whether it flies.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
