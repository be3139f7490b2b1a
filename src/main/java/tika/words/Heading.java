/*
 * Holds a heading's level and title, both checked by private setters at construction: a negative
 * level throws IllegalArgumentException, a null title throws NullPointerException.
 */
package tika.words;

//A heading with its level and title
final class Heading
{
	private String title;
	private int level;

	Heading(int level, String title)
	{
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
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		this.level = (int)value;
	}

	final String getTitle()
	{
		return title;
	}
	private void setTitle(String value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		this.title = value;
	}
}
