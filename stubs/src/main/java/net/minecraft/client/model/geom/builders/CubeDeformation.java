// Stand-in for Minecraft's CubeDeformation: how much a model's cubes grow.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
}
