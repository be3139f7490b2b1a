package com.drarorel.tika.asp.words;

import java.util.HashMap;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Writes RTF to an RtfOutputWriter, keeping track of the current line length and of whether a
 * space must separate the last control word from what follows.
 */
final class RtfTokenWriter {
    /**
     * While the top entry is TRUE, writeRaw does not wrap long lines, so a control word and its
     * parameter stay on one line. Every push below is matched by a pop.
     */
    private ObjectStack<Boolean> stateStack = new ObjectStack<Boolean>();

    // all control symbols that have a special representation in RTF
    private static HashMap<Character, ControlSymbol> specialChars;

    /**
     * The current target, which setOutput can replace.
     */
    private RtfOutputWriter output;

    /**
     * Indexed by a 4-bit value, so hex output is always lowercase.
     */
    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', 
'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Used by writeNonLatinChar to turn a character into bytes and by writeChar to test
     * isSingleByte.
     */
    private Encodings encoding;

    /**
     * When false, newLine and doubleNewLine write nothing, but forced breaks from wrapping still
     * happen.
     */
    private boolean lineBreaks;

    /**
     * Characters written since the last forced line break. It is reset by writeLineBreak(true) and
     * setOutput.
     */
    private long lineLength;

    /**
     * Set after a control word so that following text or digits get a separating space. Group
     * braces and semicolons end a control word themselves, so they clear it.
     */
    private boolean pendingSpace;

    // Creates a new RTF writer.
    // <param name="output">The output writer, which is used as a
    // target for the writer.</param>
    RtfTokenWriter(RtfOutputWriter output, boolean lineBreaks)
    {
        this.output = output;
        this.lineBreaks = lineBreaks;
        // The base FALSE entry lets top-level writes wrap, and it keeps isTopStateSet from peeking
        // an empty stack.
        stateStack.push(Boolean.FALSE);
        // Code page 1252 is used until setEncoding is called.
        encoding = Encodings.getEncoding(1252);
    }

    final void setEncoding(Encodings encoding)
    {
        this.encoding = encoding;
    }

    final void newLine() throws Exception 
    {
        // Emits nothing unless line breaks were enabled in the constructor.
        writeLineBreak(lineBreaks);
    }

    final void doubleNewLine() throws Exception 
    {
        // With line breaks enabled this writes two CRLF pairs, leaving an empty line.
        newLine();
        newLine();
    }
    
    final void writeSpace() throws Exception
    {
        // Goes through writeRawChar, so writing the space never wraps the line.
        writeRawChar(' ');
        // A literal space already ends the control word, so no further space is pending.
        pendingSpace = false;
    }

    final void writeSemicolon() throws Exception 
    {
        writeRawChar(';');
        // The check comes after the semicolon, so a long line breaks at the end of an entry.
        wrapLongLine();
        pendingSpace = false;
    }

    final void checkLineLength(int n) throws Exception 
    {
        // The argument is ignored. The break happens once one more character would reach 256, for
        // example at lineLength 255.
        if (lineLength + 1 >= 256)
        {
            writeLineBreak(true);
        }
    }

    private void wrapLongLine() throws Exception 
    {
        // Checked before the next write rather than during it, so a line can run past 256 by the
        // length of the last write.
        if(lineLength >= 256)
        {
            writeLineBreak(true);
        }
    }

    final void openGroup() throws Exception
    {
        // Wrapping before the brace makes an overlong line break ahead of the new group rather
        // than inside it.
        wrapLongLine();
        // Unlike writeRaw, this brace is never suppressed by the state stack.
        writeRawChar('{');
        pendingSpace = false;
    }

    final void closeGroup() throws Exception
    {
        // There is no wrap check here, so a closing brace always stays on the line of the content
        // it closes.
        writeRawChar('}');
        pendingSpace = false;
    }

    final void writeControlWord(String s) throws Exception
    {
        // An input that isNotEmpty rejects writes nothing and leaves pendingSpace unchanged.
        if(!StringUtil2.isNotEmpty(s))
        {
            return;
        }
        // The pending space is not flushed here. The leading backslash of the word already ends
        // the previous control word, so "\b\i" needs no space.
        writeRaw(s);
        pendingSpace = true;
    }

