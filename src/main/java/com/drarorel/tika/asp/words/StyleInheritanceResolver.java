package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

/** 
 Resolves style inheritance.
*/
final class StyleInheritanceResolver
{
		/** 
		 Creates a new style resolver instance responsible for inheritance resolving.

		 @param styles Styles.
		*/
		StyleInheritanceResolver(StyleCollection styles)
		{
			this.styles = styles;
		}

		/** 
		 Resolves inheritance for all styles.
		*/
		final void resolveAll()
		{
			for (int i = 0; i < styles.getCount(); i++)
			{
				resolveStyle(styles.get(i));
			}
		}

		/** 
		 Deep copies a style while applying the inheritance at the same time.

		 @param style Target style.
		*/
		static Style copyStyle(Style style)
		{
			// Builds a flattened copy: the run and paragraph properties come from buildRunProps
			// and buildParaProps, not from the style's own collections.
			Style copy = Style.createStyleOfType(style.getType());

			copy.setRunProps(style.buildRunProps(0));
			copy.setParagraphProps(style.buildParaProps(0));

			if (style.getType() == StyleType.TABLE)
			{
				TableStyle copyTable = (TableStyle)copy;
				TableStyle sourceTable = (TableStyle)style;

				CellProperties borders = new CellProperties();

				// Default borders go in first and the style's own table properties are copied over
				// them, so the style's values win.
				defaultTableBorders.copyAllWithDefaultsTo(borders);
				sourceTable.getCellProperties().copyAllWithDefaultsTo(borders);

				copyTable.setCellProperties(borders);
				copyTable.setRowProperties(sourceTable.getRowProperties());
			}

			return copy;
		}

		/** 
		 Resolves recursively the style's inheritance.

		 @param style Target style.
		*/
		private void resolveStyle(Style style)
		{
			// If the style has already been resolved, don't resolve it again.
			if (isResolved(style))
			{
				// Several styles can share a base, and resolvedStyles keeps each style from being
				// resolved twice.
				return;
			}

			// Get the index of the style that this style is based on.
			int basedOnIndex;

			// Avoid a style that is based on itself.
			if ((basedOnIndex = style.getBasedOnIndex()) == style.getIndex())
			{
				// A style based on itself is returned without being added to resolvedStyles.
				return;
			}

			// If we've reached the stylesheet root do not inherit from base style.
			if (basedOnIndex == 12287)
			{
				TableStyle tableStyle;

				if (style.getType() == StyleType.TABLE)
				{
					// Add the default borders unless this is an empty table style with index 11.
					if ((tableStyle = (TableStyle)style).getIndex() != 11 || tableStyle.getCellProperties().getCount() != 0)
					{
						// Only an empty table style with index 11 goes without the default
						// borders.
						tableStyle.getCellProperties().mergeFrom(defaultTableBorders);
					}
				}

				resolvedStyles.add(style);
				return;
			}

			// Get the style that is on top of this style in the inheritance hierarchy.
			Style baseStyle = styles.getByIndexOrFallback(basedOnIndex, 12287);

			// Marked before its base is resolved, so styles based on each other in a cycle end there.
			resolvedStyles.add(style);

			// If the base style hasn't been resolved yet, resolve it before we continue.
			if (!isResolved(baseStyle))
			{
				// The base is resolved first so that the copy below already carries its inherited
				// values.
				resolveStyle(baseStyle);
			}

			// Copy the base style from the stylesheet.
			Style copy = copyStyle(baseStyle);

			RtfUtils.clearListIfUnset(copy.getParagraphProps(), style.getParagraphProps());

			// Merge the style attributes over the copied parent attributes.
			style.getRunProps().mergeExcept(copy.getRunProps(), 50);
			// The style's own values take precedence over the parent's; mergeExcept leaves out one
			// key in each collection.
			style.getParagraphProps().mergeExcept(copy.getParagraphProps(), 1000);

			if (style.getType() == StyleType.TABLE)
			{
				TableStyle sourceTable = (TableStyle)style;
				TableStyle copyTable = (TableStyle)copy;

				sourceTable.getCellProperties().mergeFrom(copyTable.getCellProperties());
				sourceTable.getTableProperties().mergeFrom(copyTable.getTableProperties());
			}
		}

		private boolean isResolved(Style style)
		{
			return resolvedStyles.contains(style);
		}

		private StyleCollection styles;

		private ObjectSet<Style> resolvedStyles = new ObjectSet<Style>();
		private static CellProperties defaultTableBorders;

		static
		{
			defaultTableBorders = new CellProperties();
			defaultTableBorders.setLocal(3060, 0);
			defaultTableBorders.setLocal(3110, new Border());
			defaultTableBorders.setLocal(3130, new Border());
			defaultTableBorders.setLocal(3120, new Border());
			defaultTableBorders.setLocal(3140, new Border());
			defaultTableBorders.setLocal(3200, new Border());
			defaultTableBorders.setLocal(3210, new Border());
			defaultTableBorders.setLocal(3150, new Border());
			defaultTableBorders.setLocal(3160, new Border());
		}
}
