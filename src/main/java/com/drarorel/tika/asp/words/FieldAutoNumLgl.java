package com.drarorel.tika.asp.words;

/**
 * Represents the AUTONUMLGL field.
 * */
public class FieldAutoNumLgl extends Field implements SwitchedField {
    @Override
    final CursorRange getDisplayRange() throws Exception {
        return AutoNumHelper.resolveValue(this);
    }


    /**
     * True to suppress the trailing period when the number is displayed.
     */
    public boolean getRemoveTrailingPeriod() throws Exception {
        // \e is handled as a boolean switch: the getter tests it with isKnown, and the setter
        // passes a boolean.
        return getFieldCodeInfo().isKnown("\\e");
    }

    /**
     * Sets a value indicating whether to suppress the trailing period when the number is displayed.
     */
    public void setRemoveTrailingPeriod(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\e", value);
    }


    /**
     * Gets the character used to separate the number and the body of the item.
     */
    public String getSeparatorCharacter() throws Exception {
        return getFieldCodeInfo().getText("\\s", false);
    }

    /**
     * Sets the character used to separate the number and the body of the item.
     */
    public void setSeparatorCharacter(String value) throws Exception {
        getFieldCodeInfo().setText("\\s", value);
    }


    @Override @ReservedForInternalUse @Deprecated
    public int getSwitchType(String switchName) {
        // \e, used as a boolean switch, maps to 1. \s, used for text, maps to 2. Other names map
        // to 0.
        switch (switchNames.indexOf(switchName)) {
            case  0:
                return 1;
            case  1:
                return 2;


            default:
                return 0;
        }
    }


    /**
     * getSwitchType relies on this order: index 0 is \e, index 1 is \s.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\\e",
            "\\s"
    );
}
