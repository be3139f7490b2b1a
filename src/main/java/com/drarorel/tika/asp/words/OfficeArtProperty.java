package com.drarorel.tika.asp.words;

/**
 * The abstract base class for properties.
 */
abstract class OfficeArtProperty
{
	/**
	 * Initializes a new instance of the <see cref="OfficeArtProperty" /> class.
	 *
	 * @param id the identifier.
	 */
	protected OfficeArtProperty(int id)
	{
		this.id = id;
	}

	final int getId()
	{
		return this.id;
	}

	/**
	 * True when the entry has data that follows the whole property table.
	 */
	abstract boolean isComplex();
	abstract int getIntValue();

	private int id;
}
