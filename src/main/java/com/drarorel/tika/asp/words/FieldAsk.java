package com.drarorel.tika.asp.words;

/**
 * Represents the ASK field.
 * */
public class FieldAsk extends Field implements SwitchedField {
    /**
     * Result resolution, switch types and the prompt, default response and prompt-once values are
     * all delegated to AskFieldHelper.
     */
    @Override
    final FieldCommand createResult() throws Exception {
        return AskFieldHelper.resolve(this);
    }


    @Override @ReservedForInternalUse @Deprecated
    public int getSwitchType(String switchName) {
        return AskFieldHelper.getSwitchType(switchName);
    }


    /**
     * Gets the name of the bookmark that this field sets.
     */
    public String getBookmarkName() throws Exception {
      // The bookmark name is argument 0 of the field code. The prompt text is read and written
      // separately through AskFieldHelper.
      return getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the name of the bookmark that this field sets.
     */
    public void setBookmarkName(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }


    /**
     * Gets the text of the prompt.
     */
    public String getPromptText() throws Exception {
        return AskFieldHelper.getFieldValue(this);
    }

    /**
     * Sets the text of the prompt.
     */
    public void setPromptText(String value) throws Exception {
        AskFieldHelper.setFieldValue(this, value);
    }


    /**
     * Gets the default response.
     */
    public String getDefaultResponse() throws Exception {
        return AskFieldHelper.getDataSwitch(this);
    }

    /**
     * Sets the default response.
     */
    public void setDefaultResponse(String value) throws Exception {
        AskFieldHelper.setDataSwitch(this, value);
    }


    /**
     * True if the prompt should be shown only once during mail merge.
     */
    public boolean getPromptOnceOnMailMerge() throws Exception {
        return AskFieldHelper.isFormatFlagSet(this);
    }

    /**
     * True if the prompt should be shown only once during mail merge.
     */
    public void setPromptOnceOnMailMerge(boolean value) throws Exception {
        AskFieldHelper.setFormatFlag(this, value);
    }
}
