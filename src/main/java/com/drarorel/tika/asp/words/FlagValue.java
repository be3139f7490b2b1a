package com.drarorel.tika.asp.words;

// A flag together with an integer value.
final class FlagValue
{
	/**
	 * Both fields are set only here and never change afterwards.
	 */
	FlagValue(boolean enabled, int value)
	{
		this.enabled = enabled;
		this.value = value;
	}
	
	final boolean isEnabled()
	{
		return enabled;
	}
	
	final int getValue()
	{
		return value;
	}
	
	private boolean enabled;
	private int value;
}
