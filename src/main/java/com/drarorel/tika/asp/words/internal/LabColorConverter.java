/*
 * Converts 8-bit L*a*b* samples to RGB values from 0 to 255. L is scaled to 0..100 and a and b are
 * read as signed. The result goes to XYZ, then through a linear matrix to RGB on a 0..100 scale,
 * which clampToByte maps to 0..255.
 */
package com.drarorel.tika.asp.words.internal;

public final class LabColorConverter extends ColorConverter
{
    @Override
    public final void convertToRgb(float c1, float c2, float c3,
	    float[] rgb)
    {
        float L = c1 * 100 / 255;
        // Values above 128 count as negative, so 200 becomes -56, while 128 stays positive.
        float a = c2 > 128 ? c2 - 256 : c2;
        float b = c3 > 128 ? c3 - 256 : c3;

        // L*a*b* to XYZ
        float fy;
        float y;
        // Very dark values take the linear branch instead of the cube.
        if (L < 8)
        {
            y = L / 903.3f;
            fy = 7.787f * y + 0.13793103f;
        } else
        {
            float t = (L + 16) / 116;
            y = t * t * t;
            fy = (float) Math.pow(y, 1.0d / 3.0d);
        }
        y *= 100;

        float fx = fy + a / 500;
        float x;
        if (fx <= labEpsilonCubeRoot)
        {
            x = 95.047f * (fx - 0.13793103f) / 7.787f;
        } else
        {
            x = 95.047f * fx * fx * fx;
        }

        float fz = fy - b / 200;
        float z;
        if (fz <= labEpsilonCubeRoot)
        {
            z = 108.883f * (fz - 0.13793103f) / 7.787f;
        } else
        {
            z = 108.883f * fz * fz * fz;
        }

        // XYZ to RGB
        float r = (3.240479f * x) - (1.537150f * y) - (0.498535f * z);
        float g = -(0.969256f * x) + (1.875992f * y) + (0.041556f * z);
        float bb = (0.055648f * x) - (0.204043f * y) + (1.057311f * z);
        rgb[0] = clampToByte(r);
        rgb[1] = clampToByte(g);
        rgb[2] = clampToByte(bb);
    }

    private static float clampToByte(float f)
    {
	// Below 0 gives 0, above 100 gives 255, and otherwise the value is scaled by 2.55 with no
	// rounding, so 50 gives 127.5.
	if (f < 0)
	{
	    f = 0;
	} else if (f > 100)
	{
            f = 255;
        } else if (f <= 100 && f >= 0)
        {
            f *= 2.55f;
        }
        return f;
    }

    private static final float labEpsilonCubeRoot = (float) Math.pow(0.008856D, 1.0d / 3.0d);
}
