/*
 * Holds a checkbox form control's current state and label as plain strings, on top of
 * ResourceItem.
 */
package com.drarorel.tika.asp.words;

class CheckboxControl extends ResourceItem
{
	final String getCurrentState()
	{
		return mCurrentState;
	}

	final void setCurrentState(String value)
	{
		mCurrentState = value;
	}

	final String getLabel()
	{
		return mLabel;
	}

	final void setLabel(String value)
	{
		mLabel = value;
	}

	private String mCurrentState;
	private String mLabel;
}
