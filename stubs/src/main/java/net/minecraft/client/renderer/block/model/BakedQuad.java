// Stand-in for Minecraft's BakedQuad: four vertices, each x, y, z as float bits then colour, u, v,
// light and normal.
package net.minecraft.client.renderer.block.model;

public final class BakedQuad {
    public static final int VERTEX_SIZE = 8;
    private final int[] vertices;

    public BakedQuad(int[] vertices) {
        this.vertices = vertices;
    }

    public int[] getVertices() {
        return vertices;
    }
}