    final void writeControlWordValue(String word, int value) throws Exception
    {
        // The word and its number are written under a TRUE state so no break can fall between
        // them, for example "\fs" and "24".
        stateStack.push(Boolean.TRUE);
        writeRaw(word);
        // write(int) does not flush the pending space, so the digits follow the word directly.
        write(value);
        stateStack.pop();
        // Text that follows gets a space, giving "\fs24 Text" rather than "\fs24Text".
        pendingSpace = true;
    }

    final void writeIntIfChanged(String word, int value, int defVal) throws Exception
    {
        writeIntIfChangedSkipZero(word, value, defVal, false);
    }

    final void writeIntIfChangedSkipZero(String word, int value, int defVal, boolean skipZero) throws Exception
    {
        // A value equal to the default writes nothing. With skipZero set, 0 is also omitted.
        if(value == defVal)
        {
            return;
        }

        // With a default of 5, the value 0 writes "word0" when skipZero is false and nothing when
        // it is true.
        if (skipZero && value == 0)
        {
            return;
        }

        writeControlWordValue(word, value);
    }

    final void writeKeyValue(String key, String value) throws Exception 
    {
        stateStack.push(Boolean.TRUE);
        // The value follows the key with no space, so a key and "1" give "key1".
        writeRaw(key);
        writeRaw(value);
        stateStack.pop();
        pendingSpace = true;
    }

    final void writeWidth(String valueWord, String unitWord, PreferredWidth preferredWidth) throws Exception 
    {
        // Auto widths write no value word, but the unit word is always written.
        if(preferredWidth.isAuto() == false)
        {
            writeControlWordValue(valueWord, preferredWidth.getRawValue());
        }
        int unit;
        // The unit word is written with the numeric width type. An auto width therefore still
        // writes the unit word and its number.
        writeControlWordValue(unitWord, unit = (preferredWidth.getType()));
    }

    final void writeFlag(String word, boolean flag) throws Exception 
    {
        if(flag)
        {
            writeControlWord(word);
        }
    }

    final void writeToggle(String word, boolean onOff) throws Exception 
    {
        stateStack.push(Boolean.TRUE);
        writeRaw(word);
        // On is written bare, as in "\b". Off gets a trailing 0, as in "\b0".
        if(onOff == false)
        {
            writeRawChar('0');
        }
        stateStack.pop();
        pendingSpace = true;
    }

    final void writeBoolean(String word, boolean onOff) throws Exception 
    {
        // A word and false give "word0". Unlike writeToggle, true is written as "word1" rather
        // than bare.
        writeKeyValue(word, onOff ? "1" : "0");
    }


    final void writeGroupedControlWord(String word) throws Exception 
    {
        // The group is left open, and the caller closes it with closeGroupFromEnd.
        openGroup();
        writeControlWord(word);
    }

    final void writeIgnorableDestination(String word) throws Exception 
    {
        openGroup();
        // The "\*" prefix marks the destination as ignorable for readers that do not know it. The
        // group is left open.
        writeControlWord(MessageFormatter.format("\\*{0}", word));
    }

    final void closeGroupFromEnd() throws Exception 
    {
        // Closes only the most recent group. The caller must call this once for each group it
        // opened.
        closeGroup();
    }

    final void writeDestinationText(String word, String s, int encoding) throws Exception 
    {
        if(!StringUtil2.isNotEmpty(s))
        {
            return;
        }
        // The TRUE entry stops writeRaw from wrapping anywhere between the opening and the closing
        // brace of this destination.
        stateStack.push(Boolean.TRUE);
        writeGroupedControlWord(word);
        // The encoding flags are passed through to writeEscapedText unchanged.
        writeEscapedText(s, encoding);
        closeGroupFromEnd();
        stateStack.pop();
    }

    final void writeTextGroup(String word, String s) throws Exception 
    {
        writeDestinationText(word, s, 0);
    }

    final void writeUnicodeText(String word, String s) throws Exception 
    {
        if(!StringUtil2.isNotEmpty(s))
        {
            return;
        }

        boolean containsUniCode = false;
        // The scan stops at the first character above 0x100. A string made only of characters up
        // to 0x100 takes the single-destination path.
        for (int i = 0; i < s.length(); i++)
        {
            char ch;
            // Only characters above 0x100 switch to the two-form output below.
            if ((ch = s.charAt(i)) > 0x100)
            {
                containsUniCode = true;
                break;
            }
        }

        if (containsUniCode)
        {
            stateStack.push(Boolean.TRUE);
            writeGroupedControlWord("\\upr");
            // Flag 2 makes characters above 0x100 come out as \'hh bytes of the current encoding.
            writeDestinationText(word, s, 2);
            writeIgnorableDestination("\\ud");
            writeDestinationText(word, s, 0);
            closeGroupFromEnd();
            closeGroupFromEnd();
            stateStack.pop();
        }
        else
        {
            writeDestinationText(word, s, 0);
        }
    }

