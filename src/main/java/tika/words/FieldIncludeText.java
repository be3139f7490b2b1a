package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Specifies that the contents of the external file should be inserted and linked in the document.
 */
public class FieldIncludeText extends Field implements FieldOptions2, SwitchedField {

    @Override
    final FieldResult buildResult() throws Exception {
        // Uses the same include handler as FieldInclude.
        return IncludeTextHandler.loadInclude(this);
    }

    /**
     * {@inheritDoc}
     *
     * @throws Exception
     */
    @Override
    public String getSourceFullName() throws Exception {
        return getCodeInfo().lookupName(0);
    }

    /**
     * Sets the name of the source file.
     *
     * @throws Exception
     */
    public void setSourceFullName(String value) throws Exception {
        getCodeInfo().setArgument(0, value);
    }

    /**
     * {@inheritDoc}
     *
     * @throws Exception
     */
    @Override
    public String getBookmarkName() throws Exception {
        return getCodeInfo().lookupName(1);
    }

    /**
     * Sets the name of the bookmark.
     *
     * @throws Exception
     */
    public void setBookmarkName(String value) throws Exception {
        getCodeInfo().setArgument(1, value);
    }

    /**
     * {@inheritDoc}
     *
     * @throws Exception
     */
    @Override
    public boolean getLockFields() throws Exception {
        // True exactly when the \! switch is present. It carries no value.
        return getCodeInfo().isKnown("\\!");
    }

    /**
     * Sets or removes the \! switch.
     *
     * @throws Exception
     */
    public void setLockFields(boolean value) throws Exception {
        getCodeInfo().setSwitch("\\!", value);
    }

    /**
     * Gets the name of the converter to use to convert the file before it is inserted into the current document.
     *
     * @throws Exception
     * @returns The converter name to use.
     */
    public String getTextConverter() throws Exception {
        return getCodeInfo().getSwitchValue("\\c", false);
    }

    /**
     * Sets the name of the converter to use to convert the file before it is inserted into the current document.
     *
     * @throws Exception
     * @param value The converter name to use.
     */
    public void setTextConverter(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\c", value);
    }

    /**
     * {@inheritDoc}
     *
     * @throws Exception
     */
    @Override
    public String getNamespaceMappings() throws Exception {
        // Unlike FieldInclude, this field reads namespace mappings from its \n switch.
        return getCodeInfo().getSwitchValue("\\n", false);
    }

    /**
     * Sets the value of the \n switch.
     *
     * @throws Exception
     */
    public void setNamespaceMappings(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\n", value);
    }

    /**
     * Gets the value of the \t switch.
     *
     * @throws Exception
     */
    public String getXslTransformation() throws Exception {
        return getCodeInfo().getSwitchValue("\\t", false);
    }

    /**
     * Sets the value of the \t switch.
     *
     * @throws Exception
     */
    public void setXslTransformation(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\t", value);
    }

    /**
     * {@inheritDoc}
     *
     * @throws Exception
     */
    @Override
    public String getXPath() throws Exception {
        // Unlike FieldInclude, this field reads the XPath from its \x switch.
        return getCodeInfo().getSwitchValue("\\x", false);
    }

    /**
     * Sets the value of the \x switch.
     *
     * @throws Exception
     */
    public void setXPath(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\x", value);
    }

    /**
     * Gets the value of the \e switch.
     *
     * @throws Exception
     */
    public String getEncoding() throws Exception {
        return getCodeInfo().getSwitchValue("\\e", false);
    }

    /**
     * Sets the value of the \e switch.
     *
     * @throws Exception
     */
    public void setEncoding(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\e", value);
    }

    /**
     * Gets the value of the \m switch.
     *
     * @throws Exception
     */
    public String getMimeType() throws Exception {
        return getCodeInfo().getSwitchValue("\\m", false);
    }

    /**
     * Sets the value of the \m switch.
     *
     * @throws Exception
     */
    public void setMimeType(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\m", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSourceFullNameArgumentIndex() {
        // Must stay in step with the source name accessors, which use argument 0.
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // Only \! is a presence-only flag (1). Every other known switch takes a value (2), and an
        // unknown name gives 0.
        switch (switchTable.indexOf(switchName)) {
            case 0: // \!
                return 1;
            case 1: // \c
            case 2: // \e
            case 3: // \m
            case 4: // \n
            case 5: // \t
            case 6: // \x
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Entry order must match the case indices in getSwitchType. A new switch needs an entry here
     * and a case there.
     */
    private static final KeywordTable switchTable = new KeywordTable( "\\!", "\\c", "\\e", "\\m", "\\n", "\\t", "\\x");
}
