package tika.words;

import java.util.Collection;
import java.util.Iterator;

/**
 Provides indexed access to the collection of conditional styles that apply to table rows, columns and banding conditions in a table style.
 */
public final class ConditionalStyleCollection implements Iterable<ConditionalStyle>
{
    /**
     * The table style that owns this collection; addStyle and getOrCreateStyle give every stored
     * style this parent.
     */
    private TableStyle parentStyle;

    ConditionalStyleCollection(TableStyle parentStyle)
    {
        this.parentStyle = parentStyle;
    }

    /**
     Removes all formatting from all conditional styles in the collection.
     */
     public final void clearFormatting()
    {
        // Both entries are read before clear, which drops them. A missing key yields null, which
        // is why each one is checked before being put back.
        ConditionalStyle firstKept = styles.get(0);
        ConditionalStyle secondKept = styles.get(13);

        styles.clear();

        // Only the styles stored at index 0 and 13 are kept.
        if (firstKept != null)
            styles.set(0, firstKept);
        if (secondKept != null)
            styles.set(13, secondKept);
    }

	@Override
	public final Iterator<ConditionalStyle> iterator()
	{
	   return new ConditionalStyleIterator(this);
	}

    final void addStyle(ConditionalStyle style)
    {
        // Styles are keyed by override type, so a style of the same type replaces the earlier one.
        // The added style is re-parented to this collection's table style.
        styles.set(style.getTypeIndex(), style);
        style.setParentStyle(parentStyle);
    }

    /**
     Removes all styles from the collection.
     */
    final void clear()
    {
        styles.clear();
    }

    /**
     Returns true if the collection contains a conditional style with the specified override type.
     */
    final boolean hasStyle(int styleIndex)
    {
        // The key is the internal override type (1 to 12), not a ConditionalStyleType value.
        return styles.containsKey(styleIndex);
    }

    /**
     Returns true if the collection contains a conditional style of the specified type.
     
     @param conditionalStyleType The type of conditional style to check for.
     @return true if the collection contains a conditional style of the specified type.
     */
    final boolean hasStyleOfType(int conditionalStyleType)
    {
        return this.hasStyle(toStyleIndex(conditionalStyleType));
    }

    /**
     Converts the external ConditionalStyleType to the internal override type.
     
     @param conditionalStyleType The external ConditionalStyleType to convert.
     @return The internal override type matching the parameter
     */
    private static int toStyleIndex(int conditionalStyleType)
    {
        // The override type is conditionalStyleType + 1; for example, LAST_ROW (2) gives 3.
        // Unknown types give 0, a slot that no named type uses.
        switch (conditionalStyleType)
        {
            case ConditionalStyleType.FIRST_ROW:
                return 1;
            case ConditionalStyleType.FIRST_COLUMN:
                return 2;
            case ConditionalStyleType.LAST_ROW:
                return 3;
            case ConditionalStyleType.LAST_COLUMN:
                return 4;
            case ConditionalStyleType.ODD_ROW_BANDING:
                return 5;
            case ConditionalStyleType.ODD_COLUMN_BANDING:
                return 6;
            case ConditionalStyleType.EVEN_ROW_BANDING:
                return 7;
            case ConditionalStyleType.EVEN_COLUMN_BANDING:
                return 8;
            case ConditionalStyleType.TOP_LEFT_CELL:
                return 9;
            case ConditionalStyleType.TOP_RIGHT_CELL:
                return 10;
            case ConditionalStyleType.BOTTOM_LEFT_CELL:
                return 11;
            case ConditionalStyleType.BOTTOM_RIGHT_CELL:
                return 12;
            default:
                return 0;
        }
    }

    /**
     Indexed access to the collection of conditional styles.
     
     The list of possible conditional styles is provided by the ConditionalStyleType class.
     
     @param conditionalStyleType The type of conditional style to access.
     @return The conditional style matching the parameter. If none exists an empty conditional style is created
     */
     public final ConditionalStyle getByConditionalStyleType(int conditionalStyleType)
    {
        // Reading through this getter adds an empty style when none exists, so hasStyleOfType is
        // true for that type afterwards.
        return getOrCreateStyle(toStyleIndex(conditionalStyleType));
    }

    // Ensure a style is created in the collection for writing to.
    final ConditionalStyle getOrCreateStyle(int styleIndex)
    {
        ConditionalStyle style;

        if (! styles.containsKey(styleIndex))
        {
            style = new ConditionalStyle(styleIndex, parentStyle);
            styles.set(styleIndex, style);
        }
        else
            style = styles.get(styleIndex);

        return style;
    }

    private static int conditionalStyleCount = ConditionalStyleType.length;

