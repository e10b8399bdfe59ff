// Stand-in for blaze3d's VertexConsumer: takes the vertices of what is drawn.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Vector3f;

public interface VertexConsumer {
    void addVertex(Vector3f position, float red, float green, float blue, float alpha, int light, int overlay);

    /** Draws the quad's four vertices, placed by the pose and tinted by the colour. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
            int light, int overlay) {
        int[] vertices = quad.getVertices();
        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * BakedQuad.VERTEX_SIZE;
            Vector3f position = pose.pose().transformPosition(new Vector3f(Float.intBitsToFloat(vertices[offset]),
                    Float.intBitsToFloat(vertices[offset + 1]), Float.intBitsToFloat(vertices[offset + 2])));
            addVertex(position, red, green, blue, alpha, light, overlay);
        }
    }
}
