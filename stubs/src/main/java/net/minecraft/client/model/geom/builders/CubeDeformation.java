// Stand-in for Minecraft's CubeDeformation: how much a model's cubes grow; only NONE is used.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation() {
    public static final CubeDeformation NONE = new CubeDeformation();
}
