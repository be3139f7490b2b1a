package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Small helpers shared by the readers, writers and the model: style indices of the binary style
 * sheet, header/footer and story types, font categories of characters, field code quoting, paper
 * sizes and shading textures.
 *
 * A stored style index takes 12 bits, where 4095 means no style; in memory no style is 12287
 * (4095 + 8192). Indices 4094 and 4095 are never real styles, so a valid index is at most 4093.
 */
final class StyleUtils
{
    private StyleUtils()
    {
    }

    /**
     * The in-memory index of a stored 12-bit index.
     */
    static int toStyleIndex(int storedIndex)
    {
        int index = storedIndex & 0xFFF;
        return index == 4095 ? 12287 : index;
    }

    /**
     * The stored 12-bit form of an in-memory index: the inverse of toStyleIndex.
     */
    static int getStyleIndex(int index)
    {
        return index == 12287 ? 4095 : index & 0xFFF;
    }

    /**
     * True for an index that names a style and fits the stored 12 bits.
     */
    static boolean isValidIndex(int index)
    {
        return index >= 0 && index <= 4093;
    }

    /**
     * A style without a name cannot be written: it is left out, and the warning callback is told,
     * with source as the warning source of the format being written.
     */
    static boolean isWritable(Style style, IWarningCallback callback, int source)
    {
        if (StringUtil2.isNotEmpty(style.getName()))
            return true;

        NodeUtils.warning(callback, WarningType.DATA_LOSS, source,
                "A style without a name (index {0}) was not written.", style.getIndex());
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Stories
    // ------------------------------------------------------------------------------------------

    /**
     * A story needs at least one paragraph, and the last child must be a paragraph: one empty
     * paragraph is appended otherwise.
     */
    static void ensureMinimum(CompositeNode story) throws Exception
    {
        if (!(story.getLastChild() instanceof Paragraph))
            story.appendChild(new Paragraph(story.getDocument()));
    }

    /**
     * The header and footer stories follow each other in the same order in both enumerations:
     * HeaderFooterType.HEADER_EVEN (0) is StoryType.EVEN_PAGES_HEADER (6), up to FOOTER_FIRST (5)
     * and FIRST_PAGE_FOOTER (11).
     */
    /**
     * True for a paragraph that field updating may remove: one that is not the last paragraph of
     * a cell, a body or header/footer, a note, a comment or the text of a shape, each of which
     * must keep a paragraph.
     */
    static boolean isPlainParagraph(Paragraph paragraph)
    {
        return !paragraph.isEndOfCell() && !paragraph.isEndOfStory() && !paragraph.isEndOfNoteText()
                && !paragraph.isEndOfCommentText() && !paragraph.isEndOfShapeText();
    }

    /**
     * Brings the style sheet of the document into a consistent state before it is saved: based-on
     * links to styles that are missing, or that would close a cycle, are cleared
     * (StyleCollection.finalizeStyles).
     */
    static void normalize(Document document)
    {
        document.getStyles().finalizeStyles();
    }

    static int toStoryType(int headerFooterType)
    {
        return headerFooterType + StoryType.EVEN_PAGES_HEADER;
    }

    /**
     * The inverse of toStoryType, for the story types 6 to 11.
     */
    static int toHeaderFooterType(int storyType)
    {
        return storyType - StoryType.EVEN_PAGES_HEADER;
    }

    // ------------------------------------------------------------------------------------------
    // Characters and fonts
    // ------------------------------------------------------------------------------------------

    /**
     * The font a character is shown in, as the category Font.getFontName takes: 3 for ASCII,
     * 1 for East Asian characters, 2 for complex scripts (right-to-left and South and South-East
     * Asian scripts), 0 for everything else, which uses the high ANSI ("other") font.
     */
    static int getCharCategory(char c)
    {
        if (c < 0x80)
            return 3;

        if (isComplexScript(c))
            return 2;

        if (isEastAsian(c))
            return 1;

        return 0;
    }

    /**
     * The category of getCharCategory for a run in font. A run marked complex script always
     * takes the complex script font; a character of category 0 goes to the East Asian font when
     * the run carries the East Asian font hint (run attribute 400 set to 1). Code points above
     * U+FFFF have category 0.
     */
    static int getCharacterCategory(int code, Font font)
    {
        if (font != null && font.getComplexScript())
            return 2;

        int category = code <= 0xFFFF ? getCharCategory((char) code) : 0;
        if (category == 0 && font != null && hasEastAsiaHint(font))
            return 1;

        return category;
    }

    private static boolean hasEastAsiaHint(Font font)
    {
        IFormattingSource source = font.getRunAttributes();
        if (source == null)
            return false;

        Object hint = source.getDirectRunAttr(400);
        return hint instanceof Integer && ((Integer) hint).intValue() == 1;
    }

    static boolean isComplexScript(char c)
    {
        return (c >= 0x0590 && c <= 0x08FF)     // Hebrew, Arabic, Syriac, Thaana, NKo ...
            || (c >= 0x0900 && c <= 0x0DFF)     // Indic scripts, Sinhala
            || (c >= 0x0E00 && c <= 0x0FFF)     // Thai, Lao, Tibetan
            || (c >= 0x1780 && c <= 0x17FF)     // Khmer
            || (c >= 0xFB1D && c <= 0xFDFF)     // Hebrew and Arabic presentation forms A
            || (c >= 0xFE70 && c <= 0xFEFE);    // Arabic presentation forms B
    }

    private static boolean isEastAsian(char c)
    {
        return (c >= 0x1100 && c <= 0x11FF)     // Hangul Jamo
            || (c >= 0x2E80 && c <= 0xA4CF)     // CJK radicals, Kana, Bopomofo, CJK ideographs, Yi
            || (c >= 0xAC00 && c <= 0xD7AF)     // Hangul syllables
            || (c >= 0xD800 && c <= 0xDFFF)     // surrogates (the supplementary ideographs)
            || (c >= 0xF900 && c <= 0xFAFF)     // CJK compatibility ideographs
            || (c >= 0xFE30 && c <= 0xFE4F)     // CJK compatibility forms
            || (c >= 0xFF00 && c <= 0xFFEF);    // half-width and full-width forms
    }

    /**
     * The name of the font for a category of getCharCategory, chosen as Font.getFontName does:
     * 1 East Asian, 2 complex script, 3 ASCII, any other the high ANSI font.
     */
    static String resolveFontName(int category, String asciiName, String eastAsiaName, String highAnsiName,
            String complexName)
    {
        switch (category)
        {
            case 1:
                return eastAsiaName;
            case 2:
                return complexName;
            case 3:
                return asciiName;
            default:
                return highAnsiName;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Text
    // ------------------------------------------------------------------------------------------

    /**
     * Paragraph breaks as the builder writes them: "\r\n" and a lone "\n" each become "\r".
     */
    static String normalizeText(String text)
    {
        if (text.indexOf('\n') < 0)
            return text;

        return text.replace("\r\n", "\r").replace('\n', '\r');
    }

    /**
     * Line breaks as text lines split on line feeds take them: "\r\n", "\r" and the vertical tab
     * (the line break character) each become "\n".
     */
    static String prepareText(String text)
    {
        return text.replace("\r\n", "\n").replace('\r', '\n').replace('\u000b', '\n');
    }

    /**
     * Trims the text and, when it is enclosed in double quotes, removes them: "\"a b\"" gives
     * "a b". Text without quotes around it is only trimmed.
     */
    static String unquote(String text)
    {
        if (text == null)
            return null;

        String trimmed = text.trim();
        if (trimmed.length() >= 2 && trimmed.charAt(0) == '"' && trimmed.charAt(trimmed.length() - 1) == '"')
            return trimmed.substring(1, trimmed.length() - 1);

        return trimmed;
    }

    /**
     * A field code argument in double quotes, the form that keeps spaces in one argument. Inside,
     * a backslash is doubled and a double quote is escaped with a backslash, so the field code
     * parser reads the text back unchanged: C:\a b.png gives "C:\\a b.png".
     */
    static String quoteArgument(String text)
    {
        StringBuilder builder = new StringBuilder(text.length() + 2);
        builder.append('"');
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\\' || c == '"')
                builder.append('\\');
            builder.append(c);
        }
        builder.append('"');
        return builder.toString();
    }

    /**
     * Quotes the argument as quoteArgument does when the field code parser would not read it back
     * as one argument as it stands: when it is empty or holds white space, a double quote or a
     * backslash. Other text is returned unchanged.
     */
    static String quoteIfNecessary(String text)
    {
        if (text.length() == 0)
            return quoteArgument(text);

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == '"' || c == '\\')
                return quoteArgument(text);
        }

        return text;
    }

