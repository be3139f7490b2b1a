package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Specifies that the contents of the specified graphical object should be inserted and linked in the document.
 */
public class FieldImport extends Field implements LinkedSourceOptions, SwitchedField {

    @Override
    final FieldResult buildResult() throws Exception {
        // The picture result is built entirely by PictureFieldHandler.
        return PictureFieldHandler.loadPicture(this);
    }

    /**
     * {@inheritDoc}
     *
     * @throws Exception
     */
    @Override
    public String getSourceFullName() throws Exception {
        // The source file name is argument 0, as setSourceFullName writes it.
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
     * Gets the graphic filter to apply on the source file.
     *
     * @throws Exception
     * @returns The graphic filter to apply.
     */
    public String getGraphicFilter() throws Exception {
        return getCodeInfo().getSwitchValue("\\c", false);
    }

    /**
     * Sets the graphic filter to apply on the source file.
     *
     * @throws Exception
     * @param value The graphic filter to apply.
     */
    public void setGraphicFilter(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\c", value);
    }

    /**
     * {@inheritDoc}
     *
     * @throws Exception
     */
    @Override
    public boolean isLinked() throws Exception {
        // Linked exactly when the \d switch is present. It carries no value.
        return getCodeInfo().isKnown("\\d");
    }

    /**
     * Sets or removes the \d switch.
     *
     * @throws Exception
     */
    public void isLinked(boolean value) throws Exception {
        getCodeInfo().setSwitch("\\d", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // Type 2 marks a switch that takes a value (\c), 1 a presence-only flag (\d), and 0 an
        // unknown name.
        switch (switchTable.indexOf(switchName)) {
            case 0: // \c
                return 2;
            case 1: // \d
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Entry order must match the case indices in getSwitchType.
     */
    private static final KeywordTable switchTable = new KeywordTable( "\\c", "\\d");
}