    final void writeGroupedValue(String word, int i) throws Exception 
    {
        stateStack.push(Boolean.TRUE);
        writeGroupedControlWord(word);
        // The space is written at once, clearing the pending space set by the word, because
        // write(int) writes its digits without flushing it.
        writeSpace();
        // A word and the value 7 give "{word 7}".
        write(i);
        closeGroupFromEnd();
        stateStack.pop();
    }

    final void writeNamedEntry(String word, String name) throws Exception 
    {
        if(!StringUtil2.isNotEmpty(name))
        {
            return;
        }
        stateStack.push(Boolean.TRUE);
        writeGroupedControlWord(word);
        writeEscapedText(name, 0);
        // The semicolon terminates the entry before its group closes.
        writeSemicolon();
        // Closes the entry's group after the semicolon, giving "{word name;}".
        closeGroupFromEnd();
        stateStack.pop();
    }

    final void write(int i) throws Exception 
    {
        // Digits go out as raw characters without flushing a pending space, so callers place this
        // straight after the control word.
        if (i == 0)
        {
            // Zero is handled here because writeDigits writes nothing for 0.
            writeRawChar('0');
        }
        else if (i == Integer.MIN_VALUE)
        {
            // just special-case this one to avoid hassles
            writeRaw("-2147483648");
        }
        else
        {
            if (i < 0)
            {
                // For -42 this writes '-' and then "42" through writeDigits.
                writeRawChar('-');
                // This negation is safe here because MIN_VALUE, whose negation overflows back to
                // itself, was handled above.
                i = -i;
            }
            writeDigits(i);
        }
    }

    /**
     * Recursion emits the most significant digit first: 305 gives '3', '0', '5'. Zero writes
     * nothing, so write(int) handles 0 itself.
     */
    private void writeDigits(int i) throws Exception 
    {
        if(i != 0)
        {
            // Recursion depth equals the digit count, at most 10 for an int.
            writeDigits(i / 10);
            writeRawChar((char)('0' + i % 10));
        }
    }

    final void write(String s) throws Exception 
    {
        // Unlike write(int), this flushes a pending space first, so "\fs24" followed by write("x")
        // gives "\fs24 x".
        flushPendingSpace();
        writeRaw(s);
    }

    final void writeText(String s) throws Exception 
    {
        writeEscapedText(s, 0);
    }

    final void writeEscapedText(String s, int encoding) throws Exception 
    {
        flushPendingSpace();
        // The encoding bits are: 1 writes special characters as hex escapes, 2 writes characters
        // above 0x100 as code-page bytes, and 4 escapes colons.
        boolean escapeColons = (4 & encoding) == 4;
        boolean unicode = (2 & encoding) == 2;
        // Colon escaping happens first, so the loop sees the marker character instead of "\:".
        if (escapeColons)
        {
            s = IndexEntryDestination.escapeColons(s);
            String replaceColon = "\\:";
            // private-use character that marks an escaped colon
            char cEscapedColon = '\ue001';
            // Each "\:" becomes U+E001 so that the loop below writes it back as "\:" instead of
            // escaping its backslash as "\\".
            s = s.replace(replaceColon, Character.toString(cEscapedColon));
        }
        char ch;
        // The TRUE entry keeps writeRaw from wrapping in the middle of the text. Single characters
        // never wrap anyway.
        stateStack.push(Boolean.TRUE);
        for (int i = 0; i < s.length(); i++)
        {
            ch = s.charAt(i);
            ControlSymbol symb = null;
            // Letters and digits never have a special representation, so they skip the lookup.
            if (!Character.isLetterOrDigit(ch))
            {
                symb = RtfTokenWriter.lookupSpecialChar(ch);
            }

            // The marker test comes before the symbol lookup, so an escaped colon always comes out
            // as "\:".
            if (escapeColons && ch == '\ue001')
            {
                writeChar('\\');
                writeChar(':');
            }
            else if (symb != null)
            {
                // A character in the special table is written as its symbol even when flag 2 is
                // set.
                writeSpecialChar(symb, encoding);
            }
            else if (unicode)
            {
                // With flag 2, only characters above 0x100 become bytes, and everything else still
                // goes through writeChar.
                writeNonLatinChar(ch);
            }
            else
            {
                writeChar(ch);
            }
        }
        stateStack.pop();
    }

