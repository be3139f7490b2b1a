/*
 * Builds the form field data in a new little-endian buffer. encodeField maps the field type to a
 * code and packs the flags into one 16-bit word. It then writes the header and the texts in a
 * fixed order through writeXstz and writeChars, and rewinds the buffer before returning it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Writes the binary form field data (the FFData structure of a w:fldData element or a DOC data
 * stream) of a legacy form field, in the layout NodeUtils.parseFormFieldData reads: the version
 * (0xFFFFFFFF), the bits (type, result, own help and status text, protection, exact size, text
 * type, calculate on exit, list box), the maximum length, the check box size in half points, the
 * name, the default text (text input) or default state or index (check box, drop-down), the text
 * format, the help and status texts, the entry and exit macros and, for a drop-down, its entries.
 * Texts are counted UTF-16 strings ended by a zero character.
 */
final class FormFieldDataEncoder
{
    private FormFieldDataEncoder()
    {
    }

    /**
     * The form field data of the form field, in a buffer positioned at its start.
     */
    static ByteBuffer2 encodeField(FormField formField) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        LittleEndianWriter writer = new LittleEndianWriter(buffer);

        int fieldType = formField.getType();
        // Type 71 maps to 1 (check box), 83 to 2 (drop-down) and any other to 0 (text input), the
        // same codes FormFieldSpan.computeValue returns.
        int type = fieldType == 71 ? 1 : fieldType == 83 ? 2 : 0;

        int result = 0;
        int defaultValue = 0;
        if (type == 1)
        {
            result = formField.getChecked() ? 1 : 0;
            defaultValue = formField.getDefault() ? 1 : 0;
        }
        else if (type == 2)
        {
            // The result field holds only 5 bits, and a negative index is written as 0. An index
            // of 33 gives 1 in the bits, while the full 33 is written as the default value.
            result = Math.max(formField.getDropDownSelectedIndex(), 0) & 0x1F;
            defaultValue = Math.max(formField.getDropDownSelectedIndex(), 0);
        }

        // The type takes bits 0-1 and the result bits 2-6, so a checked check box gives 1 | 4 = 5
        // before any flag is added.
        int bits = type | (result << 2);
        if (formField.getOwnHelp())
            bits |= 0x80;
        if (formField.getOwnStatus())
            bits |= 0x100;
        if (!formField.getEnabled())
            bits |= 0x200;
        if (type == 1 && formField.isCheckBoxExactSize())
            bits |= 0x400;
        if (type == 0)
            bits |= (formField.getTextInputType() & 0x7) << 11;
        if (formField.getCalculateOnExit())
            bits |= 0x4000;
        if (type == 2)
            bits |= 0x8000;

        writer.writeInt(0xFFFFFFFF);
        writer.writeShort(bits);
        // These words are zero for the types they do not apply to. A check box size of 10.5 points
        // is rounded to 21 half points.
        writer.writeShort(type == 0 ? formField.getMaxLength() : 0);
        writer.writeShort(type == 1 ? (int) Math.round(formField.getCheckBoxSize() * 2) : 0);
        writeXstz(writer, formField.getName());
        if (type == 0)
            writeXstz(writer, formField.getTextInputDefault());
        else
            writer.writeShort(defaultValue);
        writeXstz(writer, type == 0 ? formField.getTextInputFormat() : "");
        writeXstz(writer, formField.getHelpText());
        writeXstz(writer, formField.getStatusText());
        writeXstz(writer, formField.getEntryMacro());
        writeXstz(writer, formField.getExitMacro());

        if (type == 2)
        {
            DropDownItemCollection items = formField.getDropDownItems();
            // The entry list starts with 0xFFFF, the entry count and a zero word. Each entry is
            // then a length followed by its characters, with no ending zero, unlike writeXstz.
            writer.writeShort(0xFFFF);
            writer.writeShort(items.getCount());
            writer.writeShort(0);
            for (int i = 0; i < items.getCount(); i++)
            {
                // A null entry is written as an empty one, which is a single zero length.
                String item = items.get(i) == null ? "" : items.get(i);
                writer.writeShort(item.length());
                writeChars(writer, item);
            }
        }

        buffer.setPosition(0);
        return buffer;
    }

    private static void writeXstz(LittleEndianWriter writer, String text) throws Exception
    {
        String value = text == null ? "" : text;
        // The length counts UTF-16 chars, not bytes, and leaves out the ending zero. A null or
        // empty text is written as just two zero 16-bit words.
        writer.writeShort(value.length());
        writeChars(writer, value);
        writer.writeShort(0);
    }

    private static void writeChars(LittleEndianWriter writer, String text) throws Exception
    {
        for (int i = 0; i < text.length(); i++)
            writer.writeShort(text.charAt(i));
    }
}
