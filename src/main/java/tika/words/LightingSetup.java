/*
 * Sets up to four lights for the current layout by choosing one of five presets. applyLightMode
 * reads the layout's dirty flag and count, picks a preset, and passes it the layout's packed
 * position and the caller's scale. Each preset builds every light position from the same x (the
 * float in the low bits of position) and y (from PackedPoint.unpackY), times per-light factors,
 * with scale feeding the third component. A preset enables and configures its lights in order from
 * 0 up and issues no calls for lights it does not name.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.GL;
import tika.words.internal.GLTarget;
import tika.words.internal.LightParam;
import tika.words.internal.PackedPoint;

final class LightingSetup {
    /**
     * Only a dirty layout is routed by count: 0 is basic, 1 is tinted, 3 is colored and 4 is dim.
     * Any other count, such as 2 or -1, and every clean layout use the default preset, so a clean
     * layout with count 3 still gets default lighting.
     */
    public static void applyLightMode(LayoutStyle layout, float scale) {
        if (layout.isDirty()) {
            switch(layout.getCount()) {
                case 0:
                    applyBasicLights(layout.getPosition(), scale);
                    return;
                case 1:
                    applyTintedLights(layout.getPosition(), scale);
                    return;
                case 3:
                    applyColoredLights(layout.getPosition(), scale);
                    return;
                case 4:
                    applyDimLights(layout.getPosition(), scale);
                    return;
                default:
                    applyDefaultLights(layout.getPosition(), scale);
                    return;
            }
        } else applyDefaultLights(layout.getPosition(), scale);
    }

    // The low 32 bits of position hold the float bits of x; light n is numbered 16384 + n.
    private static void applyColoredLights(long position, float scale) {
        // With x = 2 and y = 4 this light sits at (-3, -12, scale, 0); the other three lights
        // follow the same pattern with their own factors.
        float[] lightPosition0 = new float[]{Float.intBitsToFloat((int) position) * -1.5f, PackedPoint.unpackY(position) * -3f, scale, 0.0f};
        final int lightTarget0 = 16384;
        GL.enable(GLTarget.LIGHT_0);
        GL.setLight(lightTarget0, LightParam.AMBIENT, BLACK);
        GL.setLight(lightTarget0, LightParam.DIFFUSE, new float[]{0.5f, 0.5f, 0.5f, 1.0f});
        GL.setLight(lightTarget0, LightParam.SPECULAR, new float[]{0.5f, 0.5f, 0.5f, 1.0f});
        GL.setLight(lightTarget0, LightParam.POSITION, lightPosition0);
        // The third component is 5 * scale here, while light 0 takes scale unchanged.
        float[] lightPosition1 = new float[]{Float.intBitsToFloat((int) position) * 0.5f, PackedPoint.unpackY(position) * -0.5f, 5 * scale, 0.0f};
        final int lightTarget1 = 16385;
        GL.enable(GLTarget.LIGHT_1);
        GL.setLight(lightTarget1, LightParam.AMBIENT, new float[]{0.0f, 0.0f, 0.0f, 1.0f});
        GL.setLight(lightTarget1, LightParam.DIFFUSE, new float[]{1.0f, 1.0f, 1.0f, 1.0f});
        GL.setLight(lightTarget1, LightParam.POSITION, lightPosition1);
        // 0 * scale zeroes the third component for any finite scale, so lights 2 and 3 ignore the
        // scale argument; an infinite or NaN scale would give NaN instead.
        float[] lightPosition2 = new float[]{Float.intBitsToFloat((int) position) * -0.2f, PackedPoint.unpackY(position) * 3f, 0 * scale, 0.0f};
        final int lightTarget2 = 16386;
        GL.enable(GLTarget.LIGHT_2);
        // Light 2 sets no ambient colour, and neither does light 3 below; only lights 0 and 1 set
        // ambient in this preset.
        GL.setLight(lightTarget2, LightParam.DIFFUSE, WHITE);
        GL.setLight(lightTarget2, LightParam.SPECULAR, new float[]{0.7f, 0.7f, 0.7f, 1.0f});
        GL.setLight(lightTarget2, LightParam.POSITION, lightPosition2);
        float[] lightPosition3 = new float[]{Float.intBitsToFloat((int) position) * -2.5f, PackedPoint.unpackY(position) * 0.5f, 0 * scale, 0.0f};
        final int lightTarget3 = 16387;
        GL.enable(GLTarget.LIGHT_3);
        GL.setLight(lightTarget3, LightParam.DIFFUSE, new float[]{0.2f, 0.2f, 0.2f, 1.0f});
        GL.setLight(lightTarget3, LightParam.SPECULAR, new float[]{0.5f, 0.5f, 0.5f, 1.0f});
        GL.setLight(lightTarget3, LightParam.POSITION, lightPosition3);
    }

    /**
     * Light 0 here adds only a faint ambient and a specular term, since its diffuse is black; the
     * white diffuse of lights 1 and 2 and the 0.4 diffuse of light 3 are the only diffuse terms in
     * this preset.
     */
    private static void applyDimLights(long position, float scale) {
        float[] lightPosition0 = new float[]{Float.intBitsToFloat((int) position) * -0.5f, PackedPoint.unpackY(position) * -1.5f, scale, 0.0f};
        final int lightTarget0 = 16384;
        GL.enable(GLTarget.LIGHT_0);
        GL.setLight(lightTarget0, LightParam.AMBIENT, new float[]{0.05f, 0.05f, 0.05f, 1.0f});
        GL.setLight(lightTarget0, LightParam.DIFFUSE, BLACK);
        GL.setLight(lightTarget0, LightParam.SPECULAR, new float[]{0.3f, 0.3f, 0.3f, 1.0f});
        GL.setLight(lightTarget0, LightParam.POSITION, lightPosition0);
        // This is the only position in the class whose fourth component is 1 rather than 0, and x
        // enters it unmultiplied: x = 2, y = 4 gives (2, -2, 5 * scale, 1).
        float[] lightPosition1 = new float[]{Float.intBitsToFloat((int) position), PackedPoint.unpackY(position) * -0.5f, 5 * scale, 1.0f};
        final int lightTarget1 = 16385;
        GL.enable(GLTarget.LIGHT_1);
        GL.setLight(lightTarget1, LightParam.AMBIENT, new float[]{0.1f, 0.1f, 0.1f, 1.0f});
        GL.setLight(lightTarget1, LightParam.DIFFUSE, WHITE);
        GL.setLight(lightTarget1, LightParam.SPECULAR, new float[]{0.1f, 0.1f, 0.1f, 1f});
        GL.setLight(lightTarget1, LightParam.POSITION, lightPosition1);
        // For a positive scale the third component, scale times -1.5, has the opposite sign to
        // light 1's 5 * scale.
        float[] lightPosition2 = new float[]{Float.intBitsToFloat((int) position) * -0.5f, PackedPoint.unpackY(position) * 3f, scale * -1.5f, 0.0f};
        final int lightTarget2 = 16386;
        GL.enable(GLTarget.LIGHT_2);
        GL.setLight(lightTarget2, LightParam.DIFFUSE, WHITE);
        GL.setLight(lightTarget2, LightParam.SPECULAR, new float[]{0.1f, 0.1f, 0.1f, 1.0f});
        GL.setLight(lightTarget2, LightParam.POSITION, lightPosition2);
        float[] lightPosition3 = new float[]{Float.intBitsToFloat((int) position) * -2.5f, PackedPoint.unpackY(position) * -2f, 0 * scale, 0.0f};
        final int lightTarget3 = 16387;
        GL.enable(GLTarget.LIGHT_3);
        GL.setLight(lightTarget3, LightParam.DIFFUSE, new float[]{0.4f, 0.4f, 0.4f, 1.0f});
        GL.setLight(lightTarget3, LightParam.POSITION, lightPosition3);
    }

    /**
     * A single light at (-0.5x, -1.5y, 2 * scale, 0) with white diffuse, 0.3 ambient and 0.4
     * specular; no calls are made for lights 1 to 3.
     */
    private static void applyBasicLights(long position, float scale) {
        float[] lightPosition0 = new float[]{Float.intBitsToFloat((int) position) * -0.5f, PackedPoint.unpackY(position) * -1.5f, scale * 2, 0.0f};
        final int lightTarget0 = 16384;
        GL.enable(GLTarget.LIGHT_0);
        GL.setLight(lightTarget0, LightParam.AMBIENT, new float[]{0.3f, 0.3f, 0.3f, 1.0f});
        GL.setLight(lightTarget0, LightParam.DIFFUSE, WHITE);
        GL.setLight(lightTarget0, LightParam.SPECULAR, new float[]{0.4f, 0.4f, 0.4f, 1.0f});
        GL.setLight(lightTarget0, LightParam.POSITION, lightPosition0);
    }

    /**
     * Lights 1 and 2 match the default preset, but light 0 gets 0.1 in the fourth colour component
     * and no specular, and a fourth light with black ambient is added.
     */
    private static void applyTintedLights(long position, float scale) {
        float[] lightColor1 = CollectionUtil.toFloatArray(ColorValue.GRAY);
        // Multiplying by 0.0f gives 0 for finite x and y (-0 for negative ones), so light 0 lies
        // on the third axis at (0, 0, 3 * scale, 0); a NaN or infinite x or y would put NaN here.
        float[] lightPosition0 = new float[]{Float.intBitsToFloat((int) position) * 0.0f, PackedPoint.unpackY(position) * 0.0f, scale * 3, 0.0f};
        final int lightTarget0 = 16384;
        GL.enable(GLTarget.LIGHT_0);
        GL.setLight(lightTarget0, LightParam.AMBIENT, new float[]{0.2f, 0.2f, 0.2f, 0.1f});
        GL.setLight(lightTarget0, LightParam.DIFFUSE, new float[]{0.6f, 0.6f, 0.6f, 0.1f});
        GL.setLight(lightTarget0, LightParam.SPECULAR, BLACK);
        GL.setLight(lightTarget0, LightParam.POSITION, lightPosition0);
        // Light 1 takes x and 2y negated and ignores scale: x = 2, y = 4 gives (-2, -8, 0, 0).
        float[] lightPosition1 = new float[]{-Float.intBitsToFloat((int) position), PackedPoint.unpackY(position) * -2.0f, 0.0f, 0.0f};
        final int lightTarget1 = 16385;
        GL.enable(GLTarget.LIGHT_1);
        GL.setLight(lightTarget1, LightParam.DIFFUSE, lightColor1);
        GL.setLight(lightTarget1, LightParam.SPECULAR, BLACK);
        GL.setLight(lightTarget1, LightParam.POSITION, lightPosition1);
        float[] lightPosition2 = new float[]{Float.intBitsToFloat((int) position) * 0.0f, PackedPoint.unpackY(position) * 4.0f, scale * -3.0f, 0.0f};
        final int lightTarget2 = 16386;
        GL.enable(GLTarget.LIGHT_2);
        GL.setLight(lightTarget2, LightParam.DIFFUSE, WHITE);
        GL.setLight(lightTarget2, LightParam.SPECULAR, BLACK);
        GL.setLight(lightTarget2, LightParam.POSITION, lightPosition2);
        // y is negated rather than scaled, giving (0, -y, scale, 0) for finite x.
        float[] lightPosition3 = new float[]{Float.intBitsToFloat((int) position) * 0.0f, -PackedPoint.unpackY(position), scale * 1.0f, 0.0f};
        final int lightTarget3 = 16387;
        GL.enable(GLTarget.LIGHT_3);
        GL.setLight(lightTarget3, LightParam.AMBIENT, BLACK);
        GL.setLight(lightTarget3, LightParam.DIFFUSE, new float[]{0.1f, 0.1f, 0.1f, 1.0f});
        GL.setLight(lightTarget3, LightParam.SPECULAR, new float[]{0.5f, 0.5f, 0.5f, 1.0f});
        GL.setLight(lightTarget3, LightParam.POSITION, lightPosition3);
    }

    /**
     * Used for clean layouts and for every count without its own preset; it configures three
     * lights and makes no calls for light 3.
     */
    private static void applyDefaultLights(long position, float scale) {
        // Converted from ColorValue.GRAY on every call and used only as light 1's diffuse colour.
        float[] lightColor1 = CollectionUtil.toFloatArray(ColorValue.GRAY);
        float[] lightPosition0 = new float[]{Float.intBitsToFloat((int) position) * 0.0f, PackedPoint.unpackY(position) * 0.0f, scale * 2, 0.0f};
        final int lightTarget0 = 16384;
        GL.enable(GLTarget.LIGHT_0);
        GL.setLight(lightTarget0, LightParam.AMBIENT, new float[]{0.2f, 0.2f, 0.2f, 1.0f});
        GL.setLight(lightTarget0, LightParam.DIFFUSE, new float[]{0.8f, 0.8f, 0.8f, 1.0f});
        GL.setLight(lightTarget0, LightParam.SPECULAR, new float[]{0.1f, 0.1f, 0.1f, 1.0f});
        GL.setLight(lightTarget0, LightParam.POSITION, lightPosition0);
        float[] lightPosition1 = new float[]{-Float.intBitsToFloat((int) position), PackedPoint.unpackY(position) * -2.0f, 0.0f, 0.0f};
        final int lightTarget1 = 16385;
        GL.enable(GLTarget.LIGHT_1);
        GL.setLight(lightTarget1, LightParam.DIFFUSE, lightColor1);
        GL.setLight(lightTarget1, LightParam.SPECULAR, BLACK);
        GL.setLight(lightTarget1, LightParam.POSITION, lightPosition1);
        float[] lightPosition2 = new float[]{Float.intBitsToFloat((int) position) * 0.0f, PackedPoint.unpackY(position) * 4.0f, scale * -3.0f, 0.0f};
        final int lightTarget2 = 16386;
        GL.enable(GLTarget.LIGHT_2);
        GL.setLight(lightTarget2, LightParam.DIFFUSE, WHITE);
        GL.setLight(lightTarget2, LightParam.SPECULAR, BLACK);
        GL.setLight(lightTarget2, LightParam.POSITION, lightPosition2);
    }

    /**
     * WHITE and BLACK are single arrays shared by every setLight call that passes them, in all
     * presets; writing into either changes the colour that any later call sends.
     */
    private static float[] WHITE = new float[] { 1, 1, 1, 1 };
    private static float[] BLACK = new float[] { 0, 0, 0, 1 };
}
