/*
 * A single static pass normalizes four-band samples to plain CMYK in a copy of the raster, then
 * turns them into a TYPE_INT_RGB image. The ICC path runs only for a CMYK source profile and a
 * three-component target. Any other case, or a runtime failure in colour management, falls back to
 * a per-pixel formula that ignores profiles.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Turns the raw four-band samples of a CMYK or YCCK image (as read from a JPEG raster, before any
 * colour handling) into an RGB image.
 */
public final class ImageConverter
{
    private ImageConverter()
    {
    }

    /**
     * Converts a four-band CMYK (or YCCK) raster to an RGB image.
     *
     * @param raster   the raw samples; a null raster or one without four bands gives null
     * @param srcProfile the profile of the samples. When it is not a CMYK profile (for example
     *                 sRGB, used when the file carries none) the plain CMYK formula is used instead
     * @param dstProfile the profile of the result; null means sRGB
     * @param inverted true when the samples are stored inverted, as Adobe writes CMYK JPEGs
     * @param ycck     true when the first three bands hold YCbCr (Adobe transform flag 2)
     */
    public static BufferedImage convert(Raster raster, ICC_Profile srcProfile, ICC_Profile dstProfile,
                                        boolean inverted, boolean ycck)
    {
        if (raster == null || raster.getNumBands() != 4)
            return null;

        // The samples are rewritten in a copy, so the caller's raster stays untouched.
        WritableRaster cmyk = raster.createCompatibleWritableRaster();
        cmyk.setRect(raster);
        int width = cmyk.getWidth();
        int height = cmyk.getHeight();
        // One row of interleaved samples, four ints per pixel.
        int[] row = new int[width * 4];

        for (int y = 0; y < height; y++)
        {
            cmyk.getPixels(cmyk.getMinX(), cmyk.getMinY() + y, width, 1, row);
            for (int i = 0; i < row.length; i += 4)
            {
                if (ycck)
                    ycckToCmyk(row, i);
                // Example: a stored sample of 200 becomes 55 here, so after this loop a 0 sample
                // always means no ink, as the formula below expects.
                if (inverted || ycck)
                {
                    // YCCK data comes from Adobe files, whose CMYK samples are always inverted.
                    for (int b = 0; b < 4; b++)
                        row[i + b] = 255 - row[i + b];
                }
            }
            // Writing the row back is needed because both the ICC path and the formula read the
            // normalized samples from this raster.
            cmyk.setPixels(cmyk.getMinX(), cmyk.getMinY() + y, width, 1, row);
        }

        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        if (srcProfile != null && srcProfile.getColorSpaceType() == ColorSpace.TYPE_CMYK)
        {
            try
            {
                ICC_ColorSpace src = new ICC_ColorSpace(toDisplayClass(srcProfile));
                ColorSpace dst = dstProfile != null ? new ICC_ColorSpace(dstProfile)
                        : ColorSpace.getInstance(ColorSpace.CS_sRGB);
                // A target with other than three components cannot fill the RGB raster directly,
                // so rgb stays null and the formula is used.
                WritableRaster rgb = dst.getNumComponents() == 3
                        ? result.getRaster()
                        : null;
                if (rgb != null)
                {
                    // The child raster is translated to start at 0,0 to match the result raster,
                    // whatever the source's minimum x and y are.
                    Raster zeroBased = cmyk.createChild(cmyk.getMinX(), cmyk.getMinY(), width, height, 0, 0, null);
                    new ColorConvertOp(src, dst, null).filter(zeroBased, rgb);
                    return result;
                }
            }
            catch (RuntimeException e)
            {
                // A profile the colour management cannot use falls back to the formula below.
            }
        }

        int[] rgbRow = new int[width];
        for (int y = 0; y < height; y++)
        {
            cmyk.getPixels(cmyk.getMinX(), cmyk.getMinY() + y, width, 1, row);
            for (int x = 0; x < width; x++)
            {
                int c = row[x * 4];
                int m = row[x * 4 + 1];
                int yy = row[x * 4 + 2];
                int k = row[x * 4 + 3];
                // Example: C 0, M 255, Y 255, K 0 gives red 255, 0, 0, and K 255 gives black
                // whatever C, M and Y are. The products stay far below int overflow.
                int r = (255 - c) * (255 - k) / 255;
                int g = (255 - m) * (255 - k) / 255;
                int b = (255 - yy) * (255 - k) / 255;
                rgbRow[x] = (r << 16) | (g << 8) | b;
            }
            result.setRGB(0, y, width, 1, rgbRow, 0, width);
        }
        return result;
    }

    /**
     * In place: YCbCr in the first three bands becomes the (inverted) CMY of Adobe YCCK data; K is
     * kept.
     */
    private static void ycckToCmyk(int[] px, int i)
    {
        double yv = px[i];
        double cb = px[i + 1];
        double cr = px[i + 2];
        int r = clamp(yv + 1.402 * cr - 178.956);
        int g = clamp(yv - 0.34414 * cb - 0.71414 * cr + 135.95984);
        int b = clamp(yv + 1.772 * cb - 226.316);
        px[i] = 255 - r;
        px[i + 1] = 255 - g;
        px[i + 2] = 255 - b;
    }

    private static int clamp(double v)
    {
        // Values are rounded half up, so 127.5 becomes 128, and results out of range are pinned to
        // 0 or 255.
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5);
    }

    /**
     * Java's colour management only converts from output profiles with perceptual intent when the
     * profile claims the display class, so such profiles are relabelled.
     */
    private static ICC_Profile toDisplayClass(ICC_Profile profile)
    {
        // Profiles that are already in the display class, or that fail the rendering-intent test,
        // are returned unchanged.
        if (profile.getProfileClass() == ICC_Profile.CLASS_DISPLAY)
            return profile;
        byte[] data = profile.getData();
        if (data[ICC_Profile.icHdrRenderingIntent] != ICC_Profile.icPerceptual)
            return profile;
        // The signature is written big-endian into the header's device class field, and the
        // profile is rebuilt from the edited bytes.
        int sig = ICC_Profile.icSigDisplayClass;
        int at = ICC_Profile.icHdrDeviceClass;
        data[at] = (byte) (sig >> 24);
        data[at + 1] = (byte) (sig >> 16);
        data[at + 2] = (byte) (sig >> 8);
        data[at + 3] = (byte) sig;
        return ICC_Profile.getInstance(data);
    }
}
