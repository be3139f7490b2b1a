package com.drarorel.tika.asp.words;

/**
 * Provides access to a DATABASE field.
 */
public class FieldDatabase extends Field implements SwitchedField {
    /**
     * Gets the table formatting attributes specified in \b switch.
     */
    public String getFormatAttributes() throws Exception {
        // The getters for \b, \f, \l and \t return the raw switch text, while their setters go
        // through setIntegerSwitch.
        return getFieldCodeInfo().getText("\\b", false);
    }

    /**
     * Sets the table formatting attributes specified in \b switch.
     */
    public void setFormatAttributes(String value) throws Exception {
        getFieldCodeInfo().setIntegerSwitch("\\b", value);
    }

    /**
     * Gets the connection string.
     */
    public String getConnection() throws Exception {
        return getFieldCodeInfo().getText("\\c", false);
    }

    /**
     * Sets the connection string.
     */
    public void setConnection(String value) throws Exception {
        getFieldCodeInfo().setText("\\c", value);
    }

    /**
     * Gets the data file name.
     */
    public String getFileName() throws Exception {
        return getFieldCodeInfo().getText("\\d", false);
    }

    /**
     * Sets the data file name.
     */
    public void setFileName(String value) throws Exception {
        getFieldCodeInfo().setText("\\d", value);
    }

    /**
     * Gets the number of the first record.
     */
    public String getFirstRecord() throws Exception {
        return getFieldCodeInfo().getText("\\f", false);
    }

    /**
     * Sets the number of the first record.
     */
    public void setFirstRecord(String value) throws Exception {
        getFieldCodeInfo().setIntegerSwitch("\\f", value);
    }

    /**
     * Gets a value specifying whether to insert column titles as headings.
     */
    public boolean getInsertHeadings() throws Exception {
        // The boolean properties read only whether the switch is present.
        return getFieldCodeInfo().isKnown("\\h");
    }

    /**
     * Sets a value specifying whether to insert column titles as headings.
     */
    public void setInsertHeadings(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\h", value);
    }

    /**
     * Gets the table format specified in \l switch.
     */
    public String getTableFormat() throws Exception {
        return getFieldCodeInfo().getText("\\l", false);
    }

    /**
     * Sets the table format specified in \l switch.
     */
    public void setTableFormat(String value) throws Exception {
        getFieldCodeInfo().setIntegerSwitch("\\l", value);
    }

    /**
     * Gets a value specifying whether the contents are inserted only once on mail merge.
     */
    public boolean getInsertOnceOnMailMerge() throws Exception {
        return getFieldCodeInfo().isKnown("\\o");
    }

    /**
     * Sets a value specifying whether the contents are inserted only once on mail merge.
     */
    public void setInsertOnceOnMailMerge(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\o", value);
    }

    /**
     * Gets the query.
     */
    public String getQuery() throws Exception {
        return getFieldCodeInfo().getText("\\s", false);
    }

    /**
     * Sets the query.
     */
    public void setQuery(String value) throws Exception {
        getFieldCodeInfo().setText("\\s", value);
    }

    /**
     * Gets the number of the last record.
     */
    public String getLastRecord() throws Exception {
        return getFieldCodeInfo().getText("\\t", false);
    }

    /**
     * Sets the number of the last record.
     */
    public void setLastRecord(String value) throws Exception {
        getFieldCodeInfo().setIntegerSwitch("\\t", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // The case numbers are positions in switchNames. Positions 0 and 1 (\h, \o) are the flag
        // switches and return 1. Positions 2 to 8 are the text switches and return 2. For example,
        // "\\s" is at position 7, so it returns 2. Any name that indexOf does not place at 0 to 8
        // returns 0.
        switch (switchNames.indexOf(switchName)) {
            case 0:
            case 1:
                return 1;

            case 2:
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
     * The order of this table defines the case numbers in getSwitchType. Moving \h or \o out of
     * the first two places changes their switch type.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\\h",
            "\\o",
            "\\b",
            "\\c",
            "\\d",
            "\\f",
            "\\l",
            "\\s",
            "\\t");
}
