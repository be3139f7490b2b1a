/*
 * Builds the USERADDRESS result from the field's first argument if it has one, otherwise from the
 * current user's address in the document's field options, then passes it through truncate with a
 * limit of 255.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Represents the USERADDRESS field.
 *
 */
public class FieldUserAddress extends Field
{
    @Override
    final FieldCommand createResult() throws Exception{
        String newAddress;
        if (this.getFieldCodeInfo().hasArgumentAt(0))
            newAddress = this.getUserAddress();
        else
            newAddress = this.getStart().getMainDocument().getFieldOptions().getCurrentUserOrDefault().getAddress();

        // This is applied to both sources, so an explicit argument gets the same limit as the
        // stored address.
        newAddress = StringUtil2.truncate(newAddress, 255);
        return new TextFieldCommand(this, newAddress);
    }

    /**
     * Gets the new user address.
     */
    public String getUserAddress() throws Exception {
        return this.getFieldCodeInfo().resolveName(0);
    }

    /**
     * Sets the new user address.
     */
    public void setUserAddress(String value) throws Exception {
        this.getFieldCodeInfo().setArgumentAt(0, value);
    }
}