    // ------------------------------------------------------------------------------------------
    // Paper sizes
    // ------------------------------------------------------------------------------------------

    /**
     * The portrait size in twips of a PaperSize value, packed as StreamUtil.packSize does: the
     * width in the low 32 bits and the height in the high 32 bits.
     */
    static long packedDimensionsOf(int paperSize)
    {
        return PAPER_SIZES[paperSize];
    }

    /**
     * The PaperSize of a page of width and height in twips, or PaperSize.CUSTOM when none
     * matches within PAPER_SIZE_TOLERANCE. A landscape page has width and height swapped. Where
     * two paper sizes have the same dimensions, the first in PaperSize order is given.
     */
    static int paperSizeFrom(int width, int height, boolean landscape)
    {
        if (landscape)
        {
            int swap = width;
            width = height;
            height = swap;
        }

        for (int i = 0; i < PAPER_SIZES.length; i++)
        {
            if (Math.abs(StreamUtil.getWidth(PAPER_SIZES[i]) - width) <= PAPER_SIZE_TOLERANCE &&
                Math.abs(StreamUtil.getHeight(PAPER_SIZES[i]) - height) <= PAPER_SIZE_TOLERANCE)
                return i;
        }

        return PaperSize.CUSTOM;
    }

    /**
     * 2 mm in twips.
     */
    private static final int PAPER_SIZE_TOLERANCE = 113;

