/*
 * Splits a run wherever its characters move between the Unicode ranges listed below. Each piece
 * that falls in a range gets that range's charset and complex-script setting, and also the range's
 * font name when the current font cannot show the piece's first character. applyFontFallback walks
 * the text and calls applyRunFont for each piece, and applyRunFont may call syncRevisionFlags
 * before it sets the complex-script property. Lookup tries the surrogate table first and then the
 * BMP table, and each table is scanned in list order, so the first matching range wins.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontCategory;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

final class FontFallbackApplier
{
    /**
     * Scans the run and cuts it off at each range boundary. After a cut the scan restarts at index
     * 0 of the remaining run, and the loop step then moves past the character just classified.
     * Example with 'a', U+0E01, 'b': 'a' has no range. At index 1 the Thai character differs, so
     * the run is cut before it with nothing applied. At the next index 1, 'b' has no range, so the
     * cut piece gets the Thai range.
     */
    static void applyFontFallback(Run run) throws Exception
    {
        UnicodeRange currentRange = null;
        // The run is split while scanning, so its length is read on every pass.
        for (int pos_ = 0; pos_ < run.getTextLength(); pos_ += 1)
        {
            String runText = run.getText();
            boolean isSurrogate = false;
            // A surrogate pair is tried first. A pair outside the supplementary table is then
            // looked up by its high surrogate alone, which no BMP range here covers, so it ends
            // with no range.
            UnicodeRange newRange = findSurrogateRange(run, pos_);
            isSurrogate = newRange != null;
            if (!isSurrogate)
                newRange = findBmpRange(runText.charAt(pos_));
            if (currentRange != newRange)
            {
                // The piece returned by splitBefore receives the range that was active before
                // pos_. When that range is null the piece is left untouched.
                Run nextRun = run.splitBefore(pos_);
                pos_ = 0;
                if (currentRange != null)
                    applyRunFont(nextRun, currentRange);
            }
            // Skips the low surrogate so the pair is classified once; together with the loop step,
            // a pair advances pos_ by two.
            if (isSurrogate)
                pos_ += 1;
            currentRange = newRange;
        }
        // The last piece never meets a boundary inside the loop, so it gets its range here.
        if (currentRange != null)
            applyRunFont(run, currentRange);
    }

    /**
     * Applies one range to a run whose characters all map to it, and decides the fallback font
     * from the run's first character only.
     */
    private static void applyRunFont(Run run, UnicodeRange range) throws Exception
    {
        // Read before property 268 is set below, so it holds the run's original value; it also
        // picks which of the font's two names is tested for coverage.
        boolean origBoldCs = NodeUtils.getBoolProperty(run, 268);

        if (range.isComplexScript())
        {
            // syncRevisionFlags runs only when property 268 was not already set on the run.
            if (!origBoldCs)
                syncRevisionFlags(run);
            run.getRunProperties().put(268, BoolEx.TRUE);
        }

        // A charset of 0 means the range writes no charset property.
        if (range.getCharset() != 0)
            run.getRunProperties().put(340, range.getCharset());

        if (!MessageFormatter.areEqual(range.getFontName(), run.getFont().getName()))
        {
            // An empty run has no character to test, so it keeps its font.
            if (run.getTextLength() == 0)
                return;
            char ch = run.getText().charAt(0);
            FontFile otherMapping;
            String fontName = (origBoldCs) ? run.getFont().getNameBi() : run.getFont().getName();
            FontInfo defFont = run.getDocument().getFontInfos().get(fontName);
            // Without a usable font info entry the installed font file decides whether the character is covered.
            boolean needFallback = (defFont == null || 
                defFont.getFeatureTable().equals(FontCategory.SYMBOL)) ?
                    ((otherMapping = run.getDocument().getCustomProperties().findFont(fontName, 0)) == null || 
                        !otherMapping.getCharMap().containsChar(ch, true)) : 
                    !defFont.toDescriptor().getMetrics().supportsChar(ch);

            // Only a font that cannot show the character is replaced; a font that covers it stays,
            // even though its name differs from the range's font.
            if (needFallback)
                run.getFont().setName(range.getFontName());
        }
    }

    /**
     * Copies the value of property 190 to 350, 60 to 250 and 70 to 260, writing each target only
     * when it differs from its source. Property 190 is unboxed as an Integer, so it must resolve
     * to a non-null value.
     */
    private static void syncRevisionFlags(Run run)
    {
        int currentFt = (Integer)NodeUtils.getProperty(run, 190);
        if (currentFt != (Integer)NodeUtils.getProperty(run, 350))
            run.getRunProperties().set(350, currentFt);
        boolean bold = NodeUtils.getBoolProperty(run, 60);
        if (bold != NodeUtils.getBoolProperty(run, 250))
            run.getRunProperties().set(250, BoolEx.fromBool(bold));
        boolean italic = NodeUtils.getBoolProperty(run, 70);
        if (italic != NodeUtils.getBoolProperty(run, 260))
            run.getRunProperties().set(260, BoolEx.fromBool(italic));
    }

    /**
     * Linear scan over inclusive bounds. The first range in list order that contains ch wins, and
     * null means there is no fallback range.
     */
    private static UnicodeRange findBmpRange(char ch)
    {
        for (UnicodeRange range : bmpRanges)
        {
            if (range.getRangeStart() <= ch && ch <= range.getRangeEnd())
                return range;
        }
        return null;
    }

    private static UnicodeRange findSurrogateRange(Run run, int pos)
    {
        String runText = run.getText();
        // Needs both halves inside the text, so a lone or reversed surrogate returns null.
        if (pos + 1 < run.getTextLength() && Character.isHighSurrogate(runText.charAt(pos)) && Character.isLowSurrogate(runText.charAt(pos + 1)))
        {
            int codePoint = Character.toCodePoint(runText.charAt(pos), runText.charAt(pos + 1));
            return findSupplementaryRange(codePoint);
        }
        return null;
    }

    private static UnicodeRange findSupplementaryRange(int ch)
    {
        for (UnicodeRange range : supplementaryRanges)
        {
            if (range.getRangeStart() <= ch && ch <= range.getRangeEnd())
                return range;
        }
        return null;
    }

    /**
     * Built once when the class initializes; the order matters because findBmpRange returns the
     * first hit.
     */
    private static ArrayList<UnicodeRange> bmpRanges = createBmpRanges();

    private static ArrayList<UnicodeRange> createBmpRanges()
    {
        ArrayList<UnicodeRange> result = new ArrayList<UnicodeRange>();
        result.add(new UnicodeRange('\u0D80', '\u0DFF', 1115, "Iskoola Pota", true));
        result.add(new UnicodeRange('\u0E00', '\u0E7F', 1054, "Angsana New", true));
        result.add(new UnicodeRange('\u1200', '\u137F', 1118, "Nyala", true));
        result.add(new UnicodeRange('\u1800', '\u18FF', 2128, "Mongolian Baiti", true));
        result.add(new UnicodeRange('\u1200', '\u137F', 0, "Nyala", false));
        result.add(new UnicodeRange('\u16A0', '\u16FF', 0, "Segoe UI Historic", false));
        result.add(new UnicodeRange('\u1780', '\u17FF', 0, "DaunPenh", false));
        result.add(new UnicodeRange('\u2060', '\u2060', 0, "Segoe UI Symbol", false));
        return result;
    }

    /**
     * Ranges for code points above U+FFFF, reached only through a surrogate pair.
     */
    private static ArrayList<UnicodeRange> supplementaryRanges = createSupplementaryRanges();

    private static ArrayList<UnicodeRange> createSupplementaryRanges()
    {
        ArrayList<UnicodeRange> result = new ArrayList<UnicodeRange>();
        result.add(new UnicodeRange(0x1F600, 0x1F64F, 0, "Segoe UI Emoji", false));
        return result;
    }

    /**
     * Immutable description of an inclusive code-point range, together with the charset, font name
     * and complex-script flag applied to text inside it.
     */
    static final class UnicodeRange
    {
        public UnicodeRange(int rangeStart_, int rangeEnd_, int charset_, String fontName_, boolean complexScript_)
        {
            this.rangeStart = rangeStart_;
            this.rangeEnd = rangeEnd_;
            this.charset = charset_;
            this.fontName = fontName_;
            this.complexScript = complexScript_;
        }

        public final int getRangeStart()
        {
            return this.rangeStart;
        }
        private int rangeStart;

        public final int getRangeEnd()
        {
            return this.rangeEnd;
        }
        private int rangeEnd;

        public final int getCharset()
        {
            return this.charset;
        }
        private int charset;

        public final String getFontName()
        {
            return this.fontName;
        }
        private String fontName;

        public final boolean isComplexScript()
        {
            return this.complexScript;
        }
        private boolean complexScript;
    }

}
