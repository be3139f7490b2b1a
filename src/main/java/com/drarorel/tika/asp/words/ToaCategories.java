package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

/**
 * Collection of table of authorities entry categories.
 */
public class ToaCategories
{
	/**
	 * A shared instance: set on it changes the names seen by every caller of getDefaultCategories.
	 */
	private static ToaCategories defaultCategories = new ToaCategories();

	public static ToaCategories getDefaultCategories()
	{
		return defaultCategories;
	}

	private IdMap2<String> categoryNames;

	/**
	 * Creates a collection filled with the default category names.
	 */
	public ToaCategories()
	{
		// Categories 1 to 7 start with built-in names.
		categoryNames = new IdMap2<String>();

		categoryNames.set(1, "Cases");
		categoryNames.set(2, "Statutes");
		categoryNames.set(3, "Other Authorities");
		categoryNames.set(4, "Rules");
		categoryNames.set(5, "Treatises");
		categoryNames.set(6, "Regulations");
		categoryNames.set(7, "Constitutional Provisions");
	}

	/**
	 * Returns the name of the specified category, or its number as text if it has no name.
	 */
	public String get(int number)
	{
		String name;
		// A number with no stored name comes back as its digits; for example, 8 gives "8".
		if ((name = categoryNames.get(number)) != null)
			return name;

		return Integer.toString(number);
	}

	/**
	 * Sets value for specified category.
	 */
	public void set(int number, String value)
	{
		categoryNames.set(number, value);
	}
}
