/*
 * Holds a DrawingML colour as a six-digit hex string and resolves it to an opaque Color2 on
 * demand. Transforms from the base class, such as alpha, apply on top of that. equals and hashCode
 * both ignore case, so "ff0000" and "FF0000" are equal and hash alike. The legacy index is carried
 * along by copy but is not compared in equals.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * A colour given by its RGB value in hexadecimal, "RRGGBB" (the srgbClr kind, 0). Alpha is not
 * part of the value; it comes from an alpha transform.
 */
final class HexColorSpec extends DmlColor
{
    /**
     * A new spec with no value resolves to black.
     */
    private String value = "000000";
    private String legacyIndex;

    HexColorSpec()
    {
    }

    HexColorSpec(String value)
    {
        this.value = value;
    }

    /**
     * A colour of the ARGB value: its RGB becomes the hex value and its alpha, when not opaque, an
     * alpha transform.
     */
    static DmlColor of(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        return DmlColor.fromSolid(color);
    }

    static DmlColor fromColor(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        // Alpha is scaled from 0-255 to 0-1; for example, 128 gives about 0.502.
        return DmlColor.fromRgba(color.getAlpha() / 255.0, color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * The opaque colour of an "RRGGBB" hex value; the case of the digits does not matter. Text that
     * is not six hex digits gives black.
     */
    static com.drarorel.tika.asp.words.internal.Color2 parse(String hex)
    {
        // A wrong length, or MIN_VALUE from IntParser, falls back to black. Example: "FF8000"
        // gives red 255, green 128 and blue 0.
        int rgb = hex != null && hex.length() == 6 ? IntParser.parseHex(hex) : Integer.MIN_VALUE;
        if (rgb == Integer.MIN_VALUE)
        {
            rgb = 0;
        }
        return new com.drarorel.tika.asp.words.internal.Color2(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    @Override
    protected final com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext resources)
    {
        return parse(this.value);
    }

    @Override
    public final DmlColor copy()
    {
        HexColorSpec copy = new HexColorSpec(this.value);
        copy.legacyIndex = this.legacyIndex;
        // Transforms are copied too, so the copy resolves to the same final colour.
        copyTransformsTo(copy);
        return copy;
    }

    @Override
    public final int getKind()
    {
        return 0;
    }

    /**
     * Values are compared without regard to the case of the hex digits.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;

        HexColorSpec other = (HexColorSpec) obj;
        return this.value == null ? other.value == null : this.value.equalsIgnoreCase(other.value);
    }

    @Override
    public final int hashCode()
    {
        // Upper-casing matches the case-insensitive equals, so equal values share a hash.
        return super.hashCode() ^ (this.value == null ? 0 : this.value.toUpperCase().hashCode());
    }

    final String getValue()
    {
        return this.value;
    }

    final void setValue(String value)
    {
        this.value = value;
    }

    /**
     * The legacy spreadsheet colour index the colour was read with, or null when it had none.
     */
    final String getLegacyIndex()
    {
        return this.legacyIndex;
    }

    final void setLegacyIndex(String value)
    {
        this.legacyIndex = value;
    }
}
