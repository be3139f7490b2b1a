package com.drarorel.tika.asp.words;

/**
 * Represents the AUTOTEXTLIST field.
 * */
public class FieldAutoTextList extends Field implements SwitchedField {
    /**
     * Gets the name of the entry.
     */
    public String getEntryName() throws Exception {
        // The entry name is argument 0. The list style and screen tip are the \s and \t switches.
        return getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the name of the entry.
     */
    public void setEntryName(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }



    /**
     * Gets the name of the style to use for formatting the list.
     */
    public String getListStyle() throws Exception {
        return getFieldCodeInfo().getText("\\s", false);
    }

    /**
     * Sets the name of the style to use for formatting the list.
     */
    public void setListStyle(String value) throws Exception {
        getFieldCodeInfo().setText("\\s", value);
    }



    /**
     * Gets the screen tip text.
     */
    public String getScreenTip() throws Exception {
        return getFieldCodeInfo().getText("\\t", false);
    }

    /**
     * Sets the screen tip text.
     */
    public void setScreenTip(String value) throws Exception {
        getFieldCodeInfo().setText("\\t", value);
    }


    @Override @ReservedForInternalUse @Deprecated
    public int getSwitchType(String switchName) {
        // Both known switches map to 2. Any other name maps to 0.
        switch (switchNames.indexOf(switchName)) {
            case  0:
            case  1:
                return 2;

            default:
                return 0;
        }
    }


    /**
     * getSwitchType depends on the positions of these names.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\\s",
            "\\t"
    );
}
