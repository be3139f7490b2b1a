package com.drarorel.tika.asp.words;

/**
 * Represents the ADVANCE field.
 * */
public class FieldAdvance extends Field implements SwitchedField {
    /**
     * Gets the down vertical offset.
     */
    public String getDownOffset() throws Exception {
        // Getters return the raw switch text. Setters write each offset or position through
        // setDoubleSwitch.
        return getFieldCodeInfo().getText("\\d", false);
    }

    /**
     * Sets the down vertical offset.
     */
    public void setDownOffset(String value) throws Exception {
        getFieldCodeInfo().setDoubleSwitch("\\d", value);
    }

    /**
     * Gets the left horizontal offset.
     */
    public String getLeftOffset() throws Exception {
        return getFieldCodeInfo().getText("\\l", false);
    }

    /**
     * Sets the left horizontal offset.
     */
    public void setLeftOffset(String value) throws Exception {
        getFieldCodeInfo().setDoubleSwitch("\\l", value);
    }

    /**
     * Gets the right horizontal offset.
     */
    public String getRightOffset() throws Exception {
      return getFieldCodeInfo().getText("\\r", false);
    }

    /**
     * Sets the right horizontal offset.
     */
    public void setRightOffset(String value) throws Exception {
        getFieldCodeInfo().setDoubleSwitch("\\r", value);
    }

    /**
     * Gets the up vertical offset.
     */
    public String getUpOffset() throws Exception {
      return getFieldCodeInfo().getText("\\u", false);
    }

    /**
     * Sets the up vertical offset.
     */
    public void setUpOffset(String value) throws Exception {
        getFieldCodeInfo().setDoubleSwitch("\\u", value);
    }

    /**
     * Gets the horizontal position.
     */
    public String getHorizontalPosition() throws Exception {
        return getFieldCodeInfo().getText("\\x", false);
    }

    /**
     * Sets the horizontal position.
     */
    public void setHorizontalPosition(String value) throws Exception {
        getFieldCodeInfo().setDoubleSwitch("\\x", value);
    }

    /**
     * Gets the vertical position.
     */
    public String getVerticalPosition() throws Exception {
        return getFieldCodeInfo().getText("\\y", false);
    }

    /**
     * Sets the vertical position.
     */
    public void setVerticalPosition(String value) throws Exception {
        getFieldCodeInfo().setDoubleSwitch("\\y", value);
    }


    

    @Override @ReservedForInternalUse @Deprecated
    public int getSwitchType(String switchName) {
        // All six names in switchNames map to 2 and any other name maps to 0. Adding a switch to
        // the table needs a matching case here.
        switch (switchNames.indexOf(switchName)) {
            case  0:
            case  1:
            case  2:
            case  3:
            case  4:
            case  5:
                return 2;

            default:
                return 0;
        }
    }


    /**
     * getSwitchType switches on the positions of these names.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\\d",
            "\\l",
            "\\r",
            "\\u",
            "\\x",
            "\\y"
    );
}
