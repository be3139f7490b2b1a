/*
 * Holds an outline entry's level and title, fixed once built; construction fails with
 * IllegalArgumentException on a negative level or with NullPointerException on a null title.
 */
package com.drarorel.tika.asp.words;

final class OutlineTitle
{
	OutlineTitle(int level, String title)
	{
		// Level must be non-negative and title non-null; setters are private, so both are fixed
		// after construction.
		setLevel(level);
		setTitle(title);
	}

	final int getLevel()
	{
		return level;
	}

	private void setLevel(int value)
	{
		if (value < 0)
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: value");
		}
		level=value;
	}

	final String getTitle()
	{
		return title;
	}

	private void setTitle(String value)
	{
		if (value == null)
			throw new NullPointerException("value");
		title=value;
	}


	private int level;

	private String title;

}
