// Stand-in for Minecraft's ModelManager: bakes the standalone models named at load from their JSON
// (each element a cuboid from/to in sixteenths, drawn as one quad for each face it lists) and hands
// them out.
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

public class ModelManager {
    private static final BakedModel MISSING = (state, side, random) -> List.of();
    /** The corners of each cuboid face in Direction order, as 0 for the "from" and 1 for the "to" coordinate. */
    private static final int[][][] FACES = {
            {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}}, {{0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},
            {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}}, {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
            {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}}, {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}};
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) {
        // An unknown location gives a model with no quads, where Minecraft gives its visible
        // missing model.
        return models.getOrDefault(location, MISSING);
    }

    public void bake(Set<ModelResourceLocation> locations) {
        for (ModelResourceLocation location : locations) {
            String path = "assets/" + location.id().getNamespace() + "/models/" + location.id().getPath() + ".json";
            try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw new IllegalStateException("Missing model " + path);
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                List<BakedQuad> quads = new ArrayList<>();
                for (JsonElement element : json.getAsJsonArray("elements")) {
                    JsonArray from = element.getAsJsonObject().getAsJsonArray("from");
                    JsonArray to = element.getAsJsonObject().getAsJsonArray("to");
                    JsonObject faces = element.getAsJsonObject().getAsJsonObject("faces");
                    for (Direction direction : Direction.values()) {
                        if (!faces.has(direction.name().toLowerCase(Locale.ROOT))) {
                            continue;
                        }
                        int[][] face = FACES[direction.get3DDataValue()];
                        int[] vertices = new int[4 * BakedQuad.VERTEX_SIZE];
                        for (int corner = 0; corner < 4; corner++) {
                            for (int axis = 0; axis < 3; axis++) {
                                JsonArray end = face[corner][axis] == 0 ? from : to;
                                // Only the position ints of each vertex are filled; colour, UV,
                                // light and normal stay 0, and faces get no texture or rotation.
                                vertices[corner * BakedQuad.VERTEX_SIZE + axis] = Float.floatToRawIntBits(end.get(axis).getAsFloat() / 16.0F);
                            }
                        }
                        quads.add(new BakedQuad(vertices));
                    }
                }
                List<BakedQuad> baked = List.copyOf(quads);
                // Every quad is returned for the null side, so cullface entries are ignored, and a
                // model's parent is not followed.
                models.put(location, (state, side, random) -> side == null ? baked : List.of());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
