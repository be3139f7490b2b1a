package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Specifies that the contents of the external file should be inserted and linked in this document.
 */
public class FieldInclude extends Field implements FieldOptions2, SwitchedField {

    @Override
    final FieldResult buildResult() throws Exception {
        // Shares IncludeTextHandler with FieldIncludeText.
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
        // The bookmark is argument 1, after the source name at argument 0.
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

    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getNamespaceMappings() {
        // This field has no \n switch, so it always returns null.
        return null;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getXPath() {
        // This field has no \x switch, so it always returns null.
        return null;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSourceFullNameArgumentIndex() {
        // Must stay in step with getSourceFullName and setSourceFullName, which use argument 0.
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // \! is a presence-only flag (1), \c takes a value (2), and anything else is unknown (0).
        switch (switchTable.indexOf(switchName)) {
            case 0: // \!
                return 1;
            case 1: // \c
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Entry order must match the case indices in getSwitchType.
     */
    private static final KeywordTable switchTable = new KeywordTable( "\\!", "\\c");
}
