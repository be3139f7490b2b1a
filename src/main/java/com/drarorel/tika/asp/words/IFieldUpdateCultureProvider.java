package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.Globalization.CultureInfo;

/**
 * Represents an object to provide culture info used while updating fields.
 */
public interface IFieldUpdateCultureProvider {
	/**
	 * Provides CultureInfo object that will be used to update given field.
	 *
	 * @param locale Can be null.
	 */
	CultureInfo getCulture(String locale, Field field);
}
