// Stand-in for Minecraft's FastColor: channels of a packed ARGB colour.
package net.minecraft.util;

/**
 * Splits a packed ARGB int into 0..255 channels.
 */
public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int color) {
            return color >>> 24;
        }

        public static int red(int color) {
            return color >> 16 & 0xFF;
        }

        public static int green(int color) {
            return color >> 8 & 0xFF;
        }

        public static int blue(int color) {
            return color & 0xFF;
        }
    }
}
