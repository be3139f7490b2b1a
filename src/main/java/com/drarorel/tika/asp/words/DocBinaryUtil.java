/*
 * Static helpers, never instantiated, that build two values the binary writer stores: a text box
 * id packed into an int and the code string of a CONTROL field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Values the binary (DOC) writer puts into shape records and field codes.
 */
final class DocBinaryUtil
{
    private DocBinaryUtil()
    {
    }

    /**
     * The lTxid of a text box: its 1-based number in the text box story in the high word, the
     * position in its chain of linked text boxes (0 for the first) in the low word. The shapes of
     * a chain take the following values, so their ids are consecutive.
     */
    static int toTextBoxId(int textboxNumber)
    {
        // For text box 3 this gives 0x30000 (196608), and the next box of its chain takes 196609;
        // numbers from 32768 up set the sign bit and give a negative id.
        return textboxNumber << 16;
    }

    /**
     * The code of the CONTROL field (type 87) that holds an ActiveX control: the ProgID as is,
     * followed by the \s switch of a control in the text layer, e.g. " CONTROL Forms.CheckBox.1 \s ".
     */
    static String buildControlCode(String progId)
    {
        // The doubled backslash in the literal puts one backslash before s in the code.
        return MessageFormatter.format(" CONTROL {0} \\s ", progId);
    }
}
