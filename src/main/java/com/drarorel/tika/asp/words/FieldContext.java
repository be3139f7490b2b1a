/*
 * Turns a paragraph's property collection into RTF control words on the writer held by the shared
 * RtfWriterContext. writeParagraphProperties writes the style reference first. It then walks the
 * collection in its stored order and maps each known key to one keyword, leaving unknown keys
 * silent. Line spacing, tab stops, borders and shading each go through a helper that may write
 * several words. isOn and intOf turn the stored value objects into a flag or a number, so a value
 * of an unexpected type becomes off or 0 instead of failing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Writes paragraph properties as RTF keywords, the counterpart of CharacterPropertyHandler, which
 * reads them into the same keys: 1000 style (s), 1020 alignment (q*), 1040 keep, 1050 keepn,
 * 1060 pagebb, 1470 widow control, 1130 noline, 1560 rtlpar/ltrpar, 1022 contextualspace,
 * 1270 adjustright, 1260 snap to line grid, 1240/1250 aspalpha/aspnum, 1090 overflow punctuation,
 * 1080 word wrap, 1160/1150/1170 left, right and first-line indent (li, ri, fi) and 1165/1155/1175
 * the same in hundredths of a character (culi, curi, cufi), 1200/1220 spacing before and after
 * (sb, sa) with 1210/1230 auto spacing and 1205/1225 in hundredths of a line, 1650 line spacing
 * (sl, slmult), 1280 outline level, 1110/1120 list level and list (ilvl, ls), 1140 tabs,
 * 1510 font alignment, 1350-1400 borders, 1460 shading and 1410 hyphenation.
 */
final class FieldContext
{
    /**
     * The context is kept for the object's lifetime and supplies both the token writer and the
     * colour table indexes used for shading.
     */
    FieldContext(RtfWriterContext context)
    {
        this.context = context;
    }

