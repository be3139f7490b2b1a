/*
 * Marks the building-block gallery tag kind with type code 8; category, name and unique flag come
 * from BuildingBlockTagBase.
 */
package com.drarorel.tika.asp.words;

final class BuildingBlockGalleryTag extends BuildingBlockTagBase
{
	@Override
	final int getType()
	{
		return 8;
	}
}
