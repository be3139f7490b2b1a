/*
 * Turns a run's attribute collection into RTF character keywords through the writer of an
 * RtfWriterContext, which also supplies the font, colour and table indexes the keywords refer to.
 * Every entry point ends in writeProperties. It writes direction, style and fonts first in a fixed
 * order, then walks the rest of the keys in the collection's own order. Values are read leniently:
 * isOn, intOf, fontOf and instanceof checks make a value of the wrong type write nothing, or a
 * zero, instead of failing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Writes run (character) properties as RTF keywords, the counterpart of ControlWordHandler, which
 * reads them into the same keys: 50 character style (cs), fonts 230 (loch), 235 (hich),
 * 240 (dbch) and 270 (af), 190/350 sizes (fs, afs), 60/250 bold, 70/260 italic, 80 strike,
 * 300 double strike, 90 outline, 100 shadow, 110 small caps, 120 caps, 130 hidden, 132 web hidden,
 * 140 underline, 150 spacing (expndtw), 160 colour (cf), 20 highlight, 450 underline colour,
 * 170 emboss, 180 imprint, 200 position (up/dn), 210 sub/superscript, 220 kerning,
 * 265 right-to-left, 290 scale, 310 animation, 330 snap to grid, 340/380/390 languages,
 * 360 border, 370 shading, 440 no proofing, 770 emphasis mark, 780 two-lines-in-one, 10 spv,
 * 12-15 revisions (authors go to the revision table, index 0 "Unknown").
 */
final class BookmarkContext
{
    /**
     * The context is shared for the writer's whole run, so font, colour and author indexes are the
     * ones the same context hands out elsewhere.
     */
    BookmarkContext(RtfWriterContext context)
    {
        this.context = context;
    }

    /** The properties of a run of text, with its character style. */
    final void writeAllProperties(RunAttrCollection props) throws Exception
    {
        // writeAllProperties and the one-argument writeProperties always include the style. The
        // three overloads below leave that choice to the caller.
        writeProperties(props, true);
    }

    final void writeProperties(RunAttrCollection props) throws Exception
    {
        writeProperties(props, true);
    }

    final void writeRunProperties(RunAttrCollection props, boolean withStyle) throws Exception
    {
        writeProperties(props, withStyle);
    }

    final void writeRunAttrs(RunAttrCollection props, boolean withStyle) throws Exception
    {
        writeProperties(props, withStyle);
    }

    final void write(RunAttrCollection props, boolean withStyle) throws Exception
    {
        writeProperties(props, withStyle);
    }

