package com.drarorel.tika.asp.words;

/**
 * Provides access to a CITATION field.
 */
public class FieldCitation extends Field implements SwitchedField {
    /**
     * Gets the source tag.
     */
    public String getSourceTag() throws Exception {
        // The source tag is positional argument 0, not a switch.
        return getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the source tag.
     */
    public void setSourceTag(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }

    /**
     * Language identifier specified in \l switch.
     */
    public String getFormatLanguageId() throws Exception {
        return getFieldCodeInfo().getText("\\l", false);
    }

    /**
     * Sets \l switch value.
     */
    public void setFormatLanguageId(String value) throws Exception {
        getFieldCodeInfo().setText("\\l", value);
    }

    /**
     * Prefix specified in \f switch.
     */
    public String getPrefix() throws Exception {
        return getFieldCodeInfo().getText("\\f", false);
    }

    /**
     * Sets \f switch value.
     */
    public void setPrefix(String value) throws Exception {
        getFieldCodeInfo().setText("\\f", value);
    }

    /**
     * Suffix specified in \s switch.
     */
    public String getSuffix() throws Exception {
        return getFieldCodeInfo().getText("\\s", false);
    }

    /**
     * Sets \s switch value.
     */
    public void setSuffix(String value) throws Exception {
        getFieldCodeInfo().setText("\\s", value);
    }

    /**
     * Value for \n switch.
     */
    public boolean getSuppressAuthor() throws Exception {
        // The boolean properties read only whether the switch is present. The text properties read
        // the switch's text.
        return getFieldCodeInfo().isKnown("\\n");
    }

    /**
     * Sets \n switch.
     */
    public void setSuppressAuthor(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\n", value);
    }

    /**
     * Value for \t switch.
     */
    public boolean getSuppressTitle() throws Exception {
        return getFieldCodeInfo().isKnown("\\t");
    }

    /**
     * Sets \t switch.
     */
    public void setSuppressTitle(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\t", value);
    }

    /**
     * Value for \y switch.
     */
    public boolean getSuppressYear() throws Exception {
        return getFieldCodeInfo().isKnown("\\y");
    }

    /**
     * Sets \y switch.
     */
    public void setSuppressYear(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\y", value);
    }

    /**
     * Page number specified in \p switch.
     */
    public String getPageNumber() throws Exception {
        return getFieldCodeInfo().getText("\\p", false);
    }

    /**
     * Sets \p switch value.
     */
    public void setPageNumber(String value) throws Exception {
        getFieldCodeInfo().setText("\\p", value);
    }

    /**
     * Volume number specified in \v switch.
     */
    public String getVolumeNumber() throws Exception {
        return getFieldCodeInfo().getText("\\v", false);
    }

    /**
     * Sets \v switch value.
     */
    public void setVolumeNumber(String value) throws Exception {
        getFieldCodeInfo().setText("\\v", value);
    }

    /**
     * Source tag specified in \m switch.
     */
    public String getAnotherSourceTag() throws Exception {
        return getFieldCodeInfo().getText("\\m", false);
    }

    /**
     * Sets \m switch value.
     */
    public void setAnotherSourceTag(String value) throws Exception {
        getFieldCodeInfo().setText("\\m", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // The case numbers are positions in switchNames. Positions 0 to 2 (\n, \t, \y) are the
        // flag switches and return 1. Positions 3 to 8 are the text switches and return 2. For
        // example, "\\p" is at position 6, so it returns 2. Any name that indexOf does not place
        // at 0 to 8 returns 0.
        switch (switchNames.indexOf(switchName)) {
            case 0:
            case 1:
            case 2:
                return 1;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * The order of this table defines the case numbers in getSwitchType. Reordering it or
     * inserting into it changes which switches return 1 or 2.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\\n",
            "\\t",
            "\\y",
            "\\l",
            "\\f",
            "\\s",
            "\\p",
            "\\v",
            "\\m");
}
