package com.drarorel.tika.asp.words;

/**
 * Provides access to a DDE field.
 */
public class FieldDde extends Field implements SwitchedField {
    /**
     * Gets the name of the program supporting the DDE information.
     */
    public String getProgId() throws Exception {
        // The program, source document and item are positional arguments 0, 1 and 2, not switches.
        return getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the name of the program supporting the DDE information.
     */
    public void setProgId(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }

    /**
     * Gets the source document from which to link the information.
     */
    public String getSourceFullName() throws Exception {
        return getFieldCodeInfo().resolveName(1);
    }

    /**
     * Sets the source document from which to link the information.
     */
    public void setSourceFullName(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(1, value);
    }

    /**
     * Gets data or selection to link to.
     */
    public String getSourceItem() throws Exception {
        return getFieldCodeInfo().resolveName(2);
    }

    /**
     * Sets data or selection to link to.
     */
    public void setSourceItem(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(2, value);
    }

    /**
     * Gets a value indicating whether to update the DDE field automatically.
     */
    public boolean getAutoUpdate() throws Exception {
        // Every boolean property of this field reads only whether its switch is present. Setting
        // one goes through setSwitchValue with the same switch name.
        return getFieldCodeInfo().isKnown("\\a");
    }

    /**
     * Sets a value indicating whether to update the DDE field automatically.
     */
    public void setAutoUpdate(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\a", value);
    }

    /**
     * Gets a value indicating whether to insert DDE information as a bitmap.
     */
    public boolean getInsertAsBitmap() throws Exception {
        return getFieldCodeInfo().isKnown("\\b");
    }

    /**
     * Sets a value indicating whether to insert DDE information as a bitmap.
     */
    public void setInsertAsBitmap(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\b", value);
    }

    /**
     * Gets a value from the existence of the \d switch.
     */
    public boolean isLinked() throws Exception {
        // The getter and setter share the name isLinked and are told apart by the boolean
        // parameter.
        return getFieldCodeInfo().isKnown("\\d");
    }

    /**
     * Sets or removes the \d switch.
     */
    public void isLinked(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\d", value);
    }

    /**
     * Gets a value indicating whether to insert DDE information as HTML.
     * <p/>
     * The value is calculated from the existence of the \h switch.
     */
    public boolean getInsertAsHtml() throws Exception {
        return getFieldCodeInfo().isKnown("\\h");
    }

    /**
     * Sets a value indicating whether to insert DDE information as HTML.
     */
    public void setInsertAsHtml(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\h", value);
    }

    /**
     * Gets a value indicating whether to insert DDE information as a picture.
     */
    public boolean getInsertAsPicture() throws Exception {
        return getFieldCodeInfo().isKnown("\\p");
    }

    /**
     * Sets a value indicating whether to insert DDE information as a picture.
     */
    public void setInsertAsPicture(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\p", value);
    }

    /**
     * Gets a value indicating whether to insert DDE information in rich text format (RTF).
     */
    public boolean getInsertAsRtf() throws Exception {
        return getFieldCodeInfo().isKnown("\\r");
    }

    /**
     * Sets a value indicating whether to insert DDE information in rich text format (RTF).
     */
    public void setInsertAsRtf(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\r", value);
    }

    /**
     * Gets a value indicating whether to insert DDE information as plain text.
     */
    public boolean getInsertAsText() throws Exception {
        return getFieldCodeInfo().isKnown("\\t");
    }

    /**
     * Sets a value indicating whether to insert DDE information as plain text.
     */
    public void setInsertAsText(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\t", value);
    }

    /**
     * Gets a value indicating whether to insert the DDE information in Unicode text.
     */
    public boolean getInsertAsUnicode() throws Exception {
        return getFieldCodeInfo().isKnown("\\u");
    }

    /**
     * Sets a value indicating whether to insert the DDE information in Unicode text.
     */
    public void setInsertAsUnicode(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\u", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        switch (switchNames.indexOf(switchName)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Only membership in this table affects getSwitchType, since every position maps to 1. Adding
     * a switch here makes it return 1.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\\a",
            "\\b",
            "\\d",
            "\\h",
            "\\p",
            "\\r",
            "\\t",
            "\\u");
}
