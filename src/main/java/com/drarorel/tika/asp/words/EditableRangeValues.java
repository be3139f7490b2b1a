/*
 * Turns the leading hex digits of an RTF range start into an editor group id: the first two bytes
 * are combined low byte first and mapped through CellIndex.toCodePage.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads the values of RTF editable range (permission) starts.
 */
final class EditableRangeValues
{
    private EditableRangeValues()
    {
    }

    /**
     * The editor group of a range start whose first two bytes, given as four hex digits with the
     * low byte first ("FAFF" is 0xFFFA), name a group; Integer.MIN_VALUE when they name a single
     * user instead. The group ids are those of the binary format, mapped as EditableRangeWriter
     * maps them (CellIndex.toCodePage).
     */
    static int parseEditorGroup(String hexDigits)
    {
        // For example, "FAFF" gives low 0xFA and high 0xFF, combined as 0xFFFA. Fewer than four
        // characters makes substring throw, and non-hex characters make parseInt throw
        // NumberFormatException.
        int low = Integer.parseInt(hexDigits.substring(0, 2), 16);
        int high = Integer.parseInt(hexDigits.substring(2, 4), 16);
        return CellIndex.toCodePage(low | (high << 8));
    }
}