    private void writeSpecialChar(ControlSymbol s, int encoding) throws Exception 
    {
        // Flag 1 writes the character code as a \'hh escape instead of the control word.
        boolean forceControlSymbols = (1 & encoding) == 1;
        if (forceControlSymbols)
        {
            // use a symbol if requested
            writeHexEscapedChar(s.getSymbol());
        }
        else
        {
            // use a control word otherwise.
            write(s.getValue());
            // A tab gives "\tab " with a space, while '{' gives "\{" with no space. The write call
            // before this also flushes any pending space.
            if (s.isFlag())
            {
                // flags need to be followed by a white space.
                writeSpace();
            }
        }
    }

    private void writeNonLatinChar(char c) throws Exception 
    {
        // The character is encoded in the current encoding and each resulting byte is written as
        // \'hh.
        if (c > 0x100)
        {
            // The current encoding may produce several bytes for one character, and each one gets
            // its own \'hh escape.
            byte[] bytes = (encoding).getBytes(Character.toString(c));
            flushPendingSpace();
            for (int i = 0; i < bytes.length; i++)
            {
                writeRaw("\\'");
                writeHexByte(bytes[i]);
            }
        }
        else
        {
            // Characters up to 0x100 take the normal writeChar path.
            writeChar(c);
        }
    }

    private void writeChar(char c) throws Exception 
    {
        flushPendingSpace();
        // A control character such as 0x01 that is not in the special table is written as "\'01".
        if (c < 32)
        {
            // the character is a control character. output it accordingly
            writeHexEscapedChar(c);
        }
        else if (c < 128)
        {
            // 7-bit ascii characters can be written directly.
            writeRawChar(c);
        }
        else if (c < 256 && (encoding).isSingleByte())
        {
            // single-byte characters that can be written using
            // an RTF hexadecimal escape.
            writeHexEscapedChar(c);
        }
        else
        {
            // unicode character representation for anything larger
            writeControlWordValue("\\u", (short)c);
            writeSpace();
        }
    }

    final void writeHexEscapedChar(char c) throws Exception 
    {
        flushPendingSpace();
        writeRaw("\\'");
        // Only the low byte of c is written.
        writeHexByte((byte)c);
    }

    final void writeRawBytes(byte[] b) throws Exception
    {
        flushPendingSpace();
        for(int i = 0; i < b.length; i++)
        {
            // Only bare hex digits are written, with no \' prefix and no wrap check.
            writeHexByte(b[i]);
        }
    }

    final void writeByteRange(byte[] b, int index, int count) throws Exception 
    {
        // Binary data always starts on a fresh line and breaks once a line reaches 256 characters.
        writeLineBreak(true);

        // The range is clipped to the array: with length 10, index 8 and count 5, the loop stops
        // at 10.
        int end = Math.min(b.length, index + count);
        byte bt;
        for (int i = index; i < end; i++)
        {
            bt = b[i];
            writeHexByte(bt);
            // Each byte adds two characters, so starting from a fresh line the break comes after
            // 128 bytes, at a lineLength of 256.
            wrapLongLine();
        }
    }

    final void writeShort(short s) throws Exception 
    {
        flushPendingSpace();
        writeHexByte((byte)s);
        // The value is written low byte first, so 0x1234 is written as "3412".
        writeHexByte((byte)(s >> 8));
    }

    final void writeInt(int i) throws Exception 
    {
        flushPendingSpace();
        // Bytes go out low first, so 0x12345678 is written as "78563412".
        writeHexByte((byte)i);
        writeHexByte((byte)(i >> 8));
        writeHexByte((byte)(i >> 16));
        // Each value is cast to byte, so >> and >>> give the same digits here.
        writeHexByte((byte)(i >>> 24));
    }

    final void writeHexByte(byte b) throws Exception 
    {
        // Masking with 0xff avoids sign extension: byte -1 is written as "ff".
        writeRawChar(hexDigits[(b & 0xff) >>> 4 & 0xf]);
        writeRawChar(hexDigits[b & 0xff & 0xf]);
    }