    /**
     Indexed access to the collection of conditional styles.
     
     @param index The index of conditional style to access. Must be between 0 and ConditionalStyleType.length.
     @return The conditional style matching the parameter. If none exists an empty conditional style is created
     */
     public final ConditionalStyle get(int index)
    {
        // index must be 0 to 11; any other value throws from the array access. Because
        // getValues()[i] equals i, get(2) returns the LAST_ROW style.
        return getByConditionalStyleType(ConditionalStyleType.getValues()[index]);
    }

    /**
     Gets the number of conditional style types.
     
     This property always returns the maximum possible number of defined conditional styles.
     */
     public final int getCount()
    {
        // Always 12, whatever number of styles is actually stored.
        return conditionalStyleCount;
    }

    // The styles stored in the collection.
    final Collection<ConditionalStyle> getStyleValues()
    {
        // Returns only the styles actually stored. Iteration, by contrast, creates all twelve.
        return tika.words.internal.CollectionUtil.toCollection(styles.getValues());
    }

    /**
     Provides access to the conditional style that applies to a table's first row.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getFirstRow()
    {
        return getByConditionalStyleType(ConditionalStyleType.FIRST_ROW);
    }
    /**
     Provides access to the conditional style that applies to a table's first column.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getFirstColumn()
    {
        return getByConditionalStyleType(ConditionalStyleType.FIRST_COLUMN);
    }

    /**
     Provides access to the conditional style that applies to a table's last row.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getLastRow()
    {
        return getByConditionalStyleType(ConditionalStyleType.LAST_ROW);
    }
    /**
     Provides access to the conditional style that applies to a table's last column.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getLastColumn()
    {
        return getByConditionalStyleType(ConditionalStyleType.LAST_COLUMN);
    }

    /**
     Provides access to the conditional style that applies to the odd row banding condition.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getOddRowBanding()
    {
        return getByConditionalStyleType(ConditionalStyleType.ODD_ROW_BANDING);
    }
    /**
     Provides access to the conditional style that applies to the odd column banding condition.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getOddColumnBanding()
    {
        return getByConditionalStyleType(ConditionalStyleType.ODD_COLUMN_BANDING);
    }

    /**
     Provides access to the conditional style that applies to the even row banding condition.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getEvenRowBanding()
    {
        return getByConditionalStyleType(ConditionalStyleType.EVEN_ROW_BANDING);
    }
    /**
     Provides access to the conditional style that applies to the even column banding condition.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getEvenColumnBanding()
    {
        return getByConditionalStyleType(ConditionalStyleType.EVEN_COLUMN_BANDING);
    }

    /**
     Provides access to the conditional style that applies to the top left cell in the table.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getTopLeftCell()
    {
        return getByConditionalStyleType(ConditionalStyleType.TOP_LEFT_CELL);
    }
    /**
     Provides access to the conditional style that applies to the top right cell in the table.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getTopRightCell()
    {
        return getByConditionalStyleType(ConditionalStyleType.TOP_RIGHT_CELL);
    }
    /**
     Provides access to the conditional style that applies to the bottom left cell in the table.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getBottomLeftCell()
    {
        return getByConditionalStyleType(ConditionalStyleType.BOTTOM_LEFT_CELL);
    }
    /**
     Provides access to the conditional style that applies to the bottom right cell in the table.
     Read-only ConditionalStyle.
     */
     public final ConditionalStyle getBottomRightCell()
    {
        return getByConditionalStyleType(ConditionalStyleType.BOTTOM_RIGHT_CELL);
    }

     static final class ConditionalStyleIterator implements java.util.Iterator
	{
		private ConditionalStyleCollection collection;
		private int position;
		
		ConditionalStyleIterator(ConditionalStyleCollection collection)
		{
		   this.collection = collection;
		   position = -1;
		}
		
		@Override
		public final boolean hasNext()
		{
		   // hasNext advances the position itself, so each next must follow exactly one hasNext. A
		   // second hasNext skips a style, and next before any hasNext asks for index -1 and
		   // throws.
		   if (position >= collection.getCount() - 1)
				return false;
		   position++;
		   return true;
		}
		private ConditionalStyle nextStyle()
		{
		   try
		   {
		   // This goes through get, so iterating creates any of the twelve styles that are
		   // missing.
		   return collection.get(position);
		   }
		   catch(Exception e)
		   {
		      throw new RuntimeException(e);
		   }
		}
		
		@Override
		public final void remove() 
		{
		   throw new java.lang.UnsupportedOperationException();
		}


		@Override
		public final Object next()
		{
		   return nextStyle();		
		}

	}

	// Styles keyed by their override type.
    private tika.words.internal.FloatArrayMap<ConditionalStyle> styles = new tika.words.internal.FloatArrayMap<ConditionalStyle>();
}
