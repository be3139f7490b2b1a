package com.drarorel.tika.asp.words.internal;

class CffPredefinedEncoding extends CffEncoding
{
    ///<summary>
    /// Creates predefined encoding with specified encoding code.
    ///
    /// @param code Encoding code.
    ///</summary>
    public CffPredefinedEncoding(int code)
        {
        this.code = code;
        }

    public static boolean isPredefined(int code)
        {
        // Only 0 and 1 count as predefined; any other value is treated as data.
        return code == 0 || code == 1;
        }

    public final int mapGlyph(int glyph)
        {
        return code;
        }

    public final void writeTo(CffOutput output)
        {
        }

    /**
     * Writes nothing and so takes zero bytes.
     */
    public final int getSize()
        {
        return 0;
        }

    private int code;
    }
