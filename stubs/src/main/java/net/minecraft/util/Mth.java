// Stand-in for Minecraft's Mth: the math helpers the mod uses.
package net.minecraft.util;

/**
 * Float helpers for clamping, wrapping angles and HSV colour.
 */
public final class Mth {
    private Mth() {
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Degrees wrapped into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** Hue, saturation and value in 0..1 to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float[] rgb = switch (sector) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            // Besides sector 5, a negative hue also lands here, where Minecraft throws instead.
            default -> new float[] {value, p, q};
        };
        return clamp255(rgb[0]) << 16 | clamp255(rgb[1]) << 8 | clamp255(rgb[2]);
    }

    private static int clamp255(float channel) {
        return Math.clamp((int) (channel * 255.0F), 0, 255);
    }
}
