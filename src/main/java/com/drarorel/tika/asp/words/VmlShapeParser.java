/*
 * Copies each attribute of a v:shadow element into a numbered shape attribute, choosing the target
 * by the attribute's local name. Flags and opacity go through VmlAttributeHelper, the type through
 * AttributeValueParser and the colours through ColorConverter. Comma-separated values are handled
 * here: setEmuPair handles the two offsets, VmlAttributeHelper.setPairAttrs handles the origin,
 * and setMatrix handles the six matrix entries. An unknown name only raises a warning through the
 * reader, so the import goes on. The class has no state; a private constructor blocks instances.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Reads the v:shadow element of a VML shape into the shadow attributes of the shape, the inverse
 * of the v:shadow writer in NodeUtils: 574 on, 575 obscured, 512 type, 513 and 514 the colours,
 * 516 opacity, 517/518 offset and 519/520 second offset (EMU), 521 to 526 the matrix and 528/529
 * the origin.
 */
final class VmlShapeParser
{
    private VmlShapeParser()
    {
    }

    /**
     * Walks the reader's attributes until moveToNextAttribute returns false, so the reader must
     * stand on the v:shadow element when this is called.
     */
    static void parseShapeAttributes(ShapeBase shape, XmlReader reader)
    {
        while (reader.moveToNextAttribute())
        {
            String value = reader.getValue();
            // The case numbers are positions in SHADOW_ATTRIBUTES, so they must stay in step with
            // the order of names in that table; any index outside 0 to 9 lands in default.
            switch (SHADOW_ATTRIBUTES.indexOf(reader.getLocalName()))
            {
                case 0: // on
                    VmlAttributeHelper.setBooleanAttr(shape, 574, value);
                    break;
                case 1: // obscured
                    VmlAttributeHelper.setBooleanAttr(shape, 575, value);
                    break;
                case 2: // type
                    shape.setShapeAttr(512, AttributeValueParser.parseEffect(value));
                    break;
                case 3: // color
                    shape.setShapeAttr(513, ColorConverter.parseColor(value));
                    break;
                case 4: // color2
                    shape.setShapeAttr(514, ColorConverter.parseColor(value));
                    break;
                case 5: // opacity
                    VmlAttributeHelper.setStringAttr(shape, 516, value);
                    break;
                case 6: // offset
                    setEmuPair(shape, 517, 518, value);
                    break;
                case 7: // offset2
                    setEmuPair(shape, 519, 520, value);
                    break;
                case 8: // origin
                    VmlAttributeHelper.setPairAttrs(shape, 528, 529, value);
                    break;
                case 9: // matrix
                    setMatrix(shape, value);
                    break;
                default:
                    // Only a warning is emitted and the loop moves on, so one unsupported
                    // attribute does not stop the remaining ones from being read.
                    reader.emitWarning(65536, 4, MessageFormatter.format(
                            "Attribute '{0}' of v:shadow is not supported upon VML import.", reader.getLocalName()));
                    break;
            }
        }
    }

    /** Two comma-separated lengths; an empty or invalid one leaves its attribute unset. */
    private static void setEmuPair(ShapeBase shape, int xId, int yId, String value)
    {
        // The limit of -1 keeps trailing empty parts, so "5pt," gives two parts and the empty
        // second one leaves the y attribute unset. A single value such as "5pt" sets only the x
        // attribute.
        String[] parts = value.split(",", -1);
        setEmu(shape, xId, parts[0]);
        // parts[0] always exists because split returns at least one element, but the second part
        // must be checked.
        if (parts.length > 1)
            setEmu(shape, yId, parts[1]);
    }

    private static void setEmu(ShapeBase shape, int attrId, String text)
    {
        // Surrounding spaces are trimmed, so " 2pt" after a comma is read like "2pt".
        VmlLengthValue length = new VmlLengthValue(text.trim());
        // Only a value that VmlLengthValue accepts as a distance is converted; anything else
        // writes nothing, so any earlier value of the attribute stays.
        if (length.isDistance())
            shape.setShapeAttr(attrId, length.toEmu());
    }

    /**
     * Six comma-separated entries, empty ones skipped: four scale and skew entries as fixed
     * values, then the two perspective entries as 2^24-scaled fractions.
     */
    private static void setMatrix(ShapeBase shape, String value)
    {
        String[] entries = value.split(",", -1);
        // Entries past the sixth are ignored, and fewer than six set only the ones given.
        for (int i = 0; i < entries.length && i < 6; i++)
        {
            String entry = entries[i].trim();
            // An empty entry still uses up its index, so "1,,,1" sets 521 and 524 and leaves 522
            // and 523 alone.
            if (entry.length() == 0)
                continue;
            // Indices 0 to 3 map to attributes 521 to 524 as strings; indices 4 and 5 map to 525
            // and 526 as parsed fractions.
            if (i < 4)
                VmlAttributeHelper.setStringAttr(shape, 521 + i, entry);
            else
                shape.setShapeAttr(521 + i, VmlValueFormatter.parseFraction(entry));
        }
    }

    /**
     * The order of these names fixes the case numbers in parseShapeAttributes.
     */
    private static final KeywordTable SHADOW_ATTRIBUTES = new KeywordTable("on", "obscured", "type", "color",
            "color2", "opacity", "offset", "offset2", "origin", "matrix");
}