    /**
     * Writes the keys of props; withStyle also writes the character style reference (\cs), which a
     * style definition of the stylesheet leaves out.
     */
    final void writeProperties(RunAttrCollection props, boolean withStyle) throws Exception
    {
        // A null collection writes nothing at all, not even the direction.
        if (props == null)
            return;

        RtfTokenWriter writer = context.getWriter();

        // The direction comes first, so the associated (\a*) keywords after it apply to it.
        Object rtl = props.get(265);
        if (rtl != null)
            writer.writeControlWord(isOn(rtl) ? "\\rtlch" : "\\ltrch");

        // The style is written only when withStyle is set and key 50 has a value. A non-number
        // value is written as \cs0.
        if (withStyle && props.get(50) != null)
            writer.writeControlWordValue("\\cs", intOf(props.get(50)));

        // Fonts are written before the loop, and the loop has no cases for the font keys, 265 or
        // 50, so those keys are never written twice.
        writeFonts(writer, props);

        // Keys are visited in the collection's order, and null values are skipped, so an unset key
        // writes no keyword.
        for (int i = 0; i < props.getCount(); i++)
        {
            int key = props.keyAt(i);
            Object value = props.valueAt(i);
            if (value == null)
                continue;

            switch (key)
            {
                case 190:
                    writer.writeControlWordValue("\\fs", intOf(value));
                    break;
                case 350:
                    writer.writeControlWordValue("\\afs", intOf(value));
                    break;
                case 60:
                    writer.writeToggle("\\b", isOn(value));
                    break;
                case 250:
                    writer.writeToggle("\\ab", isOn(value));
                    break;
                case 70:
                    writer.writeToggle("\\i", isOn(value));
                    break;
                case 260:
                    writer.writeToggle("\\ai", isOn(value));
                    break;
                case 80:
                    writer.writeToggle("\\strike", isOn(value));
                    break;
                case 300:
                    writer.writeToggle("\\striked", isOn(value));
                    break;
                case 90:
                    writer.writeToggle("\\outl", isOn(value));
                    break;
                case 100:
                    writer.writeToggle("\\shad", isOn(value));
                    break;
                case 110:
                    writer.writeToggle("\\scaps", isOn(value));
                    break;
                case 120:
                    writer.writeToggle("\\caps", isOn(value));
                    break;
                case 130:
                    writer.writeToggle("\\v", isOn(value));
                    break;
                case 132:
                    writer.writeFlag("\\webhidden", isOn(value));
                    break;
                case 170:
                    writer.writeToggle("\\embo", isOn(value));
                    break;
                case 180:
                    writer.writeToggle("\\impr", isOn(value));
                    break;
                case 440:
                    writer.writeFlag("\\noproof", isOn(value));
                    break;
                case 330:
                    writer.writeToggle("\\cgrid", isOn(value));
                    break;
                case 10:
                    writer.writeFlag("\\spv", isOn(value));
                    break;
                case 140:
                {
                    // An underline value with no keyword name writes nothing.
                    String name = RtfStyleLookup.underlineName(intOf(value));
                    if (name != null)
                        writer.writeControlWord(name);
                    break;
                }
                case 150:
                    writer.writeControlWordValue("\\expndtw", intOf(value));
                    break;
                case 200:
                {
                    int position = intOf(value);
                    if (position >= 0)
                        writer.writeControlWordValue("\\up", position);
                    else
                        writer.writeControlWordValue("\\dn", -position);
                    break;
                }
                case 210:
                    // Value 1 writes \super, 2 writes \sub, and every other value, 0 included,
                    // writes \nosupersub.
                    switch (intOf(value))
                    {
                        case 1:
                            writer.writeControlWord("\\super");
                            break;
                        case 2:
                            writer.writeControlWord("\\sub");
                            break;
                        default:
                            writer.writeControlWord("\\nosupersub");
                            break;
                    }
                    break;
                case 220:
                    writer.writeControlWordValue("\\kerning", intOf(value));
                    break;
                case 290:
                    writer.writeControlWordValue("\\charscalex", intOf(value));
                    break;
                case 310:
                    writer.writeControlWordValue("\\animtext", intOf(value));
                    break;
                case 380:
                    writer.writeControlWordValue("\\lang", intOf(value));
                    break;
                case 340:
                    writer.writeControlWordValue("\\alang", intOf(value));
                    break;
                case 390:
                    writer.writeControlWordValue("\\langfe", intOf(value));
                    break;
                case 160:
                    writeColor(writer, "\\cf", value);
                    break;
                case 20:
                    writeColor(writer, "\\highlight", value);
                    break;
                case 450:
                    writeColor(writer, "\\ulc", value);
                    break;
                case 360:
                    // A border writes \chbrdr, then NodeUtils writes the border's own keywords
                    // after it.
                    if (value instanceof Border)
                    {
                        writer.writeControlWord("\\chbrdr");
                        NodeUtils.writeBorder(context, (Border) value);
                    }
                    break;
                case 370:
                    if (value instanceof Shading)
                        writeShading(writer, (Shading) value);
                    break;
                case 770:
                {
                    String name = RtfStyleLookup.accentName(intOf(value));
                    // An emphasis value whose name is empty writes nothing.
                    if (name.length() > 0)
                        writer.writeControlWord(name);
                    break;
                }
                case 780:
                    if (value instanceof EastAsianLayout)
                        writer.writeControlWord(RtfStyleLookup.emphasisName((EastAsianLayout) value));
                    break;
                case 12:
                case 14:
                case 13:
                case 15:
                    writeRevision(writer, key, value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The associated font first (\af), then the east Asian and high-ANSI fonts each after its
     * character set word, and the low-ANSI font last, so it is the one \f leaves in force.
     */
    private void writeFonts(RtfTokenWriter writer, RunAttrCollection props) throws Exception
    {
        FontRef bidi = fontOf(props.get(270));
        FontRef eastAsian = fontOf(props.get(240));
        FontRef highAnsi = fontOf(props.get(235));
        FontRef ascii = fontOf(props.get(230));

        if (bidi != null)
            writer.writeControlWordValue("\\af", context.getFontIndex(bidi));
        // The east Asian and high-ANSI fonts are skipped when they are the same FontRef object as
        // the low-ANSI font. The comparison is by reference, not by font name.
        if (eastAsian != null && eastAsian != ascii)
        {
            writer.writeControlWord("\\dbch");
            writer.writeControlWordValue("\\f", context.getFontIndex(eastAsian));
        }
        if (highAnsi != null && highAnsi != ascii)
        {
            writer.writeControlWord("\\hich");
            writer.writeControlWordValue("\\f", context.getFontIndex(highAnsi));
        }
        if (ascii != null)
        {
            // \loch is needed only when a \dbch or \hich font was written before it. With low-ANSI
            // A and high-ANSI B the output is \hich\f(B) \loch\f(A); when all three are the same
            // font it is just \f(A).
            if (eastAsian != null && eastAsian != ascii || highAnsi != null && highAnsi != ascii)
                writer.writeControlWord("\\loch");
            writer.writeControlWordValue("\\f", context.getFontIndex(ascii));
        }
    }

    private void writeColor(RtfTokenWriter writer, String word, Object value) throws Exception
    {
        // A value that is not a Color2 writes no keyword.
        if (value instanceof Color2)
            writer.writeControlWordValue(word, context.getColorIndex((Color2) value));
    }

    /**
     * A pattern texture as its \chbg* keyword, any other texture as a \chshdng percentage, then
     * the pattern colours.
     */
    private void writeShading(RtfTokenWriter writer, Shading shading) throws Exception
    {
        int texture = shading.getTexture();
        String pattern = RtfStyleLookup.shadingPatternName(texture);
        if (pattern != null)
        {
            writer.writeControlWord(pattern);
        }
        else if (texture != 0)
        {
            // The percentage is found by trying 2.5% steps from 250 to 10000 hundredths until
            // NodeUtils maps one to the same texture, for example \chshdng2500 if 2500 matches.
            // The first match wins, and when none matches no shading keyword is written.
            for (int hundredths = 250; hundredths <= 10000; hundredths += 250)
            {
                if (NodeUtils.textureFromPercent(hundredths) == texture)
                {
                    writer.writeControlWordValue("\\chshdng", hundredths);
                    break;
                }
            }
        }

        Color2 background = shading.getBackgroundPatternColorData();
        // Null or empty colours are left out, so a shading with neither writes only its texture
        // keyword.
        if (background != null && !background.isEmpty())
            writer.writeControlWordValue("\\chcbpat", context.getColorIndex(background));
        Color2 foreground = shading.getForegroundPatternColorData();
        if (foreground != null && !foreground.isEmpty())
            writer.writeControlWordValue("\\chcfpat", context.getColorIndex(foreground));
    }

    /**
     * \revised (14) and \deleted (12) with their author (revision table index) and date; a move
     * (15 to, 13 from) adds \mvt or \mvf after the insertion or deletion it stands for.
     */
    private void writeRevision(RtfTokenWriter writer, int key, Object value) throws Exception
    {
        if (!(value instanceof RevisionContainer))
            return;

        RevisionContainer revision = (RevisionContainer) value;
        // A missing author writes index 0. Any other author is added through the table that
        // context.getStyleTable returns, and its result is written as the index.
        int author = revision.getAuthor() == null ? 0 : context.getStyleTable().add(revision.getAuthor());
        // Keys 14 and 15 use the insertion keywords, and keys 12 and 13 use the deletion ones.
        boolean inserted = key == 14 || key == 15;
        writer.writeControlWord(inserted ? "\\revised" : "\\deleted");
        writer.writeControlWordValue(inserted ? "\\revauth" : "\\revauthdel", author);
        if (revision.getDateTime() != null)
            writer.writeControlWordValue(inserted ? "\\revdttm" : "\\revdttmdel", RtfUtils.packDate(revision.getDateTime()));
        if (key == 15)
            writer.writeControlWord("\\mvt");
        else if (key == 13)
            writer.writeControlWord("\\mvf");
    }

    private static boolean isOn(Object value)
    {
        // Only BoolEx, Boolean and a non-zero Integer count as on. Any other type, such as a Long
        // 1, counts as off.
        if (value instanceof BoolEx)
            return ((BoolEx) value).toBool();
        if (value instanceof Boolean)
            return (Boolean) value;
        return value instanceof Integer && (Integer) value != 0;
    }

    private static int intOf(Object value)
    {
        // Any Number is truncated by intValue. A value of any other type becomes 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static FontRef fontOf(Object value)
    {
        return value instanceof FontRef ? (FontRef) value : null;
    }

    private final RtfWriterContext context;
}
