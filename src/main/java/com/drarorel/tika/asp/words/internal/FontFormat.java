package com.drarorel.tika.asp.words.internal;

/**
 * A file format fonts are exported in for fixed-page HTML: how a font subset is encoded, and the
 * names the format goes by in file names, MIME types and CSS.
 */
abstract class FontFormat
{
    /** The font data of the subset in this format. */
    abstract byte[] encode(FontSubset subset) throws Exception;

    /** The subtype of the font's MIME type, such as "x-font-woff". */
    abstract String getMimeType();

    /** The file extension, without the dot. */
    abstract String getExtension();

    /** The name CSS gives the format in a src format() hint. */
    abstract String getCssFormat();
}
