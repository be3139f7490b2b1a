/*
 * Acts as a StreamSink that adjusts each colour it receives and then hands it to GLLight.color.
 * write converts the colour to RGBA floats and multiplies the three colour channels by a factor
 * that depends on the material number. Each channel is capped at 1, and alpha is set last. The
 * material and the transparency flag are fixed when the object is built; the constructor reports
 * an out-of-range material through the warning callback and replaces it with 7.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.GLLight;

/**
 * Sets the colour of each face the 3D renderer draws, as the preset material of the shape
 * (ValueParser.parsePresetMaterial) shows it: matte materials keep the colour, plastic and metal
 * ones lighten or darken it a little, the legacy wireframe draws faces unfilled (transparent).
 * Without transparency in the drawing, every face is drawn opaque.
 */
final class ShapeMaterial implements StreamSink
{
    ShapeMaterial(int material, boolean isTransparent, IWarningCallback warningCallback)
    {
        this.material = material;
        this.transparent = isTransparent;

        // Materials past the known presets are drawn as warm matte, the default.
        if (material < 0 || material > 14)
        {
            NodeUtils.warn(warningCallback, WarningType.MINOR_FORMATTING_LOSS_CATEGORY, WarningSource.SHAPES, "Unsupported material type for shape.");
            this.material = 7;
        }
    }

    @Override
    public final void write(Color2 color)
    {
        float[] rgba = NodeUtils.toFloats(color);
        float factor = colorFactor();

        // Only indices 0 to 2 are scaled. For example, a channel of 0.95 with factor 1.1 gives
        // 1.045, which is capped to 1.0; with factor 0.85 it gives 0.8075.
        for (int i = 0; i < 3; i++)
            rgba[i] = Math.min(1.0f, rgba[i] * factor);

        // Material 3 sets alpha to 0 even for a transparent shape. Any other material on a
        // transparent shape keeps the colour's own alpha.
        if (material == 3)
            rgba[3] = 0.0f;
        else if (!transparent)
            rgba[3] = 1.0f;

        GLLight.color(rgba);
    }

    /**
     * Plastic (legacyPlastic, plastic, clear) lightens the colour a little, metal (legacyMetal,
     * metal, softmetal) and the dark edge darken it; the matte materials keep it.
     */
    private float colorFactor()
    {
        // Materials not listed here, including the 7 the constructor substitutes, get 1.0, so the
        // colour passes through unchanged.
        switch (material)
        {
            case 1:
            case 5:
            case 12:
                return 1.1f;
            case 2:
            case 6:
            case 14:
                return 0.85f;
            case 10:
                return 0.7f;
            default:
                return 1.0f;
        }
    }

    private int material;
    private boolean transparent;
}
