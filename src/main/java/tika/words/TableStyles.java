/*
 * Keeps seven predefined style sets, built once in the static block and keyed 0 to 6, each giving
 * property values for style identifiers 33 and 10 through 18. applyStyles copies one set's values
 * into a document's styles. findMatchingStyle goes the other way: it checks each non-zero set
 * against a document's styles and returns the first key that matches, or 0. Matching reads
 * document values through the ValueSource adapters and skips a fixed list of property IDs for each
 * property kind.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import java.util.HashMap;
import java.util.Map;

final class TableStyles
{
    // Predefined style sets keyed by their identifier; 0 is the default set.
    private static Map<Integer, StyleSet> styleSets;
    
    /**
     * Sets 1 to 4 share size 18 from applyDefaults and differ only in level 33; this set and set 2
     * both use alignment 1 with 240 before and 120 after.
     */
    private static StyleSet createCenteredStyle() {
        final StyleSet result = new StyleSet();
        applyDefaults(result, 18);
        final StyleEntry para = result.getLevels().get(33);
        para.setLayoutA().setSpacing(26).setBorderSides(131076);
        para.getRunProps().setAlignment(1);
        para.getRunProps().setSpaceBefore(240);
        para.getRunProps().setSpaceAfter(120);
        return result;
    }
    
    private static StyleSet createBorderedStyle() {
        final StyleSet result = new StyleSet();
        applyDefaults(result, 18);
        final StyleEntry para = result.getLevels().get(33);
        para.setLayoutA().setBorderSides(65540);
        para.getRunProps().setAlignment(1);
        para.getRunProps().setSpaceBefore(240);
        para.getRunProps().setSpaceAfter(120);
        // One Border instance is shared by all four sides of level 33.
        final Border paraBorder = new Border();
        paraBorder.setLineStyle(3);
        paraBorder.setLineWidth(0.75);
        paraBorder.setShadow(true);
        para.getRunProps().setBottomBorder(paraBorder);
        para.getRunProps().setTopBorder(paraBorder);
        para.getRunProps().setLeftBorder(paraBorder);
        para.getRunProps().setRightBorder(paraBorder);
        return result;
    }
    
    private static StyleSet createLinedStyle() {
        final StyleSet result = new StyleSet();
        applyDefaults(result, 18);
        final StyleEntry para = result.getLevels().get(33);
        // Both layout setters are chained, so level 33 carries booleans 60 and 70 along with
        // complex bold and italic.
        para.setLayoutA().setLayoutB().setSpacing(26).setBorderSides(131076);
        para.getRunProps().setSpaceBefore(360);
        para.getRunProps().setSpaceAfter(240);
        final Border paraBorder = new Border();
        paraBorder.setLineStyle(1);
        paraBorder.setLineWidth(1.5);
        // Only the bottom side gets a border here.
        para.getRunProps().setBottomBorder(paraBorder);
        return result;
    }
    
    private static StyleSet createIndentedStyle() {
        final StyleSet result = new StyleSet();
        applyDefaults(result, 18);
        final StyleEntry para = result.getLevels().get(33);
        para.setLayoutA().setSpacing(28).setBorderSides(65540);
        para.getRunProps().setLeftIndent(140);
        para.getRunProps().setSpaceBefore(240);
        para.getRunProps().setSpaceAfter(120);
        return result;
    }
    
    private static StyleSet createCompactStyle() {
        final StyleSet result = new StyleSet();
        // Sets 5 and 6 use size 20 rather than the 18 used by sets 1 to 4.
        applyDefaults(result, 20);
        final StyleEntry para = result.getLevels().get(33);
        para.setLayoutA().setLayoutB().setSpacing(20).setBorderSides(131076);
        para.getRunProps().setSpaceBefore(120);
        para.getRunProps().setSpaceAfter(120);
        return result;
    }
    
    private static StyleSet createPlainStyle() {
        final StyleSet result = new StyleSet();
        applyDefaults(result, 20);
        final StyleEntry para = result.getLevels().get(33);
        // No layout setter is called, so level 33 has neither boolean 60 nor 70; space before
        // stays unset and space after is 0.
        para.setSpacing(20).setBorderSides(131076);
        para.getRunProps().setSpaceAfter(0);
        return result;
    }
    
    private static StyleSet createNumberedStyle() {
        final StyleSet result = new StyleSet();
        // Set 0 skips applyBase, so its levels 10 to 18 carry no size or font values; only the
        // indents, value 1650 and the level-33 fonts are set.
        applyIndents(result);
        result.setRunValue(1650, new IntPair2(240, 2));
        final StyleEntry para = result.getLevels().get(33);
        para.setLayoutA();
        para.getParagraphProps().setAsciiFont(FontReference.ofThemeIndex(65540));
        // Level 33 gets all four script fonts here, including East Asia, which setBorderSides
        // never sets.
        para.getParagraphProps().setEastAsiaFont(FontReference.ofThemeIndex(65539));
        para.getParagraphProps().setHAnsiFont(FontReference.ofThemeIndex(65540));
        para.getParagraphProps().setComplexScriptFont(FontReference.ofThemeIndex(65538));
        return result;
    }
    
    private static void applyDefaults(final StyleSet result, final int fontSize) {
        // Neither helper touches level 33, which each create method sets up by itself.
        applyBase(result, fontSize);
        applyIndents(result);
    }
    
    private static void applyBase(final StyleSet result, final int fontSize) {
        // 190 and 350 both receive the font size; findMatchingStyle compares 190 but excludes 350.
        result.setParagraphValue(190, fontSize);
        result.setParagraphValue(350, fontSize);
        result.setParagraphValue(230, FontReference.ofThemeIndex(131076));
        result.setParagraphValue(240, FontReference.ofThemeIndex(131076));
        result.setParagraphValue(270, FontReference.ofThemeIndex(131076));
    }
    
    private static void applyIndents(final StyleSet result) {
        // Every level except 33 gets -220 for 1170 and 0 for 1220; findMatchingStyle ignores 1170
        // but compares 1220.
        result.setRunValue(1170, -220);
        result.setRunValue(1220, 0);
        // Left indents grow by 220 per level: level 10 gets 220, level 14 gets 5 × 220 = 1100, and
        // level 18 gets 1980.
        result.getLevels().get(10).getRunProps().setLeftIndent(220);
        result.getLevels().get(11).getRunProps().setLeftIndent(440);
        result.getLevels().get(12).getRunProps().setLeftIndent(660);
        result.getLevels().get(13).getRunProps().setLeftIndent(880);
        result.getLevels().get(14).getRunProps().setLeftIndent(1100);
        result.getLevels().get(15).getRunProps().setLeftIndent(1320);
        result.getLevels().get(16).getRunProps().setLeftIndent(1540);
        result.getLevels().get(17).getRunProps().setLeftIndent(1760);
        result.getLevels().get(18).getRunProps().setLeftIndent(1980);
    }
    
    static void applyStyles(final Document doc, final int newStyle) {
        // newStyle must be a key from 0 to 6; any other value yields null here, and the call fails
        // at getLevels.
        final StyleSet setSet = TableStyles.styleSets.get(newStyle);
        for (final Map.Entry<Integer, StyleEntry> pair : setSet.getLevels().entrySet()) {
            final Style style = doc.getStyles().getByStyleIdentifier(pair.getKey());
            // getParagraphProps holds a RunProperties2 and so feeds applyRunProperties, while
            // getRunProps feeds applyParagraphProperties; each receives a deepClone result rather
            // than the static entry itself.
            style.applyRunProperties((RunProperties2)pair.getValue().getParagraphProps().deepClone());
            style.applyParagraphProperties((ParagraphProperties2)pair.getValue().getRunProps().deepClone());
        }
    }
    
    static int findMatchingStyle(Document doc) {
        // Key 0 is skipped, so it comes back only as the no-match fallback; when several sets
        // match, the first one reached in HashMap iteration wins.
        for (final Map.Entry<Integer, StyleSet> setItem : TableStyles.styleSets.entrySet()) {
            if (setItem.getKey() == 0) {
                continue;
            }
            if (matches(doc, setItem.getValue())) {
                return setItem.getKey();
            }
        }
        return 0;
    }
    
    /**
     * All ten levels must match; the first level with a differing value ends the check with false.
     */
    private static boolean matches(final DocumentBase doc, final StyleSet styleSet) {
        for (final Map.Entry<Integer, StyleEntry> level : styleSet.getLevels().entrySet()) {
            final Style style = doc.getStyles().getByStyleIdentifier(level.getKey());
            // ParagraphValues reads run attributes and is paired with getParagraphProps, the
            // RunProperties2 side, so both sides of each comparison use the same attribute kind.
            final ValueSource paragraphSource = new ParagraphValues(style);
            final PropertyCollection paragraphProps = level.getValue().getParagraphProps();
            // Excluding 230, 240, 270 and 350 leaves 190 as the only applyBase value compared; for
            // example, a level-10 style whose 190 equals 20 can match only set 5 or set 6.
            if (!matchesProperties(paragraphSource, paragraphProps, 230, 240, 270, 350, 250, 260)) {
                return false;
            }
            final ValueSource runSource = new RunValues(style);
            final PropertyCollection runProps = level.getValue().getRunProps();
            if (!matchesProperties(runSource, runProps, 1160, 1170)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Only keys present in the expected collection are compared, so extra values on the document
     * style never block a match.
     */
    private static boolean matchesProperties(final ValueSource source, final PropertyCollection collection, final int... exclude) {
        for (int pos = 0; pos < collection.getCount(); ++pos) {
            final int prop = collection.getKey(pos);
            // equals is called on the expected value, so a null read from the document counts as a
            // mismatch.
            if (ArrayUtil2.indexOf(exclude, prop, 0, exclude.length) == -1 && !collection.get(prop).equals(source.getValue(prop))) {
                return false;
            }
        }
        return true;
    }
    
    static {
        // Built once at class load, these instances are shared by applyStyles and
        // findMatchingStyle for every document.
        TableStyles.styleSets = new HashMap<Integer, StyleSet>();
        TableStyles.styleSets.put(1, createCenteredStyle());
        TableStyles.styleSets.put(2, createBorderedStyle());
        TableStyles.styleSets.put(3, createLinedStyle());
        TableStyles.styleSets.put(4, createIndentedStyle());
        TableStyles.styleSets.put(5, createCompactStyle());
        TableStyles.styleSets.put(6, createPlainStyle());
        TableStyles.styleSets.put(0, createNumberedStyle());
    }
    
    /**
     * Holds one StyleEntry per identifier, 33 plus 10 through 18, ten in all, each created empty.
     */
    static final class StyleSet
    {
        private Map<Integer, StyleEntry> levels;
        
        StyleSet() {
            this.levels = new HashMap<Integer, StyleEntry>();
            this.levels.put(33, new StyleEntry());
            for (int i = 10; i <= 18; ++i) {
                this.levels.put(i, new StyleEntry());
            }
        }
        
        final Map<Integer, StyleEntry> getLevels() {
            return this.levels;
        }
        
        // Applies to every level except the heading entry 33.
        final void setParagraphValue(final int id, final Object value) {
            for (final Map.Entry<Integer, StyleEntry> pair : this.levels.entrySet()) {
                if (pair.getKey() != 33) {
                    pair.getValue().getParagraphProps().set(id, value);
                }
            }
        }
        
        // Applies to every level except the heading entry 33.
        final void setRunValue(final int id, final Object value) {
            for (final Map.Entry<Integer, StyleEntry> pair : this.levels.entrySet()) {
                if (pair.getKey() != 33) {
                    pair.getValue().getRunProps().set(id, value);
                }
            }
        }
    }
    
    /**
     * Pairs a RunProperties2, exposed as getParagraphProps, with a ParagraphProperties2, exposed
     * as getRunProps; each setter returns this for chaining and writes only to the RunProperties2
     * side.
     */
    static final class StyleEntry
    {
        private RunProperties2 paragraphProps;
        private ParagraphProperties2 runProps;
        
        StyleEntry() {
            this.paragraphProps = new RunProperties2();
            this.runProps = new ParagraphProperties2();
        }
        
        final RunProperties2 getParagraphProps() {
            return this.paragraphProps;
        }
        
        final ParagraphProperties2 getRunProps() {
            return this.runProps;
        }
        
        final StyleEntry setLayoutA() {
            this.paragraphProps.setBoolean(60, BoolEx.TRUE);
            this.paragraphProps.setComplexBold(BoolEx.TRUE);
            return this;
        }
        
        final StyleEntry setLayoutB() {
            this.paragraphProps.setBoolean(70, BoolEx.TRUE);
            this.paragraphProps.setComplexItalic(BoolEx.TRUE);
            return this;
        }
        
        final StyleEntry setSpacing(final int value) {
            this.paragraphProps.setSize(value);
            this.paragraphProps.setComplexScriptSize(value);
            return this;
        }
        
        final StyleEntry setBorderSides(final int value) {
            // The same theme index goes to the ASCII, high-ANSI and complex-script fonts, but not
            // to East Asia.
            this.paragraphProps.setAsciiFont(FontReference.ofThemeIndex(value));
            this.paragraphProps.setHAnsiFont(FontReference.ofThemeIndex(value));
            this.paragraphProps.setComplexScriptFont(FontReference.ofThemeIndex(value));
            return this;
        }
    }
    
    /**
     * Lets matchesProperties read a document style's values without knowing which attribute family
     * they come from.
     */
    interface ValueSource
    {
        Object getValue(final int id);
    }
    
    /**
     * Reads paragraph attributes and is paired in matches with getRunProps, the
     * ParagraphProperties2 side.
     */
    static final class RunValues implements ValueSource
    {
        private Style style;
        
        public RunValues(final Style style) {
            this.style = style;
        }
        
        // Falls back to the document defaults when the style does not set the value.
        @Override
        public final Object getValue(final int id) {
            if (this.style.fetchParagraphAttribute(id, 1) != null) {
                return this.style.fetchParagraphAttribute(id, 1);
            }
            return this.style.getStyles().getDefaultParagraphProperties().fetchAttribute(id);
        }
    }
    
    /**
     * Unlike RunValues, this has no fallback to the document defaults.
     */
    static final class ParagraphValues implements ValueSource
    {
        private Style style;
        
        public ParagraphValues(final Style style) {
            this.style = style;
        }
        
        @Override
        public final Object getValue(final int id) {
            return this.style.fetchRunAttribute(id, true);
        }
    }
}
