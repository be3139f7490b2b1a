/*
 * Predefined encoding 0 with a static table, filled once at class load, from codes 32-126 and
 * selected codes 161-251 to consecutive values 1 through 149; lookupCode returns 0 for any code
 * not in the table.
 */
package com.drarorel.tika.asp.words.internal;

final class CffStandardEncoding extends CffPredefinedEncoding
{
    ///<summary>
    /// Creates instance of standard CFF encoding.
    ///</summary>
    public CffStandardEncoding()
        {
        super(0);
        }

    public static int lookupCode(int glyph)
        {
        int code = codeMap.find(glyph);
        // A result of Integer.MIN_VALUE from find is treated as an absent key.
        return code == Integer.MIN_VALUE ? 0 : code;
        }

	private static void fillRange(int code, final int end, final int maskedCodeOffset)
		{
		for (; code <= end; ++code)
			{
			// E.g. fillRange(32, 126, 31) maps 32 to 1 and 126 to 95.
			codeMap.set(code, code - maskedCodeOffset);
			}
		}

    private static CodeMap codeMap = new CodeMap();

    static
        {
        fillRange(32, 126, 31);
        fillRange(161, 175, 65);
        fillRange(177, 180, 66);
        fillRange(182, 189, 67);
        fillRange(191, 191, 68);
        fillRange(193, 200, 69);
        fillRange(202, 203, 70);
        fillRange(205, 208, 71);
        codeMap.set(225, 138);
        codeMap.set(227, 139);
        fillRange(232, 235, 92);
        codeMap.set(241, 144);
        codeMap.set(245, 145);
        fillRange(248, 251, 102);
        }
    }