    /**
     * Writes the keys of props. withStyle also writes the paragraph style reference (\s), which a
     * style definition and a list level leave out; inListTable marks the properties of a level of
     * the list table, whose tab stops are written as list tabs (\jclisttab).
     */
    final void writeParagraphProperties(ParagraphAttrCollection props, boolean withStyle, boolean inListTable) throws Exception
    {
        // A null collection writes nothing, not even the style reference.
        if (props == null)
            return;

        RtfTokenWriter writer = context.getWriter();

        // The style goes before the loop so that \s leads the paragraph's words; a non-numeric
        // style value is written as \s0.
        if (withStyle && props.get(1000) != null)
            writer.writeControlWordValue("\\s", intOf(props.get(1000)));

        // Keys are written in the collection's index order, not sorted, so the output follows the
        // order in which they were stored.
        for (int i = 0; i < props.getCount(); i++)
        {
            int key = props.keyAt(i);
            Object value = props.valueAt(i);
            // A key that is present with a null value is skipped entirely, so it turns a flag
            // neither on nor off.
            if (value == null)
                continue;

            switch (key)
            {
                case 1020:
                {
                    // An alignment value with no keyword in the table gives null and writes
                    // nothing.
                    String name = RtfKeywordTables.justificationName(intOf(value));
                    if (name != null)
                        writer.writeControlWord(name);
                    break;
                }
                case 1040:
                    writer.writeFlag("\\keep", isOn(value));
                    break;
                case 1050:
                    writer.writeFlag("\\keepn", isOn(value));
                    break;
                case 1060:
                    writer.writeFlag("\\pagebb", isOn(value));
                    break;
                case 1470:
                    writer.writeControlWord(isOn(value) ? "\\widctlpar" : "\\nowidctlpar");
                    break;
                case 1130:
                    writer.writeFlag("\\noline", isOn(value));
                    break;
                case 1560:
                    writer.writeControlWord(isOn(value) ? "\\rtlpar" : "\\ltrpar");
                    break;
                case 1022:
                    writer.writeFlag("\\contextualspace", isOn(value));
                    break;
                case 1270:
                    writer.writeFlag("\\adjustright", isOn(value));
                    break;
                case 1260:
                    // The key holds the positive setting and the keyword the negative one, so the
                    // value is inverted before it is passed on; 1090 and 1080 below work the same
                    // way.
                    writer.writeFlag("\\nosnaplinegrid", !isOn(value));
                    break;
                case 1240:
                    writer.writeFlag("\\aspalpha", isOn(value));
                    break;
                case 1250:
                    writer.writeFlag("\\aspnum", isOn(value));
                    break;
                case 1090:
                    writer.writeFlag("\\nooverflow", !isOn(value));
                    break;
                case 1080:
                    writer.writeFlag("\\nocwrap", !isOn(value));
                    break;
                case 1160:
                    writer.writeControlWordValue("\\li", intOf(value));
                    break;
                case 1150:
                    writer.writeControlWordValue("\\ri", intOf(value));
                    break;
                case 1170:
                    writer.writeControlWordValue("\\fi", intOf(value));
                    break;
                case 1165:
                    writer.writeControlWordValue("\\culi", intOf(value));
                    break;
                case 1155:
                    writer.writeControlWordValue("\\curi", intOf(value));
                    break;
                case 1175:
                    writer.writeControlWordValue("\\cufi", intOf(value));
                    break;
                case 1200:
                    writer.writeControlWordValue("\\sb", intOf(value));
                    break;
                case 1220:
                    writer.writeControlWordValue("\\sa", intOf(value));
                    break;
                case 1210:
                    // Auto spacing is written as an explicit 1 or 0 value rather than as a flag,
                    // so an off value still appears as \sbauto0.
                    writer.writeControlWordValue("\\sbauto", isOn(value) ? 1 : 0);
                    break;
                case 1230:
                    writer.writeControlWordValue("\\saauto", isOn(value) ? 1 : 0);
                    break;
                case 1205:
                    writer.writeControlWordValue("\\lisb", intOf(value));
                    break;
                case 1225:
                    writer.writeControlWordValue("\\lisa", intOf(value));
                    break;
                case 1650:
                    // This key and the other structured keys below are written only when the value
                    // has the expected type; any other value is skipped without error.
                    if (value instanceof LineSpacing)
                        writeLineSpacing(writer, (LineSpacing) value);
                    break;
                case 1280:
                    writer.writeControlWordValue("\\outlinelevel", intOf(value));
                    break;
                case 1110:
                    writer.writeControlWordValue("\\ilvl", intOf(value));
                    break;
                case 1120:
                    writer.writeControlWordValue("\\ls", intOf(value));
                    break;
                case 1140:
                    if (value instanceof TabStopCollection)
                        writeTabs(writer, (TabStopCollection) value, inListTable);
                    break;
                case 1510:
                {
                    String name = RtfKeywordTables.fontAlignName(intOf(value));
                    if (name != null)
                        writer.writeControlWord(name);
                    break;
                }
                case 1350:
                    writeBorder(writer, "\\brdrt", value);
                    break;
                case 1360:
                    writeBorder(writer, "\\brdrl", value);
                    break;
                case 1370:
                    writeBorder(writer, "\\brdrb", value);
                    break;
                case 1380:
                    writeBorder(writer, "\\brdrr", value);
                    break;
                case 1390:
                    writeBorder(writer, "\\brdrbtw", value);
                    break;
                case 1400:
                    writeBorder(writer, "\\brdrbar", value);
                    break;
                case 1460:
                    if (value instanceof Shading)
                        writeShading(writer, (Shading) value);
                    break;
                case 1410:
                    // The key holds "no automatic hyphenation", the keyword "hyphenate".
                    writer.writeControlWordValue("\\hyphpar", isOn(value) ? 0 : 1);
                    break;
                // Keys with no case here, including 1000 handled before the loop, produce no
                // output, so the style is never written twice.
                default:
                    break;
            }
        }
    }

    /**
     * Single spacing is written as \sl0; a multiple as its value in 240ths with \slmult1; at least
     * as the positive and exactly as the negative value in twips, with \slmult0.
     */
    private static void writeLineSpacing(RtfTokenWriter writer, LineSpacing spacing) throws Exception
    {
        // Example traces: MULTIPLE 360 gives \sl360\slmult1; EXACTLY 300 or -300 gives
        // \sl-300\slmult0; any other rule with -300 gives \sl300\slmult0, because the sign is what
        // tells exact spacing from at-least spacing.
        switch (spacing.getRule())
        {
            case LineSpacingRule.MULTIPLE:
                // A multiple of exactly 240 is single spacing and is written as \sl0 with no
                // \slmult, hence the early return.
                if (spacing.getValue() == 240)
                {
                    writer.writeControlWordValue("\\sl", 0);
                    return;
                }
                writer.writeControlWordValue("\\sl", spacing.getValue());
                writer.writeControlWordValue("\\slmult", 1);
                break;
            case LineSpacingRule.EXACTLY:
                writer.writeControlWordValue("\\sl", -Math.abs(spacing.getValue()));
                writer.writeControlWordValue("\\slmult", 0);
                break;
            default:
                writer.writeControlWordValue("\\sl", Math.abs(spacing.getValue()));
                writer.writeControlWordValue("\\slmult", 0);
                break;
        }
    }

