package com.drarorel.tika.asp.words;

/**
 * Represents the AUTONUM field.
 * */
public class FieldAutoNum extends Field implements SwitchedField {
    /**
     * The shown number comes from AutoNumHelper as a display range, so getDisplayResult uses it
     * instead of the stored result text.
     */
    @Override
    final CursorRange getDisplayRange() throws Exception {
        return AutoNumHelper.resolveValue(this);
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
        // Only \s is known and maps to 2. Every other name maps to 0.
        switch (switchNames.indexOf(switchName)) {
            case  0:
                return 2;

            default:
                return 0;
        }
    }


    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\\s"
    );
}
