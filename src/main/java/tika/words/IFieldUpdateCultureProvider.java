package tika.words;

import gti.cn.tika.words.net.System.Globalization.CultureInfo;

/**
 Allows specifying culture information to be used during field updates.
*/
public interface IFieldUpdateCultureProvider
{
	/** 
	 Called when a field is updated.
	 @param localeId Locale id of the field.
	 @param field Field node being updated.
	 @return CultureInfo to be used for field update operations.
	*/
	public CultureInfo getCulture(String localeId, Field field);
}
