/*
 * Loads two ICC profiles once, when the class initializes: the built-in sRGB profile and an
 * optional CMYK profile read from a class-path resource.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.InputStream;

/**
 * The colour profiles the image decoders convert with: sRGB, and a CMYK profile. The runtime ships
 * no CMYK profile, so CMYK is the profile found as the resource "CMYK.icc" beside this class, or
 * null without one; ImageConverter then converts CMYK samples by formula.
 */
final class ColorSpaces
{
    private ColorSpaces()
    {
    }

    static final ICC_Profile SRGB = ICC_Profile.getInstance(ColorSpace.CS_sRGB);

    static final ICC_Profile CMYK = loadProfile("CMYK.icc");

    private static ICC_Profile loadProfile(String name)
    {
        // The resource name is relative to this class's package, and try-with-resources closes the
        // stream whether or not the profile parses.
        try (InputStream stream = ColorSpaces.class.getResourceAsStream(name))
        {
            // ICC_Profile.getInstance throws on data that is not a valid profile, and the catch
            // below turns that into null.
            return stream == null ? null : ICC_Profile.getInstance(stream);
        }
        catch (Exception e)
        {
            // An unreadable profile is treated as a missing one.
            return null;
        }
    }
}
