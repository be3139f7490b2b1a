package com.drarorel.tika.asp.words;

/**
 Represents a GOTOBUTTON field.

 A GOTOBUTTON field displays beneath it the text that appears on a button in a form, as well as indicating the destination bookmark when the button is clicked.

The following is the syntax for this field:

{ GOTOBUTTON Destination Display Text }

 Arguments are represented as properties.
 
*/
public class FieldGoToButton extends Field
{
	/**
	 Range this field displays.
	 
	*/
	@Override
	final CursorRange getDisplayRange() throws Exception
	{
		// The second argument is the displayed text. Without it there is no display range.
		ArgumentEntry ae = getFieldCodeInfo().getArgumentAt(1);
		if (ae == null) return null;

		CursorRange range = NodeUtils.findRange(ae.getRange());
		// EMPTY is compared by identity and returned as is, without extracting a run.
		if (range != CursorRange.EMPTY) range.extractRun();

		return range;
	}

	/**
	<para>Gets the location for the GOTOBUTTON field (the bookmark name).</para>
	 
	*/
	public String getLocation() throws Exception
	{
		// Location is argument 0 and display text is argument 1. Getters and setters use the same
		// indices.
		return getFieldCodeInfo().resolveName(0);
	}
	/**
	<para>Sets the location for the GOTOBUTTON field (the bookmark name).</para>
	 
	*/
	public void setLocation(String value) throws Exception
	{
		getFieldCodeInfo().setArgumentAt(0, value);
	}

	/**
	<para>Gets the display text for the GOTOBUTTON field.</para>
	 
	*/
	public String getDisplayText() throws Exception
	{
		return getFieldCodeInfo().resolveName(1);
	}
	/**
	<para>Sets the display text for the GOTOBUTTON field.</para>
	 
	*/
	public void setDisplayText(String value) throws Exception
	{
		getFieldCodeInfo().setArgumentAt(1, value);
	}
}
