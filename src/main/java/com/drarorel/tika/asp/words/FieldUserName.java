/*
 * Builds the USERNAME result from the field's first argument or, failing that, from the current
 * user's name in the document's field options, then passes it through truncate with a limit of 55.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Represents the USERNAME field.
 *
 *
 */
public class FieldUserName extends Field
{
    @Override
    final FieldCommand createResult() throws Exception{
        String newName;
        // getUserName and setUserName read and write the argument tested here, so setting it
        // overrides the stored user name.
        if (this.getFieldCodeInfo().hasArgumentAt(0))
            newName = this.getUserName();
        else
            newName = this.getStart().getMainDocument().getFieldOptions().getCurrentUserOrDefault().getName();

        newName = StringUtil2.truncate(newName, 55);
        return new TextFieldCommand(this, newName);
    }

    /**
     * Gets the new user name.
     */
    public String getUserName() throws Exception {
        return this.getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the new user name.
     */
    public void setUserName(String value) throws Exception {
        this.getFieldCodeInfo().setArgumentAt(0, value);
    }
}
