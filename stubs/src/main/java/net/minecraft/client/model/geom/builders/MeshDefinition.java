// Stand-in for Minecraft's MeshDefinition: an unbaked model, here its root part's children with their
// pivots.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public final class MeshDefinition {
    private final PartDefinition root = new PartDefinition();

    public PartDefinition getRoot() {
        return root;
    }

    public static final class PartDefinition {
        private final Map<String, float[]> children = new HashMap<>();

        public PartDefinition addChild(String name, float x, float y, float z) {
            children.put(name, new float[] {x, y, z});
            return this;
        }

        /**
         * Ignores the texture size and bakes each child as a cubeless part at its pivot, which
         * Minecraft's baking does not.
         */
        public ModelPart bake(int textureWidth, int textureHeight) {
            Map<String, ModelPart> parts = new HashMap<>();
            children.forEach((name, pivot) -> parts.put(name, new ModelPart(pivot[0], pivot[1], pivot[2], Map.of())));
            return new ModelPart(0.0F, 0.0F, 0.0F, parts);
        }
    }
}
