/*
 * Turns a collection of cell attributes into RTF control words through the context's token writer.
 * write walks the keys in collection order, skips null values and sends each known key to its
 * keyword form. Unknown keys produce nothing. Helpers write merges, padding pairs and shading, and
 * lookup tables give keyword names, where a null name means nothing is written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Writes cell properties as RTF keywords, the counterpart of CellPropertyHandler: merge flags,
 * fit-text/no-wrap/hide-mark flags, borders, padding, preferred width, vertical alignment, text
 * direction and shading. Table styles (isTableStyle) use the \ts variants of the border, shading
 * and vertical alignment keywords. The cell width itself (key 3010) is written by the table writer
 * as \cellx.
 */
final class CellPropertiesWriter
{
    CellPropertiesWriter(RtfWriterContext context)
    {
        this.context = context;
    }

    /** Writes the properties of one cell of a row definition. */
    final void writeCellProperties(CellProperties props) throws Exception
    {
        // Cells of a row definition never take the table style keywords, hence false.
        write(props, false);
    }

    /**
     * Writes the cell keys of props in collection order; keys that are not cell properties are
     * left to the other writers.
     */
    final void write(WordAttrCollection props, boolean isTableStyle) throws Exception
    {
        // A null collection writes nothing.
        if (props == null)
            return;

        RtfTokenWriter writer = context.getWriter();
        for (int i = 0; i < props.getCount(); i++)
        {
            int key = props.keyAt(i);
            Object value = props.valueAt(i);
            if (value == null)
                continue;

            switch (key)
            {
                case 3040:
                    // For both merge keys, value 1 writes the first-cell keyword, 2 the
                    // merged-cell keyword, and any other value nothing.
                    writeMerge(writer, (Integer) value, "\\clmgf", "\\clmrg");
                    break;
                case 3030:
                    writeMerge(writer, (Integer) value, "\\clvmgf", "\\clvmrg");
                    break;
                case 3190:
                    writer.writeFlag("\\clFitText", (Boolean) value);
                    break;
                // The reader stores \clNoWrap as wrap = false.
                case 3180:
                    // The stored value is negated, so false is written as the no-wrap flag set.
                    writer.writeFlag("\\clNoWrap", !((Boolean) value));
                    break;
                case 3220:
                    writer.writeFlag("\\clhidemark", (Boolean) value);
                    break;
                case 3110:
                case 3120:
                case 3130:
                case 3140:
                case 3150:
                case 3160:
                case 3200:
                case 3210:
                {
                    // The keyword name depends on both the key and the style mode; when no name
                    // exists the border itself is not written either.
                    String name = CellLookupTables.borderName(key, isTableStyle);
                    if (name != null)
                    {
                        writer.writeControlWord(name);
                        NodeUtils.writeBorder(context, (Border) value);
                    }
                    break;
                }
                // Padding in twips: each value keyword is followed by its unit keyword (3 twips),
                // as the reader pairs them.
                case 3090:
                    // Example: a top padding of 108 writes \clpadt with 108, then \clpadft3.
                    writePadding(writer, "\\clpadt", "\\clpadft3", (Integer) value);
                    break;
                case 3100:
                    writePadding(writer, "\\clpadr", "\\clpadfr3", (Integer) value);
                    break;
                case 3070:
                    writePadding(writer, "\\clpadl", "\\clpadfl3", (Integer) value);
                    break;
                case 3080:
                    writePadding(writer, "\\clpadb", "\\clpadfb3", (Integer) value);
                    break;
                case 3020:
                    // The preferred width and its unit keyword both go to writeWidth.
                    writer.writeWidth("\\clwWidth", "\\clftsWidth", (PreferredWidth) value);
                    break;
                case 3060:
                {
                    // An alignment value with no name in the table writes nothing.
                    String name = CellLookupTables.verticalAlignName((Integer) value, isTableStyle);
                    if (name != null)
                        writer.writeControlWord(name);
                    break;
                }
                case 3050:
                {
                    // Unlike borders and alignment, the text direction name does not depend on the
                    // style mode.
                    String name = CellLookupTables.textDirectionName((Integer) value);
                    if (name != null)
                        writer.writeControlWord(name);
                    break;
                }
                case 3170:
                    writeShading(writer, (Shading) value, isTableStyle);
                    break;
                default:
                    break;
            }
        }
    }

    private static void writeMerge(RtfTokenWriter writer, int merge, String first, String previous) throws Exception
    {
        // Only the values 1 and 2 write a keyword; others are silently skipped.
        if (merge == 1)
            writer.writeControlWord(first);
        else if (merge == 2)
            writer.writeControlWord(previous);
    }

    private static void writePadding(RtfTokenWriter writer, String valueWord, String unitWord, int value) throws Exception
    {
        writer.writeControlWordValue(valueWord, value);
        writer.writeControlWord(unitWord);
    }

    /**
     * A pattern texture is written as its background keyword, any other texture as a shading
     * percentage; then the pattern colours as colour table indexes.
     */
    private void writeShading(RtfTokenWriter writer, Shading shading, boolean isTableStyle) throws Exception
    {
        int texture = shading.getTexture();
        // A texture with its own background keyword is written only as that keyword, with no
        // percentage.
        String pattern = CellLookupTables.backgroundName(texture, isTableStyle);
        if (pattern != null)
        {
            writer.writeControlWord(pattern);
        }
        else
        {
            int percent = percentOfTexture(texture);
            // Only a positive percentage is written, so clear or unmatched textures give no
            // shading amount.
            if (percent > 0)
                writer.writeControlWordValue(isTableStyle ? "\\tscellpct" : "\\clshdng", percent);
        }

        Color2 background = shading.getBackgroundPatternColorData();
        // Each colour is written only when present and not empty, as its index in the context's
        // colour table.
        if (background != null && !background.isEmpty())
            writer.writeControlWordValue(isTableStyle ? "\\tscellcbpat" : "\\clcbpat", context.getColorIndex(background));

        Color2 foreground = shading.getForegroundPatternColorData();
        if (foreground != null && !foreground.isEmpty())
            writer.writeControlWordValue(isTableStyle ? "\\tscellcfpat" : "\\clcfpat", context.getColorIndex(foreground));
    }

    /**
     * The shading in hundredths of a percent that the reader turns back into texture (the shading
     * textures stand at steps of 2.5 percent); 0 for clear or an unknown texture.
     */
    private static int percentOfTexture(int texture)
    {
        // Clear returns 0 at once without scanning.
        if (texture == 0)
            return 0;

        // The scan tries 40 steps from 250 to 10000 and returns the first whose texture matches;
        // e.g. the texture that textureFromPercent gives for 1250 yields 1250.
        for (int hundredths = 250; hundredths <= 10000; hundredths += 250)
        {
            if (NodeUtils.textureFromPercent(hundredths) == texture)
                return hundredths;
        }
        return 0;
    }

    private final RtfWriterContext context;
}