    /**
     * Each tab stop as its kind and leader words followed by its position: \tx for the kinds, \tb
     * for a bar tab; a list tab is preceded by \jclisttab.
     */
    private static void writeTabs(RtfTokenWriter writer, TabStopCollection tabs, boolean listTabs) throws Exception
    {
        for (int i = 0; i < tabs.getCount(); i++)
        {
            TabStop tab = tabs.get(i);
            // With listTabs set, each stop gets its own \jclisttab ahead of its other words.
            if (listTabs)
                writer.writeControlWord("\\jclisttab");
            // LEFT and BAR write no kind word: a left stop is just its position, and a bar stop is
            // told apart by \tb below.
            switch (tab.getAlignment())
            {
                case TabAlignment.CENTER:
                    writer.writeControlWord("\\tqc");
                    break;
                case TabAlignment.RIGHT:
                    writer.writeControlWord("\\tqr");
                    break;
                case TabAlignment.DECIMAL:
                    writer.writeControlWord("\\tqdec");
                    break;
                default:
                    break;
            }

            String leader = RtfKeywordTables.tabLeaderName(tab.getLeader());
            if (leader != null)
                writer.writeControlWord(leader);

            // Example: a right stop at 1440 twips with a leader that has a keyword gives \tqr,
            // then the leader word, then \tx1440.
            writer.writeControlWordValue(tab.getAlignment() == TabAlignment.BAR ? "\\tb" : "\\tx", tab.getPositionTwips());
        }
    }

    private void writeBorder(RtfTokenWriter writer, String word, Object value) throws Exception
    {
        // A value that is not a Border writes nothing, not even the side keyword, so no side word
        // is left without its border description.
        if (!(value instanceof Border))
            return;

        writer.writeControlWord(word);
        NodeUtils.writeBorder(context, (Border) value);
    }

    /**
     * A pattern texture as its background keyword, any other texture as a \shading percentage,
     * then the pattern colours as colour table indexes.
     */
    private void writeShading(RtfTokenWriter writer, Shading shading) throws Exception
    {
        int texture = shading.getTexture();
        String pattern = RtfKeywordTables.backgroundPatternName(texture);
        // A texture with its own pattern keyword takes precedence, and only otherwise is a
        // percentage searched for; a texture of 0 writes neither.
        if (pattern != null)
        {
            writer.writeControlWord(pattern);
        }
        else if (texture != 0)
        {
            // Tries 250 to 10000 hundredths of a percent in steps of 250, which is 40 candidates,
            // and writes the first one that NodeUtils maps to this texture; if none matches, no
            // texture word is written, though the colours below still are.
            for (int hundredths = 250; hundredths <= 10000; hundredths += 250)
            {
                if (NodeUtils.textureFromPercent(hundredths) == texture)
                {
                    writer.writeControlWordValue("\\shading", hundredths);
                    break;
                }
            }
        }

        Color2 background = shading.getBackgroundPatternColorData();
        // Colours are optional: a null or empty colour writes no index, and any other colour is
        // written as its index in the context's colour table.
        if (background != null && !background.isEmpty())
            writer.writeControlWordValue("\\cbpat", context.getColorIndex(background));
        Color2 foreground = shading.getForegroundPatternColorData();
        if (foreground != null && !foreground.isEmpty())
            writer.writeControlWordValue("\\cfpat", context.getColorIndex(foreground));
    }

    /**
     * A BoolEx, a Boolean or a non-zero Integer counts as on; any other type, such as Long or
     * String, counts as off.
     */
    private static boolean isOn(Object value)
    {
        if (value instanceof BoolEx)
            return ((BoolEx) value).toBool();
        if (value instanceof Boolean)
            return (Boolean) value;
        return value instanceof Integer && (Integer) value != 0;
    }

    private static int intOf(Object value)
    {
        // Any Number is truncated by intValue, so 12.7 gives 12; a non-number gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private final RtfWriterContext context;
}
