// Stand-in for Minecraft's Pose: an entity's posture, which sets its size and eye height.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, CROUCHING, SWIMMING
}
