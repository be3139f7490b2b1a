package com.drarorel.tika.asp.words;

/**
 * Provides information about an installed font.
 *
 */
public class PhysicalFontInfo
{
	/**
	 * Package-private, so only this package creates instances. Values are stored as given,
	 * including null. No setters exist, so they never change after construction.
	 */
	PhysicalFontInfo(String fontFamilyName, String fullFontName, String version, String filePath)
	{
		fontFamilyName_Field = fontFamilyName;
		fullFontName_Field = fullFontName;
		version_Field = version;
		filePath_Field = filePath;
	}

	/**
	 * Returns the name of the font family.
	 */
	public String getFontFamilyName()
	{
		return fontFamilyName_Field;
	}

	private String fontFamilyName_Field;

	/**
	 * Returns the full name of the font.
	 */
	public String getFullFontName()
	{
		return fullFontName_Field;
	}

	private String fullFontName_Field;

	/**
	 * Returns the version of the font.
	 */
	public String getVersion()
	{
		return version_Field;
	}

	private String version_Field;

	/**
	 * Returns the physical file path of the font.
	 */
	public String getFilePath()
	{
		return filePath_Field;
	}

	private String filePath_Field;
}
