package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;

/**
 Represents a conditional style applied to the special areas of a table.
 <p>
 The formatting of a conditional style always adds to the formatting of a parent
 style.</p>
 */
public final class ConditionalStyle implements ShadingAttrSource, IFormattingSource, ParaAttrSource, BorderAttributeHost, Cloneable
{

	/**
	 Creates a new conditional style.
	 */
	ConditionalStyle(int overrideType)
	{
		// Leaves the parent unset. Methods that read parentStyle need setParentStyle first, for
		// example through ConditionalStyleCollection.addStyle.
		this(overrideType, null);
	}

	/**
	 Creates a new conditional style.
	 */
	ConditionalStyle(int overrideType, TableStyle parentStyle)
	{
		// overrideType is the internal key 1 to 12 used by ConditionalStyleCollection, not a
		// ConditionalStyleType value; getType converts it.
		this.overrideType = overrideType;
		this.parentStyle = parentStyle;
	}

	/**
	 Clears all formatting for the conditional style.
	 */
	public void clearFormatting()
	{
		// Only collections already created are emptied. Absent ones stay null, and the parent
		// style is kept.
		if (this.paraAttrs != null)
		{
			this.paraAttrs.clear();
		}
		if (this.runAttrs != null)
		{
			this.runAttrs.clear();
		}
		if (this.shadingAttrs != null)
		{
			this.shadingAttrs.clear();
		}
		if (this.cellAttrs != null)
		{
			this.cellAttrs.clear();
		}
		if (this.borderAttrs != null)
		{
			this.borderAttrs.clear();
		}
	}
	/**
	 Creates a copy of the ConditionalStyle object.
	 */
	final ConditionalStyle deepCopy()
	{
		// The clone is shallow, so each attribute collection is then replaced by a deep clone and
		// edits to the copy stay off this style. parentStyle is still copied as a reference; the
		// cached paragraphFormat, font and borders fields are reset so the copy creates its own.
		ConditionalStyle style = (ConditionalStyle)memberwiseClone();
		style.paragraphFormat = null;
		style.font = null;
		style.borders = null;
		if (this.paraAttrs != null)
		{
			style.paraAttrs = (ParagraphAttrCollection)paraAttrs.deepClone();
		}
		if (this.runAttrs != null)
		{
			style.runAttrs = (RunAttrCollection)runAttrs.deepClone();
		}
		if (this.shadingAttrs != null)
		{
			style.shadingAttrs = (PropertyCollection)shadingAttrs.deepClone();
		}
		if (this.cellAttrs != null)
		{
			style.cellAttrs = (PropertyCollection)cellAttrs.deepClone();
		}
		if (this.borderAttrs != null)
		{
			style.borderAttrs = (CellProperties)borderAttrs.deepClone();
		}

		return style;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Null and identity are checked first; objects of different runtime classes never compare
		// equal.
		if (NodeUtils.isSame(null, obj))
		{
			return false;
		}
		if (NodeUtils.isSame(this, obj))
		{
			return true;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		return this.equalsStyle((ConditionalStyle)obj);
	}
	final boolean equalsStyle(ConditionalStyle other)
	{
		if (other == null)
		{
			return false;
		}

		// Keys in Style.inheritableAttrKeys are ignored on both sides. The getters create an empty
		// collection on whichever side lacks one.
		return (overrideType == other.overrideType) && (this.getRunAttrs().equalsExcept(other.getRunAttrs(), Style.unusedFlagsIndex) && this.getParaAttrs().equalsExcept(other.getParaAttrs(), Style.unusedFlagsIndex) && this.getBorderAttrs().equalsExcept(other.getBorderAttrs(), Style.unusedFlagsIndex) && this.getCellAttrs().equalsExcept(other.getCellAttrs(), Style.unusedFlagsIndex) && this.getShadingAttrs().equalsExcept(other.getShadingAttrs(), Style.unusedFlagsIndex));
	}

	@Override
	public int hashCode()
	{
		// Each step multiplies by 397 and XORs in the next collection hash; a missing or empty
		// collection adds 0. The same inheritable keys that equalsStyle ignores are skipped here.
		final int multiplier = 397;
		int hashCode = this.overrideType;
		hashCode = multiplier * hashCode ^ (this.hasRunAttrs() ? this.runAttrs.hashCodeExcept(Style.unusedFlagsIndex) : 0);
		hashCode = multiplier * hashCode ^ (this.hasParaAttrs() ? this.paraAttrs.hashCodeExcept(Style.unusedFlagsIndex) : 0);
		hashCode = multiplier * hashCode ^ (this.hasBorderAttrs() ? this.borderAttrs.hashCodeExcept(Style.unusedFlagsIndex) : 0);
		hashCode = multiplier * hashCode ^ (this.hasCellAttrs() ? this.cellAttrs.hashCodeExcept(Style.unusedFlagsIndex) : 0);
		hashCode = multiplier * hashCode ^ (this.hasShadingAttrs() ? this.shadingAttrs.hashCodeExcept(Style.unusedFlagsIndex) : 0);
		return hashCode;
	}

	final void setParentStyle(TableStyle parentStyle)
	{
		this.parentStyle = parentStyle;
	}

	//BorderAttributeHost
	/**
	 Fetches the "own" value of the property or null if the property is not set.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object getDirectBorderAttr(int key)
	{
		// Reads through get, not getOwn, and returns null without creating the collection.
		if (this.borderAttrs != null)
		{
			return this.borderAttrs.get(key);
		}
		else
		{
			return null;
		}
	}

	/**
	 Fetches the default value of the property or inherited property value.
	 If the property is not explicitly or implicitly set, returns the default value for that property.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object fetchInheritedBorderAttr(int key)
	{
		// Fetch the inherited property value. 
		Object value = this.findConditionalAttr(2, key);
		if (value != null)
		{
			return value;
		}
		// On a miss this falls back to the CellProperties default, not to the parent style as cell
		// and shading lookups do.
		return CellProperties.getDefaultAttr(key);
	}

	/**
	 Changes the "own" value of the property.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void setBorderAttr(int key, Object value)
	{
		// Creates the border collection on first write.
		this.getBorderAttrs().setLocal(key, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final ChangeMap<Integer, Integer> getPossibleBorderKeys()
	{
		return CellProperties.possibleBorderKeys;
	}
	//End BorderAttributeHost

	//ShadingAttrSource
	/**
	 Fetches the default value of the property or inherited property value.
	 If the property is not explicitly or implicitly set, returns the default value for that property.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object fetchInheritedShadingAttr(int key)
	{
		// Shading is looked up along the cell chain: same-type conditional styles of based-on
		// table styles first, then the parent table style.
		return this.fetchInheritedCellAttr(key);
	}
	//End ShadingAttrSource

	//ParaAttrSource
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void setParaAttr(int key, Object value)
	{
		this.getParaAttrs().setLocal(key, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void removeParaAttr(int key)
	{
		if (this.paraAttrs != null)
		{
			this.paraAttrs.remove(key);
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void clearParaAttrs()
	{
		if (this.paraAttrs != null)
		{
			this.paraAttrs.clear();
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object fetchInheritedParaAttr(int key)
	{
		//Fetch the inherited property value. 
		Object value = this.findConditionalAttr(1, key);
		if (value != null)
		{
			return value;
		}
		// Falls back to the parent table style, then to the defaults of its style collection;
		// parentStyle must be set here.
		value = this.parentStyle.getEffectiveParaAttr(key, 0);
		if (value != null)
		{
			return value;
		}
		return this.parentStyle.getStyles().getDefaultParagraphAttributes().getValueOrDefault(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object getDirectParaAttr(int key)
	{
		if (this.paraAttrs != null)
		{
			// Returns only values set on this style; inherited ones come from
			// fetchInheritedParaAttr.
			return this.paraAttrs.getOwn(key);
		}
		else
		{
			return null;
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object fetchParaAttr(int key)
	{
		Object value;
		// The own value comes first; null means unset and triggers inheritance.
		if (this.paraAttrs != null)
		{
			value = this.paraAttrs.get(key);
		}
		else
		{
			value = null;
		}
		if (value != null)
		{
			return value;
		}
		return this.fetchInheritedParaAttr(key);
	}
	//End ParaAttrSource

	//IFormattingSource
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object getDirectRunAttr(int key)
	{
		if (this.runAttrs != null)
		{
			return this.runAttrs.getOwn(key);
		}
		else
		{
			return null;
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Object fetchInheritedRunAttr(int key)
	{
		// Type 0 selects the run attributes in getAttrCollection.
		Object value = this.findConditionalAttr(0, key);
		if (value != null)
		{
			return value;
		}
		// Falls back to the parent table style's resolved value; parentStyle must be set.
		return this.parentStyle.resolveAttr(key, true);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void setRunAttr(int key, Object value)
	{
		this.getRunAttrs().setLocal(key, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void removeRunAttr(int key)
	{
		if (this.runAttrs != null)
		{
			this.runAttrs.remove(key);
		}
	}
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void clearRunAttrs()
	{
		if (this.runAttrs != null)
		{
			this.runAttrs.clear();
		}
	}
	//End IFormattingSource

	// Walks up the based-on table styles and returns the first value set in their conditional style of the same type.
	private Object findConditionalAttr(int type, int id)
	{
		// Starts at the parent's based-on style, so the parent's own conditional styles are not
		// read here. The loop ends at the first ancestor that is null or not a TableStyle.
		TableStyle table = this.parentStyle;
		while ((table = NodeUtils.castOrNull(table.getBasedOnStyle(), TableStyle.class)) != null)
		{
			// containsType is checked first so getOrCreate adds no empty entries to an ancestor's
			// collection.
			if (table.getConditionalStyles().containsType(this.overrideType))
			{
				// type is 0 for run, 1 for paragraph and 2 for border and cell attributes. The
				// result is null when that ancestor never created the collection.
				WordAttrCollection attrs = table.getConditionalStyles().getOrCreate(this.overrideType).getAttrCollection(type);
				if (attrs != null)
				{
					Object value = attrs.get(id);
					if (value != null)
					{
						return value;
					}
				}
			}
		}
		return null;
	}

	/**
	 Fetches the default value of the property or inherited property value.
	 If the property is not explicitly or implicitly set, returns the default value for that property.
	 */
	private Object fetchInheritedCellAttr(int id)
	{
		//Fetch the inherited property value. 
		Object value = this.findConditionalAttr(2, id);
		if (value != null)
		{
			return value;
		}
		// parentStyle must be set.
		return this.parentStyle.fetchCellAttr(id);
	}

	/**
	 Fetches the property value following the inheritance rules.
	 If the property is not explicitly or implicitly set, returns the default value for that property.
	 */
	private Object fetchBorderAttr(int id)
	{
		Object value;
		if (this.borderAttrs != null)
		{
			// The own border or cell value comes first, then the inherited one through
			// fetchInheritedCellAttr.
			value = this.borderAttrs.get(id);
		}
		else
		{
			value = null;
		}
		if (value != null)
		{
			return value;
		}
		else
		{
			return this.fetchInheritedCellAttr(id);
		}
	}

	/**
	 Returns an object that represents the paragraph formatting of the conditional style.
	 */
	public final ParagraphFormat getParagraphFormat()
	{
		if (this.paragraphFormat == null)
		{
			// Created once and cached; the parent style must be set at the first call.
			this.paragraphFormat = new ParagraphFormat(this, this.parentStyle.getStyles());
		}
		return this.paragraphFormat;
	}

	/**
	 Returns an object that represents the font formatting of the conditional style.
	 */
	public final Font getFont()
	{
		if (this.font == null)
		{
			this.font = new Font(this, this.parentStyle.getDocument());
		}
		return this.font;
	}

	/**
	 Returns an object that represents the shading formatting.

	 @return Specifies shading formatting.
	 */
	public final Shading getShading()
	{
		// Shading is stored in the border collection under key 3170. The first call stores a new
		// Shading locally, so hasBorderAttrs is true afterwards even if nothing else was set.
		Shading shd = (Shading)this.getBorderAttrs().get(3170);
		if (shd == null)
		{
			this.getBorderAttrs().setLocal(3170, (shd = new Shading(this, 3170)));
		}
		return shd;
	}

	/**
	 Returns the collection of borders of the conditional style.
	 */
	public final BorderCollection getBorders()
	{
		if (this.borders == null)
		{
			this.borders = new BorderCollection(this);
		}
		return this.borders;
	}

	/**
	 Represents the distance between the left edge of a cell and the cell
	 contents.
	 */
	public final double getLeftPadding()
	{
		// Stored in twips, 1/20 of a point, so dividing by 20.0 gives points: 108 twips is 5.4
		// points. The stored value must be an Integer or the cast throws.
		return ((Integer)this.fetchBorderAttr(3090)) / 20.0;
	}
	/**
	 Represents the distance between the left edge of a cell and the cell
	 contents.
	 */
	public final void setLeftPadding(double value)
	{
		// Converted back to twips on write, so 5.4 points stores 108.
		this.getBorderAttrs().setLocal(3090, NodeUtils.toTwips(value));
	}

	/**
	 Represents the distance between the right edge of a cell and the cell
	 contents.
	 */
	public final double getRightPadding()
	{
		return ((Integer)this.fetchBorderAttr(3100)) / 20.0;
	}
	/**
	 Represents the distance between the right edge of a cell and the cell
	 contents.
	 */
	public final void setRightPadding(double value)
	{
		this.getBorderAttrs().setLocal(3100, NodeUtils.toTwips(value));
	}

	/**
	 Represents the distance between the top edge of a cell and the cell contents.
	 */
	public final double getTopPadding()
	{
		return ((Integer)this.fetchBorderAttr(3070)) / 20.0;
	}
	/**
	 Represents the distance between the top edge of a cell and the cell contents.
	 */
	public final void setTopPadding(double value)
	{
		this.getBorderAttrs().setLocal(3070, NodeUtils.toTwips(value));
	}

	/**
	 Represents the distance between the bottom edge of a cell and the cell
	 contents.
	 */
	public final double getBottomPadding()
	{
		return ((Integer)this.fetchBorderAttr(3080)) / 20.0;
	}
	/**
	 Represents the distance between the bottom edge of a cell and the cell
	 contents.
	 */
	public final void setBottomPadding(double value)
	{
		this.getBorderAttrs().setLocal(3080, NodeUtils.toTwips(value));
	}

	public final int getType()
	{
		// Maps internal keys 1 to 12 onto ConditionalStyleType 0 to 11, for example 5 gives
		// ODD_ROW_BANDING (4). Any other key, including 0, reports FIRST_ROW.
		switch (this.overrideType)
		{
			case 1:
				return ConditionalStyleType.FIRST_ROW;
			case 2:
				return ConditionalStyleType.FIRST_COLUMN;
			case 3:
				return ConditionalStyleType.LAST_ROW;
			case 4:
				return ConditionalStyleType.LAST_COLUMN;
			case 5:
				return ConditionalStyleType.ODD_ROW_BANDING;
			case 6:
				return ConditionalStyleType.ODD_COLUMN_BANDING;
			case 7:
				return ConditionalStyleType.EVEN_ROW_BANDING;
			case 8:
				return ConditionalStyleType.EVEN_COLUMN_BANDING;
			case 9:
				return ConditionalStyleType.TOP_LEFT_CELL;
			case 10:
				return ConditionalStyleType.TOP_RIGHT_CELL;
			case 11:
				return ConditionalStyleType.BOTTOM_LEFT_CELL;
			case 12:
				return ConditionalStyleType.BOTTOM_RIGHT_CELL;
			default:
				return ConditionalStyleType.FIRST_ROW;
		}
	}

	final int getOverrideType()
	{
		return this.overrideType;
	}

	//paragraph properties collection.
	final ParagraphAttrCollection getParaAttrs()
	{
		if (this.paraAttrs == null)
		{
			this.paraAttrs = new ParagraphAttrCollection();
		}
		return this.paraAttrs;
	}
	final void setParaAttrs(ParagraphAttrCollection value)
	{
		this.paraAttrs = value;
	}
	final boolean hasParaAttrs()
	{
		// True only when the collection exists and holds at least one entry. An empty collection
		// made by the getter does not count.
		return (this.paraAttrs != null) && (this.paraAttrs.getCount() > 0);
	}

	//font properties collection.
	final RunAttrCollection getRunAttrs()
	{
		if (this.runAttrs == null)
		{
			this.runAttrs = new RunAttrCollection();
		}
		return this.runAttrs;
	}
	final void setRunAttrs(RunAttrCollection value)
	{
		this.runAttrs = value;
	}
	final boolean hasRunAttrs()
	{
		return (this.runAttrs != null) && (this.runAttrs.getCount() > 0);
	}
	//shading properties collection.
	final PropertyCollection getShadingAttrs()
	{
		if (this.shadingAttrs == null)
		{
			this.shadingAttrs = new PropertyCollection();
		}
		return this.shadingAttrs;
	}
	final void setShadingAttrs(PropertyCollection value)
	{
		this.shadingAttrs = value;
	}
	final boolean hasShadingAttrs()
	{
		return (this.shadingAttrs != null) && (this.shadingAttrs.getCount() > 0);
	}
	//cell properties collection.
	final PropertyCollection getCellAttrs()
	{
		if (this.cellAttrs == null)
		{
			this.cellAttrs = new PropertyCollection();
		}
		return this.cellAttrs;
	}
	final void setCellAttrs(PropertyCollection value)
	{
		this.cellAttrs = value;
	}
	final boolean hasCellAttrs()
	{
		return (this.cellAttrs != null) && (this.cellAttrs.getCount() > 0);
	}
	//border collection.
	final CellProperties getBorderAttrs()
	{
		if (this.borderAttrs == null)
		{
			this.borderAttrs = new CellProperties();
		}
		return this.borderAttrs;
	}
	final void setBorderAttrs(CellProperties value)
	{
		this.borderAttrs = value;
	}
	final boolean hasBorderAttrs()
	{
		return (this.borderAttrs != null) && (this.borderAttrs.getCount() > 0);
	}
	//Whether has any conditional attributes.
	final boolean hasAnyAttrs()
	{
		// True when any of the five collections holds at least one entry.
		return this.hasShadingAttrs() || this.hasCellAttrs() || this.hasBorderAttrs() || this.hasParaAttrs() || this.hasRunAttrs();
	}

	final WordAttrCollection getAttrCollection(int type)
	{
		// Returns the field as it is, which may be null. Shading and cell collections cannot be
		// reached by type, and an unknown type throws.
		switch (type)
		{
			case 0:
				return this.runAttrs;
			case 1:
				return this.paraAttrs;
			case 2:
				return this.borderAttrs;
			default:
				throw new IllegalStateException("Unexpected AttrCollectionType value.");
		}
	}

	private int overrideType;
	private ParagraphAttrCollection paraAttrs;
	private RunAttrCollection runAttrs;
	private PropertyCollection shadingAttrs;
	private PropertyCollection cellAttrs;
	private CellProperties borderAttrs;
	private TableStyle parentStyle;
	private ParagraphFormat paragraphFormat;
	private Font font;
	private BorderCollection borders;

	protected Object memberwiseClone()
	{
		try
		{
			// Object.clone copies fields shallowly; the class implements Cloneable, so the catch
			// is not reached.
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
