/*
 * Builds the SYMBOL field result as a new one-run paragraph holding a single character decoded
 * from the field's code argument. buildRange copies formatting from the first inline node in that
 * argument, gets the character from buildCharacterText, then applies the \f font name and \s size
 * switches. Codes are parsed as hex when prefixed with 0x or 0X and as decimal otherwise. Invalid
 * input renders as ###.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

/**
* Represents a SYMBOL field.     

Inserts the character of the specified character code, in either ANSI, Unicode or Shift-JIS format. Optionally 
specifies font name or size. */
public class FieldSymbol extends Field implements SwitchedField
{
    @Override
    final FieldRange buildRange() throws Exception
    {
        Inline inline = findInlineNode();

        PropertyCollection2 runAttributes = null;
        FrameProperties frameAttributes = null;

        if (inline != null)
        {
            // Run and paragraph properties are cloned, so the new nodes get the argument's
            // formatting without sharing property objects with it. With no inline node, both stay
            // null.
            runAttributes = (PropertyCollection2)inline.getRunPr().deepClone();
            if (inline.getParentParagraph() != null)
            {
                Paragraph sourceParagraph = inline.getParentParagraph();
                frameAttributes = (FrameProperties)sourceParagraph.getParaPr().cloneProperties();
            }
        }


             Run run = new Run(getStart().getDocument(), buildCharacterText(), runAttributes);
            Paragraph paragraph = new Paragraph(getStart().getDocument(), frameAttributes, new PropertyCollection2());
            paragraph.appendChild(run);


            // The font switches are applied after the run is built, so they override the cloned
            // formatting. A size of 0 or less leaves the size as it is.
            if (StringUtil.hasChars(getFontName()))
                run.getFont().setName(getFontName());

            if (getFontSizeAsNumber() > 0)
                run.getFont().setSize(getFontSizeAsNumber());

        return new FieldRange(run, run);
    }

    private String buildCharacterText() throws Exception
    {
        // Each failure returns ###: no argument, a code of 0 or less, or, outside Unicode mode, a
        // code above 255.
        if (!getCodeInfo().hasArgument(0)) return "###";

            int code;
        if ((code = parseCharacterCode()) <= 0) return "###";

            if (!isUnicode())
        {
            if (code > 255) return "###";
            byte[] b = new byte[1];
            b[0] = (byte)code;

            return new String(ansiCodec.decode(b));
        }

        // The code is cast to one UTF-16 char, so for example 0x41 and 65 both give A.
        return Character.toString((char)code);
    }

    private Inline findInlineNode()
    {
        for (Node child: getArgumentNodes(0))
        {
            Inline inline;
             if ((inline = CollectionUtil.safeCast(child, Inline.class)) != null) return inline;
        }

            return null;
    }

    /**
    * Gets or sets chracter code*/
    public String getCharacterCode() throws Exception 
    { return getCodeInfo().lookupName(0); }
    public void setCharacterCode(String value) throws Exception 
    { getCodeInfo().setArgument(0, value); }

    private int parseCharacterCode() throws Exception
    {
        // For 0x41 the two-character prefix is dropped and 41 is parsed as hex, giving 65.
        if (isHexCharacterCode()) 
            return NumberParser.parseHex(getCharacterCode().substring(2));
        else
            return NumberParser.parseInt(getCharacterCode());
    }

    @Override
    @ReservedForInternalUse @Deprecated public int getSwitchType(String switchName)
    {
        // The four flag switches map to 1, the valued switches \f and \s map to 2, and unknown
        // names give 0.
        switch (switchTable.indexOf(switchName))
        {
            case 0:
            case 1:
            case 2:
            case 3:
                return 1;
            case 4:
            case 5:
                return 2;
        }

        return 0;
    }

    private boolean isHexCharacterCode() throws Exception
    { return getCharacterCode().startsWith("0x") || getCharacterCode().startsWith("0X"); }

    public String getFontName() throws Exception
    { return getCodeInfo().getSwitchValue("\\f", false); }
    public void setFontName(String value) throws Exception
    { getCodeInfo().setSwitchValue("\\f", value); }

    public String getFontSize() throws Exception
    { return getCodeInfo().getSwitchValue("\\s", false); }
    public void setFontSize(String value) throws Exception
    { getCodeInfo().setDoubleSwitchValue("\\s", value); } 

    private double getFontSizeAsNumber() throws Exception
    { return getCodeInfo().getSwitchAsDouble("\\s"); }

    public boolean isAnsi() throws Exception
    { return getCodeInfo().isKnown("\\a"); }
    public void isAnsi(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\a", value); }

    public boolean isUnicode() throws Exception
    { return getCodeInfo().isKnown("\\u"); }
    public void isUnicode(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\u", value); }

    public boolean isShiftJis() throws Exception
    { return getCodeInfo().isKnown("\\j"); }
    public void isShiftJis(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\j", value); }

    public boolean getDontAffectsLineSpacing() throws Exception
    { return getCodeInfo().isKnown("\\h"); }
    public void setDontAffectsLineSpacing(boolean value) throws Exception
    { getCodeInfo().setSwitch("\\h", value); }

    private static TextEncoding ansiCodec = TextEncoding.getEncoding(1252);
    private static final KeywordTable switchTable = new KeywordTable(
        "\\a", "\\h", "\\j", "\\u", "\\f", "\\s");
}