    private void flushPendingSpace() throws Exception 
    {
        if(pendingSpace)
        {
            writeSpace();
            pendingSpace = false;
        }
    }

    final void flush() throws Exception 
    {
        output.flush();
    }

    private void writeLineBreak(boolean force) throws Exception 
    {
        // A call with false writes nothing.
        if(force)
        {
            // lineLength is reset before the CRLF is written, and writeRaw then adds 2, so a fresh
            // line starts at 2. That is well below 256, so this writeRaw never wraps again.
            lineLength = 0;
            writeRaw("\r\n");
        }
    }

    private void writeRaw(String s) throws Exception 
    {
        // The length of s is counted before the check, so a write that reaches 256 breaks the line
        // before s is written, unless the top state is TRUE.
        lineLength += s.length();
        if(!isTopStateSet())
        {
            wrapLongLine();
        }
        // If lineLength 250 is followed by a 10-character string, the total of 260 triggers the
        // break, and the string goes on the new line.
        output.write(s);
    }

    private void writeRawChar(char c) throws Exception 
    {
        // Single characters never trigger wrapping. Only writeRaw and explicit calls do.
        output.writeChar(c);

        // The count is updated after the write, with no length check.
        ++lineLength;
    }

    static
    {
        // Runs once when the class is initialized, so every instance shares the same table.
        buildSpecialCharLookup();
    }

    private static void buildSpecialCharLookup()
    {
        // Later entries with the same character would replace earlier ones, but every character in
        // the array is distinct.
        specialChars = new HashMap<Character, ControlSymbol>();
        ControlSymbol[] controlSymbols = new ControlSymbol[] 
        {
            // Characters with a special representation.
            new ControlSymbol('\\', "\\\\", false),
            new ControlSymbol('{', "\\{", false), 
            new ControlSymbol('}', "\\}", false),
            new ControlSymbol((char)0x0B, "\\line", true),
            new ControlSymbol((char)0x0E, "\\column", true),
            new ControlSymbol((char)0x0C, "\\page", true),
            new ControlSymbol((char)9, "\\tab", true),
            new ControlSymbol((char)0x2005, "\\qmspace", true),

            // Characters that need to be specially escaped currently
            new ControlSymbol((char)0xA0, "\\~", false),
            new ControlSymbol((char)0x1f, "\\-", false),
            new ControlSymbol((char)0x1e, "\\_", false),

            // Footnote markers.
            new ControlSymbol((char)0x05, "\\chatn", true),
            new ControlSymbol((char)0x02, "\\chftn", true),
            new ControlSymbol((char)0x03, "\\chftnsep", true),
            new ControlSymbol((char)0x04, "\\chftnsepc", true),
            new ControlSymbol((char)0x00, "\\chpgn", true),
        };
        for(int i = 0; i < controlSymbols.length; i++)
        {
            ControlSymbol symbol = controlSymbols[i];
            // Entries are keyed by character, and writeEscapedText looks them up only for
            // non-letters and non-digits.
            NodeUtils.putValue(specialChars, Character.valueOf(symbol.getSymbol()), symbol);
        }
    }

    /**
     * The table is only read after static initialization, so lookups need no locking.
     */
    private static ControlSymbol lookupSpecialChar(char c)
    {
        // Callers treat null as meaning the character has no special representation.
        return NodeUtils.getValue(specialChars, Character.valueOf(c));
    }

    // <summary>The RTF stream output is not necessarily the same as the stream on which the
    // entire document is written. This makes it possible to redirect the output of
    // the writer.</summary>
    final RtfOutputWriter getOutput()
    {
        return output;
    }

    final void setOutput(RtfOutputWriter value)
    {
        // Resetting the counter makes wrapping restart from zero on the new target.
        output = value;
        // A new target starts with an empty line.
        lineLength = 0;
    }

    /**
     * The top entry decides whether writeRaw may wrap. The nested pushes in writeUnicodeText and
     * writeDestinationText are all TRUE, so once one is pushed, wrapping stays off until it is
     * popped.
     */
    private boolean isTopStateSet() {
        // Relies on the base FALSE entry pushed in the constructor remaining below any balanced
        // pushes.
        return stateStack.peek().booleanValue(); 
    }
}
