package tika.words;

import tika.words.internal.KeywordTable;

/** Represents the LINK field. */
public class FieldLink extends Field implements SwitchedField
{
    /** Specifies the program identifier (or ProgID) of the application that created the source object */
    public String getProgId() throws Exception { return getFieldCodeInfo().lookupName(0); }
    /** Specifies the program identifier (or ProgID) of the application that created the source object */    
    public void setProgId(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }

    /** Specifies the path to the source file, whith filter specified if necessary. */
    public String getSourceFullName() throws Exception { return getFieldCodeInfo().lookupName(1); }    
    /** Specifies the path to the source file, whith filter specified if necessary. */
    public void setSourceFullName(String value) throws Exception { getFieldCodeInfo().setArgument(1, value); }    

    /**
     * Specifies a specific portion of the source document to link to. The
     * information to specify this entry varies with the type of source document. */
    public String getSourceItem() throws Exception { return getFieldCodeInfo().lookupName(2); }
    /** Specifies a specific portion of the source document to link to.
     * The information to specify this entry varies with the type of source document. */    
    public void setSourceItem(String value) throws Exception { getFieldCodeInfo().setArgument(2, value); }

    /** Specifies that the field is to be updated when the source file is saved. */
    public boolean getAutoUpdate() throws Exception { return getFieldCodeInfo().isKnown("\\a"); }
    /** Specifies that the field is to be updated when the source file is saved. */    
    public void setAutoUpdate(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\a", value); }

    /** Specifies that the source object is to be inserted as a bitmap. */
    public boolean getInsertAsBitmap() throws Exception { return getFieldCodeInfo().isKnown("\\b"); }
    /** Specifies that the source object is to be inserted as a bitmap. */    
    public void setInsertAsBitmap(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\b", value); }

    /** Doesn't create a linked copy of the source object. */
    public boolean isLinked() throws Exception { return getFieldCodeInfo().isKnown("\\d"); }
    /** Doesn't create a linked copy of the source object. */    
    public void isLinked(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\d", value); }    

    /** Specifies the format in which to update the field. */
    public String getFormatUpdateType() throws Exception { return getFieldCodeInfo().getSwitchValue("\\f", false); }
    /** Specifies the format in which to update the field. */    
    public void setFormatUpdateType(String value) throws Exception { getFieldCodeInfo().setIntSwitchValue("\\f", value); }    

    /** Specifies that the field is to be inserted as HTML. */
    public boolean getInsertAsHtml() throws Exception { return getFieldCodeInfo().isKnown("\\h"); }
    /** Specifies that the field is to be inserted as HTML. */    
    public void setInsertAsHtml(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\h", value); }    

    /** Specifies that only a picture should be inserted when linking to a graphic file.  */
    public boolean getInsertAsPicture() throws Exception { return getFieldCodeInfo().isKnown("\\p"); }
    /** Specifies that only a picture should be inserted when linking to a graphic file.  */
    public void setInsertAsPicture(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\p", value); }    

    /** Specifies that the field is to be inserted as rich-text formatted (RTF).  */
    public boolean getInsertAsRtf() throws Exception { return getFieldCodeInfo().isKnown("\\r");  }
    /** Specifies that the field is to be inserted as rich-text formatted (RTF).  */
    public void setInsertAsRtf(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\r", value); }    

    /** Specifies that the field is to be inserted as text, without any formatting.  */
    public boolean getInsertAsText() throws Exception { return getFieldCodeInfo().isKnown("\\t"); }
    /** Specifies that the field is to be inserted as text, without any formatting.  */
    public void setInsertAsText(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\t", value); }

    /** Specifies that the field is to be inserted as Unicode text.  */
    public boolean getInsertAsUnicode() throws Exception { return getFieldCodeInfo().isKnown("\\u"); }
    /** Specifies that the field is to be inserted as Unicode text.  */    
    public void setInsertAsUnicode(boolean value) throws Exception { getFieldCodeInfo().setSwitch("\\u", value); }    

    /**
     * The type is decided by position in SWITCHES, not by the switch text. Reordering the table or
     * inserting entries before "\f" silently changes the answers.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName)
    {
        // An unknown switch gives index outside 0..8 and falls to 0.
        switch (SWITCHES.indexOf(switchName))
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return 1;
            // Index 8 is "\f", the only switch here that carries a value, read with getSwitchValue
            // and written with setIntSwitchValue.
            case 8:
                return 2;
            default:
                return 0;
        }
    }
    /**
     * "\f" is kept last so the flag switches occupy a contiguous index range 0..7. A new flag
     * switch must go before it, with the case numbers shifted to match.
     */
    private static final KeywordTable SWITCHES =
                new KeywordTable("\\a", "\\b", "\\d", "\\h", "\\p",
                                 "\\r", "\\t", "\\u", "\\f");
}
