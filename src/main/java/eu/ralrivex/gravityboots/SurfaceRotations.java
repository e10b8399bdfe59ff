/*
 * Maps each of the six axis-aligned surface normals to a fixed unit quaternion, stored as x, y, z,
 * w, that turns the world +Y up direction onto that normal.
 */
package eu.ralrivex.gravityboots;

/** Constant rotations from Minecraft's +Y frame into each cardinal support plot face frame. */
final class SurfaceRotations {

    /**
     * Equals sin 45° and cos 45°, so each side normal gets a quarter turn.
     */
    private static final double HALF_SQRT_TWO = Math.sqrt(0.5);

    private SurfaceRotations() {
    }

    /**
     * For example, (0, 0, 1) gives (√½, 0, 0, √½), a +90° turn about X that carries +Y onto +Z;
     * (0, -1, 0) gives a half turn about X. Any non-unit or diagonal normal throws.
     */
    static double[] forNormal(final int x, final int y, final int z) {
        if (x == 0 && y == 1 && z == 0) return new double[] {0.0, 0.0, 0.0, 1.0};
        if (x == 0 && y == -1 && z == 0) return new double[] {1.0, 0.0, 0.0, 0.0};
        if (x == 0 && y == 0 && z == -1) return new double[] {-HALF_SQRT_TWO, 0.0, 0.0, HALF_SQRT_TWO};
        if (x == 0 && y == 0 && z == 1) return new double[] {HALF_SQRT_TWO, 0.0, 0.0, HALF_SQRT_TWO};
        if (x == 1 && y == 0 && z == 0) return new double[] {0.0, 0.0, -HALF_SQRT_TWO, HALF_SQRT_TWO};
        if (x == -1 && y == 0 && z == 0) return new double[] {0.0, 0.0, HALF_SQRT_TWO, HALF_SQRT_TWO};
        throw new IllegalArgumentException("Expected a cardinal surface normal");
    }
}
