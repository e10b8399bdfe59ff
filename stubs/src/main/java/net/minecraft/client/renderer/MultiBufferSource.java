// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer for each texture drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(ResourceLocation texture);
}
