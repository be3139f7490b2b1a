/*
 * Precomputes the colour ramp of a shading into a table of 256 RGB samples and exposes the fixed
 * numbers a PDF writer needs to describe it: domain, input and output counts, range, size and bits
 * per sample. from() builds the table once by sampling colorAt at evenly spaced t. colorAt picks
 * either stop interpolation or a two-colour mix driven by blend, and writeSamples then copies the
 * table out as it stands.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The samples of the PDF sampled function (type 0) that colours an axial shading: one input t
 * from 0 to 1 along the gradient, three outputs (red, green, blue) from 0 to 1, SIZE samples of
 * 8 bits each. The colour at t comes from the gradient's stops when it has them, else from its
 * two colours (start: stroke style, end: fill style) mixed by the blend (weights at offsets) or
 * evenly when there is no blend.
 */
final class ShadingFunctionParams
{
    private static final int SIZE = 256;

    private ShadingFunctionParams(byte[] samples)
    {
        this.samples = samples;
    }

    static ShadingFunctionParams from(RectangleShape2 shading)
    {
        // The table is 256 x 3 = 768 bytes, interleaved red, green, blue per sample.
        byte[] samples = new byte[SIZE * 3];
        for (int i = 0; i < SIZE; i++)
        {
            // Dividing by SIZE - 1 makes both ends exact: i 0 gives t 0, i 255 gives t 1, and i
            // 128 gives about 0.502.
            float t = i / (float) (SIZE - 1);
            Color2 color = colorAt(shading, t);
            // The byte cast keeps the low 8 bits, so a component of 200 is stored as the signed
            // byte -56, which writes out as 0xC8.
            samples[i * 3] = (byte) color.getRed();
            samples[i * 3 + 1] = (byte) color.getGreen();
            samples[i * 3 + 2] = (byte) color.getBlue();
        }
        return new ShadingFunctionParams(samples);
    }

    final float[] getDomain()
    {
        return new float[] {0, 1};
    }

    final int getInputCount()
    {
        return 1;
    }

    final int getOutputCount()
    {
        return 3;
    }

    final float[] getRange()
    {
        return new float[] {0, 1, 0, 1, 0, 1};
    }

    final int getSize()
    {
        return SIZE;
    }

    final int getBitsPerSample()
    {
        return 8;
    }

    /**
     * The samples in order, three bytes (red, green, blue) each.
     */
    final void writeSamples(PdfOutput writer) throws Exception
    {
        writer.write(samples, 0, samples.length);
    }

    private static Color2 colorAt(RectangleShape2 shading, float t)
    {
        GradientStop[] stops = shading.getSegments();
        if (stops != null && stops.length > 0)
            return colorFromStops(stops, t);

        return mix(shading.getStrokeStyle(), shading.getFillStyle(), blend(shading.getWeights(), shading.getOffsets(), t));
    }

    /**
     * Piecewise linear between the stops (taken in position order); before the first and after
     * the last stop the end colours hold.
     */
    private static Color2 colorFromStops(GradientStop[] stops, float t)
    {
        GradientStop before = null;
        GradientStop after = null;
        for (GradientStop stop : stops)
        {
            // before ends as the stop with the largest position not above t, and after as the one
            // with the smallest position not below t. The >= and <= let a later stop at the same
            // position win.
            if (stop.getPosition() <= t && (before == null || stop.getPosition() >= before.getPosition()))
                before = stop;
            if (stop.getPosition() >= t && (after == null || stop.getPosition() <= after.getPosition()))
                after = stop;
        }

        // before is null only when every stop lies above t. Since stops is not empty, after is
        // then set.
        if (before == null)
            return after.getColor();
        // after is null past the last stop. Equal positions mean t sits exactly on a stop, and
        // returning here avoids dividing by zero.
        if (after == null || after.getPosition() == before.getPosition())
            return before.getColor();

        // Example: stops at 0.2 and 0.6 with t 0.4 give f = 0.2 / 0.4 = 0.5, an even mix.
        float f = (t - before.getPosition()) / (after.getPosition() - before.getPosition());
        return mix(before.getColor(), after.getColor(), f);
    }

    /**
     * The share of the end colour at t: the weights interpolated linearly between their offsets,
     * or t itself without a blend.
     */
    private static float blend(float[] weights, float[] offsets, float t)
    {
        // Missing, empty or mismatched arrays fall back to an even mix, where the share of the end
        // colour equals t.
        if (weights == null || offsets == null || weights.length == 0 || weights.length != offsets.length)
            return t;

        if (t <= offsets[0])
            return weights[0];
        for (int i = 1; i < offsets.length; i++)
        {
            if (t <= offsets[i])
            {
                float span = offsets[i] - offsets[i - 1];
                // A repeated offset gives a span of zero or less. f is then 1, so the later weight
                // is used without dividing. Example: offsets 0, 0.5, 1 with weights 0, 0.8, 1 at t
                // 0.25 give f 0.5 and a share of 0.4.
                float f = span <= 0 ? 1 : (t - offsets[i - 1]) / span;
                return weights[i - 1] + (weights[i] - weights[i - 1]) * f;
            }
        }
        return weights[weights.length - 1];
    }

    private static Color2 mix(Color2 from, Color2 to, float f)
    {
        // Clamping keeps weights outside 0 to 1 from pushing a channel past either colour.
        f = Math.max(0, Math.min(1, f));
        // Alpha is fixed at 255 because the function has only three outputs and carries no
        // transparency.
        return Color2.fromArgb(255,
                Math.round(from.getRed() + (to.getRed() - from.getRed()) * f),
                Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * f),
                Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * f));
    }

    private final byte[] samples;
}
