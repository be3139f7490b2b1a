package com.drarorel.tika.asp.words.internal;

///<summary>
/// Base class for CFF encoding data.
///</summary>
abstract class CffEncoding
{
    ///<summary>
    /// Creates instance of CffEncoding.
    ///</summary>
    ///<param name="input">Input.</param>
    ///<param name="offset">Input stream offset to read CFF Encoding data.</param>
    ///<returns>Instance of CffEncoding.</returns>
    public static CffEncoding create(CffInput input, int offset) throws Exception
        {
        // 0 and 1 are encoding ids, not positions, so nothing is read from the input.
        if (CffPredefinedEncoding.isPredefined(offset))
            {
            return new CffPredefinedEncoding(offset);
            }

        // Any other value is an offset: the input seeks to it before the custom encoding is parsed.
        input.seekTo(offset);
        return CffCustomEncoding.parse(input);
        }

    public abstract int mapGlyph(int glyph);

    public abstract void writeTo(CffOutput output) throws Exception;

    public abstract int getSize();
}
