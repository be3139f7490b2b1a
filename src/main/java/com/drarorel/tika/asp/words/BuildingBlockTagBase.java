package com.drarorel.tika.asp.words;

abstract class BuildingBlockTagBase extends StructuredTagBase implements Cloneable
{

	/**
	 * A shallow clone is enough here, because the only fields are two strings and a boolean, and
	 * strings are immutable.
	 */
	@Override
	final StructuredTagBase copy()
	{
		return (BuildingBlockTagBase) memberwiseClone();
	}

	/**
      Gets the name of building block category.
     */
	final String getBuildingBlockCategory()
	{
		return buildingBlockCategory;
	}

	/**
      Sets the name of building block category.
     */
	final void setBuildingBlockCategory(String value)
	{
		buildingBlockCategory = value;
	}

	/**
      Gets the name of building block.
     */
	final String getBuildingBlockName()
	{
		return buildingBlockName;
	}

	/**
      Sets the name of building block.
     */
	final void setBuildingBlockName(String value)
	{
		buildingBlockName = value;
	}

	final boolean isUnique()
	{
		return unique;
	}

	final void setUnique(boolean value)
	{
		unique = value;
	}

	/**
	 * Both names start as empty strings, never null.
	 */
	private String buildingBlockName = "";
	private String buildingBlockCategory = "";

	private boolean unique;

	@Override
	protected final Object memberwiseClone()
	{
		try
		{
			return super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
