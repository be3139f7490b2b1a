package com.drarorel.tika.asp.words;

/**
 * Represents the AUTOTEXT field.
 * */
public class FieldAutoText extends Field implements EntryNamed {
    @Override
    final FieldCommand createResult() throws Exception {
        // The entry named by argument 0 is resolved by AutoTextResolver.
        return AutoTextResolver.resolve(this);
    }

    /**
     * Gets the name of an AutoText entry.
     */
    @Override
    public String getEntryName() throws Exception {
        return getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the name of an AutoText entry.
     */
    public void setEntryName(String value) throws Exception {
        getFieldCodeInfo().setArgumentAt(0, value);
    }
}
