// Stand-in for Minecraft's Direction: the six axis directions with their 3D data values 0..5.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    public int get3DDataValue() {
        return ordinal();
    }

    public static Direction from3DDataValue(int value) {
        // Negative values wrap with floorMod here, so -1 gives EAST, unlike Minecraft, which takes
        // the absolute remainder and gives UP.
        return values()[Math.floorMod(value, 6)];
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getNormal() {
        return normal;
    }

    public Axis getAxis() {
        return getStepX() != 0 ? Axis.X : getStepY() != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection getAxisDirection() {
        return getStepX() + getStepY() + getStepZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public enum Axis {
        X, Y, Z
    }

    public enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }
    }
}
