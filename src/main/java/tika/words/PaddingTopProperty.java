/*
 * Applies a padding-top value to a table or a cell. The first term is turned into points by
 * PaddingProperty.readValue, and the top padding is written only when that conversion succeeds.
 */
package tika.words;

import gti.cn.tika.words.ref.RefDouble;

/**
 * The css 'padding-top' property.
 */
final class PaddingTopProperty extends PaddingProperty
{
	PaddingTopProperty(boolean unitless)
	{
		super("padding-top", unitless);
	}

	@Override
	final void applyToTable(PropertyValue propertyValue, Table table) throws Exception
	{
		propertyValue.getCount();
		CssValue cssValue = propertyValue.getFirstTerm();

		double points;
		RefDouble pointsRef = new RefDouble(0.0);
		boolean success = PaddingProperty.readValue(cssValue, pointsRef);
		points = pointsRef.get();

		// On failure the table keeps its current top padding and is not set to zero.
		if (success)
		{
			table.setTopPadding(points);
		}
	}

	@Override
	final void applyToCell(PropertyValue propertyValue, CellFormat cellFormat)
	{
		propertyValue.getCount();
		CssValue cssValue = propertyValue.getFirstTerm();

		double points;
		RefDouble pointsRef = new RefDouble(0.0);
		boolean success = PaddingProperty.readValue(cssValue, pointsRef);
		points = pointsRef.get();

		// Same rule for cells: a value that can't be converted leaves the cell's padding
		// unchanged.
		if (success)
		{
			cellFormat.setTopPadding(points);
		}
	}
}