    /**
     * Indexed by the PaperSize values, A3 to PAPER_11_X_17 (CUSTOM has no size).
     */
    private static final long[] PAPER_SIZES = {
        StreamUtil.packSize(16838, 23811), // A3, 297 x 420 mm
        StreamUtil.packSize(11906, 16838), // A4, 210 x 297 mm
        StreamUtil.packSize(8391, 11906),  // A5, 148 x 210 mm
        StreamUtil.packSize(14570, 20636), // B4, 257 x 364 mm
        StreamUtil.packSize(10318, 14570), // B5, 182 x 257 mm
        StreamUtil.packSize(10440, 15120), // Executive, 7.25 x 10.5 in
        StreamUtil.packSize(12240, 18720), // Folio, 8.5 x 13 in
        StreamUtil.packSize(24480, 15840), // Ledger, 17 x 11 in
        StreamUtil.packSize(12240, 20160), // Legal, 8.5 x 14 in
        StreamUtil.packSize(12240, 15840), // Letter, 8.5 x 11 in
        StreamUtil.packSize(6237, 12474),  // Envelope DL, 110 x 220 mm
        StreamUtil.packSize(12189, 15591), // Quarto, 215 x 275 mm
        StreamUtil.packSize(7920, 12240),  // Statement, 5.5 x 8.5 in
        StreamUtil.packSize(15840, 24480), // Tabloid, 11 x 17 in
        StreamUtil.packSize(14400, 20160), // 10 x 14 in
        StreamUtil.packSize(15840, 24480), // 11 x 17 in
    };

    // ------------------------------------------------------------------------------------------
    // Shading textures
    // ------------------------------------------------------------------------------------------

    /**
     * The hatch and grid textures (TextureIndex 14 to 25), which have no single percentage.
     */
    static boolean isPatternTexture(int texture)
    {
        return texture >= 14 && texture <= 25;
    }

    /**
     * A texture code as read from a file. The codes the texture enumeration defines (0 to 25, 35
     * to 61 and 65535 for nil) are kept; any other code reads as no texture, 0.
     */
    static int toTexture(int code)
    {
        if ((code >= 0 && code <= 25) || (code >= 35 && code <= 61) || code == 65535)
            return code;

        return 0;
    }

    // ------------------------------------------------------------------------------------------
    // Misc
    // ------------------------------------------------------------------------------------------

    /**
     * The item at index; the order of the items is the caller's.
     */
    static <T> T pick(int index, T[] items)
    {
        return items[index];
    }
}
