/*
 * Builds the USERINITIALS result from the field's first argument or, without one, from the current
 * user's initials in the document's field options, then passes it through truncate with a limit of
 * 10.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Represents the USERINITIALS field.
 *
 */
public class FieldUserInitials extends Field
{
    @Override
    final FieldCommand createResult() throws Exception {
        String newInitials;
        // When argument 0 exists it replaces the stored initials. setUserInitials writes that same
        // argument.
        if (this.getFieldCodeInfo().hasArgumentAt(0))
            newInitials = this.getUserInitials();
        else
            newInitials = this.getStart().getMainDocument().getFieldOptions().getCurrentUserOrDefault().getInitials();

        newInitials = StringUtil2.truncate(newInitials, 10);
        return new TextFieldCommand(this, newInitials);
    }

    /**
     * Gets the new user initials.
     */
    public String getUserInitials() throws Exception {
        return this.getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the new user initials.
     */
    public void setUserInitials(final String value) throws Exception {
       this.getFieldCodeInfo().setArgumentAt(0, value);
    }
}
