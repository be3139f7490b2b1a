package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

import java.util.Collection;
import java.util.Iterator;

/**
 ConditionalStyleCollection collection class that contains the attributes for
 the special areas of a table that define paragraph alignment, indentation,
 font, color, shading, and table row and cell formatting.
 */
public final class ConditionalStyleCollection implements Iterable<ConditionalStyle>
{

	/**
	 Creates a new ConditionalStyleCollection object.
	 */
	ConditionalStyleCollection(TableStyle parentStyle)
	{
		// This table style becomes the parent of every style created or added here.
		this.parentStyle = parentStyle;
	}

	/**
	 Clears the formatting of conditional styles.
	 */
	public void clearFormatting()
	{
		// Entries under keys 0 and 13 survive. All others, including the public types under keys 1
		// to 12, are removed.
		ConditionalStyle style0 = this.stylesByKey.get(0);
		ConditionalStyle style13 = this.stylesByKey.get(13);
		this.stylesByKey.clear();
		if (style0 != null)
		{
			this.stylesByKey.put(0, style0);
		}
		if (style13 != null)
		{
			this.stylesByKey.put(13, style13);
		}
	}

	/**
	 Gets an enumerator that allows ConditionalStyle objects in the collection to be
	 enumerated.
	 */
	@Override
	public Iterator<ConditionalStyle> iterator()
	{
		return new ConditionalStyleIterator(this);
	}

	final void addStyle(ConditionalStyle style)
	{
		// A style with the same override type replaces the old one, and the style is reparented to
		// this collection's table style.
		this.stylesByKey.put(style.getOverrideType(), style);
		style.setParentStyle(this.parentStyle);
	}

	final void clear()
	{
		this.stylesByKey.clear();
	}

	final boolean containsType(int type)
	{
		// Takes the internal key, not a ConditionalStyleType value; containsIndex converts first.
		return this.stylesByKey.containsKey(type);
	}

	/**
	 Checks whether a style exists for the given ConditionalStyleType value.
	 */
	final boolean containsIndex(int overrideType)
	{
		int type = ConditionalStyleCollection.toInternalId(overrideType);
		return this.containsType(type);
	}

	/**
	 Converts a ConditionalStyleType value to the internal override type.
	 */
	private static int toInternalId(int overrideType)
	{
		// Inverse of ConditionalStyle.getType: the public value plus one, so LAST_ROW (2) maps to
		// 3. Unknown values map to key 0.
		switch (overrideType)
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

	public ConditionalStyle getByConditionalStyleType(int conditionalStyleType)
	{
		// Always returns a style, creating and storing an empty one when missing. An unknown type
		// yields the style under key 0.
		return this.getOrCreate(ConditionalStyleCollection.toInternalId(conditionalStyleType));
	}

	final ConditionalStyle getOrCreate(int overrideType)
	{
		ConditionalStyle style;
		if (!this.stylesByKey.containsKey(overrideType))
		{
			style = new ConditionalStyle(overrideType, this.parentStyle);
			this.stylesByKey.put(overrideType, style);
		}
		else
		{
			style = this.stylesByKey.get(overrideType);
		}
		return style;
	}

	public ConditionalStyle get(int index)
	{
		// index is a position in ConditionalStyleType.getValues, 0 to 11; outside that range the
		// array access throws. A missing style is created.
		return getByConditionalStyleType(ConditionalStyleType.getValues()[index]);
	}

	/**
	 Returns the number of ConditionalStyle objects in the collection.
	 */
	public int getCount()
	{
		// Always the number of ConditionalStyleType values (12), whatever is stored.
		return count;
	}

	final Collection<ConditionalStyle> getAllStyles()
	{
		// Holds every stored style, including keys 0 and 13, which index access never reaches.
		return NodeUtils.toList(this.stylesByKey.values());
	}

	/**
	 Returns the first row.
	 */
	public ConditionalStyle getFirstRow()
	{
		return getByConditionalStyleType(ConditionalStyleType.FIRST_ROW);
	}

	/**
	 Returns the first column.
	 */
	public ConditionalStyle getFirstColumn()
	{
		return getByConditionalStyleType(ConditionalStyleType.FIRST_COLUMN);
	}

	/**
	 Returns the last row.
	 */
	public ConditionalStyle getLastRow()
	{
		return getByConditionalStyleType(ConditionalStyleType.LAST_ROW);
	}

	/**
	 Returns the last column.
	 */
	public ConditionalStyle getLastColumn()
	{
		return getByConditionalStyleType(ConditionalStyleType.LAST_COLUMN);
	}

	/**
	 Returns the odd row banding.
	 */
	public ConditionalStyle getOddRowBanding()
	{
		return getByConditionalStyleType(ConditionalStyleType.ODD_ROW_BANDING);
	}

	/**
	 Returns the odd column banding.
	 */
	public ConditionalStyle getOddColumnBanding()
	{
		return getByConditionalStyleType(ConditionalStyleType.ODD_COLUMN_BANDING);
	}

	/**
	 Returns the even row banding.
	 */
	public ConditionalStyle getEvenRowBanding()
	{
		return getByConditionalStyleType(ConditionalStyleType.EVEN_ROW_BANDING);
	}

	/**
	 Returns the even column banding.
	 */
	public ConditionalStyle getEvenColumnBanding()
	{
		return getByConditionalStyleType(ConditionalStyleType.EVEN_COLUMN_BANDING);
	}

	/**
	 Returns the top left cell.
	 */
	public ConditionalStyle getTopLeftCell()
	{
		return getByConditionalStyleType(ConditionalStyleType.TOP_LEFT_CELL);
	}

	/**
	 Returns the top right cell.
	 */
	public ConditionalStyle getTopRightCell()
	{
		return getByConditionalStyleType(ConditionalStyleType.TOP_RIGHT_CELL);
	}

	/**
	 Returns the bottom left cell.
	 */
	public ConditionalStyle getBottomLeftCell()
	{
		return getByConditionalStyleType(ConditionalStyleType.BOTTOM_LEFT_CELL);
	}

	/**
	 Returns the bottom right cell.
	 */
	public ConditionalStyle getBottomRightCell()
	{
		return getByConditionalStyleType(ConditionalStyleType.BOTTOM_RIGHT_CELL);
	}

	private IdMap2<ConditionalStyle> stylesByKey = new IdMap2<ConditionalStyle>();

	private static int count = ConditionalStyleType.length;
	private TableStyle parentStyle;

	static final class ConditionalStyleIterator implements Iterator
	{

		ConditionalStyleIterator(ConditionalStyleCollection collection)
		{
			this.collection = collection;
			// Starts before the first element.
			this.index = -1;
		}

		// Advances to the next style when one is left.
		@Override
		public boolean hasNext()
		{
			// hasNext also advances the position, so each next must follow exactly one hasNext.
			// next alone reads index -1 and throws.
			boolean canAdvance = this.index < this.collection.getCount() - 1;
			if (canAdvance)
			{
				this.index++;
			}
			return canAdvance;
		}

		@Override
		public ConditionalStyle next()
		{
			// Reading by index creates any missing style, so iteration always yields all 12 types.
			return this.getCurrentStyle();
		}

		private ConditionalStyle getCurrentStyle()
		{
			try
			{
				return this.collection.get(this.index);
			}
			catch (Exception ex)
			{
				// Any failure, such as an out-of-range index, is rethrown unchecked.
				throw new RuntimeException(ex);
			}
		}

		@Override
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		private int index;
		private ConditionalStyleCollection collection;
	}
}
