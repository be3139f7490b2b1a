/*
 * Walks a shape's attribute collection once and sorts each key and value into one of two property
 * tables, chosen by the value's Java type. Boolean attributes are collected in a local map of flag
 * words, which is written into the simple table after the loop. The DrawingContext is used only to
 * warn about values that have no property form here.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Writes a shape's attributes back as OfficeArt properties, the reverse of what
 * ShapePropertyApplier reads: the attribute key is the property id. Integers are written as they
 * are, colours packed as ShapePropertyApplier unpacks them, boolean attributes packed into the
 * flag word of their 64-id group (see ShapeAttrFlags) and strings as complex string properties.
 * Keys from 4096 up are the engine's own (image bytes, z-order and the like) and are not
 * properties; they are not written here.
 */
final class ShapeOptionsWriter
{
    ShapeOptionsWriter(DrawingContext context)
    {
        this.context = context;
    }

    /**
     * Fills {@code options} with the simple (fixed-size) properties of {@code shape} and
     * {@code complexOptions} with those that carry data of their own (strings). OfficeArtShapeConverter
     * adds each table as an options record only when it received a property. Both tables are read
     * back through the same applier. {@code isBackground} is the shape record's background mark;
     * a background shape's options are written the same way.
     */
    final void writeOptions(ShapeBase shape, PropertyTable options, PropertyTable complexOptions, boolean isBackground)
    {
        PropertySource attrs = shape.getShapeAttrs();
        // The flag words built so far, by word id (the last id of the group).
        IntKeyMap<Integer> flagWords = new IntKeyMap<Integer>();

        for (int i = 0; i < attrs.getCount(); i++)
        {
            int key = attrs.keyAt(i);
            Object value = attrs.valueAt(i);
            // Keys of zero or below, engine keys and null values are skipped without a warning.
            if (key <= 0 || key >= 4096 || value == null)
                continue;

            if (value instanceof Boolean)
            {
                // The state bit in the low half, the presence bit (same mask) in the high half.
                int wordId = key | 0x3F;
                int mask = ShapeAttrFlags.getFlagMask(key);
                // Setting the low six bits gives the group's last id, so keys 0x1C0 to 0x1FF all
                // share the word 0x1FF. The word built so far for that group is fetched if one
                // exists.
                Integer word = flagWords.get(wordId);
                // The presence bit is added even for false. For mask 0x2, false gives 0x20000 and
                // true gives 0x20002, each ORed into the group's existing word.
                int bits = (word == null ? 0 : word.intValue()) | (mask << 16);
                if (((Boolean)value).booleanValue())
                    bits |= mask;
                flagWords.put(wordId, bits);
            }
            else if (value instanceof Integer)
            {
                options.addSimpleProperty(key, ((Integer)value).intValue());
            }
            else if (value instanceof Color2)
            {
                // A colour is stored in the simple table as the single int returned by
                // ColorPalette.packArgb.
                options.addSimpleProperty(key, ColorPalette.packArgb((Color2)value));
            }
            else if (value instanceof String)
            {
                complexOptions.addStringProperty(key, (String)value);
            }
            else
            {
                // Arrays, geometry tables and blobs have record forms of their own.
                context.warn(MessageFormatter.format("OfficeArt property 0x{0:x4} of this kind is not written, ignored.", key));
            }
        }

        // Flag words are added only after the loop, in the order IntKeyMap returns them. Each
        // group therefore appears once, however many booleans it had.
        for (int i = 0; i < flagWords.getCount(); i++)
            options.addSimpleProperty(flagWords.getKeyAt(i), flagWords.getValueAt(i).intValue());
    }

    private final DrawingContext context;
}
