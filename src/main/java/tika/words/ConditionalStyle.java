package tika.words;

/**
 * Represents conditional formatting applied to a particular row or column in a table when it has a particular conditional style type.
 */
public final class ConditionalStyle implements InheritedShadingSource, ContentNode2, AttrSource, BorderAttributes, Cloneable
{
    /**
     * Internal override type: 1 to 12 for the twelve ConditionalStyleType values, so FIRST_ROW is
     * 1. The collection uses 0 for an unknown type. The owning collection also stores this style
     * under this value as its key.
     */
    private int overrideType;
    private CellFormat3 borderAttrs;
    private RunProperties2 runAttrs;
    private ParagraphProperties2 paraAttrs;
    private RowProperties shadingAttrs;
    private RowProperties cellAttrs;
    /**
     * Must be set before any inherited lookup, getFont or getParagraphFormat is called, because
     * those use it without a null check.
     */
    private TableStyle parentStyle;
    /**
     * The paragraphFormat, font and borders wrappers are created lazily and then kept.
     * clearFormatting leaves them as they are; deepCopy clears them on the copy.
     */
    private ParagraphFormat paragraphFormat;
    private Font font;
    private BorderCollection borders;

    ConditionalStyle(int type)
    {
        this(type, null);
    }
    ConditionalStyle(int type, TableStyle parent)
    {
        overrideType = type;
        parentStyle = parent;
    }

    /**
     Gets the type of this conditional style.
     Read-only ConditionalStyleType.
     */
     public final int getType()
    {
        // This reverses ConditionalStyleCollection.toStyleIndex: override type n maps to
        // ConditionalStyleType n - 1. Type 0, and any other unmapped value, reports FIRST_ROW.
        switch (overrideType)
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

    /**
     Returns the internal override type of this conditional style.
     */
     final int getTypeIndex()
    {
        return this.overrideType;
    }

     /**
     Removes all formatting from this conditional style.
     */
     public final void clearFormatting()
    {
        // This empties the collections but keeps the objects. The Shading object lives in
        // borderAttrs, so the next getShading call creates a new one.
        if (paraAttrs != null) paraAttrs.clear();
        if (runAttrs != null) runAttrs.clear();
        if (shadingAttrs != null) shadingAttrs.clear();
        if (cellAttrs != null) cellAttrs.clear();
        if (borderAttrs != null) borderAttrs.clear();
    }

    /**
     Retrieves the value of the paragraph attribute set on this conditional style,
     or the inherited value if it is not set.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final Object fetchParaAttr(int id)
    {
        Object o = (paraAttrs != null) ?  (paraAttrs.get(id)) : null;
        if (o != null)
            return o;

        return fetchInheritedParaAttr(id);
    }

    /**
     Fetches the inherited value of a paragraph attribute, ignoring the value set on this conditional style.
     The base table styles are searched first, then the parent table style and finally the document defaults.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final Object fetchInheritedParaAttr(int id)
    {
        Object o;
        // 1: paragraph attributes
        if ((o = this.findConditionalAttr(1, id)) != null)
            return o;
        if ((o = parentStyle.fetchStyleParaAttr(id, 0)) != null)
            return o;

        return parentStyle.getStyles().getDefaultParaAttrs().fetchAttr(id);
    }

    /**
     Retrieves the value of the paragraph attribute directly set on this conditional style.
     Returns null if the attribute is not set.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final Object getDirectParaAttr(int id)
    {
        if (paraAttrs != null)
            return paraAttrs.getDirect(id);
        return null;
    }

    /**
     Removes all direct paragraph attributes.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final void clearParaAttrs()
    {
        if (paraAttrs != null) paraAttrs.clear();
    }

    /**
     Removes the specific paragraph attribute.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final void removeParaAttr(int id)
    {
        if (paraAttrs != null) paraAttrs.remove(id);
    }

    /**
     Sets a specific paragraph attribute.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final void setParaAttr(int id, Object value)
    {
        getParaAttrs().setAttr(id, value);
    }

    /**
     Retrieves the value of the run attribute directly set on this conditional style.
     Returns null if the attribute is not set.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final Object getDirectRunAttr(int id)
    {
        if (runAttrs != null)
            return runAttrs.getDirect(id);
        return null;
    }

    /**
     Fetches the inherited value of a run attribute, ignoring the value set on this conditional style.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final Object fetchInheritedRunAttr(int id)
    {
        Object o;
        // 0: run attributes
        if ((o = this.findConditionalAttr(0, id)) != null)
            return o;

        // Unlike the paragraph lookup, there is no separate document-default step here; the run
        // lookup ends at the parent table style.
        return parentStyle.fetchStyleRunAttr(id, true);
    }

    /**
     Removes all direct run attributes.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final void clearRunAttrs()
    {
        if (runAttrs != null) runAttrs.clear();
    }

    /**
     Removes a specific run attribute.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final void removeRunAttr(int id)
    {
        if (runAttrs != null) runAttrs.remove(id);
    }

    /**
     Sets a single run attribute.
     */
     @Override
     @ReservedForInternalUse
     @Deprecated
     public final void setRunAttr(int id, Object value)
    {
        getRunAttrs().setAttr(id, value);
    }

    /**
     Looks up the attribute in the same conditional style of the base table styles.
     */
    private Object findConditionalAttr(int attrCollectionType, int id)
    {
        Object o;
        TableStyle s = parentStyle;
        // The walk starts at the parent's base style, not the parent, because the parent's
        // collection is where this style itself is stored. It ends at the first base that safeCast
        // does not yield as a TableStyle.
        while ((s = tika.words.internal.CollectionUtil.safeCast(s.getBaseStyleInternal(), TableStyle.class)) != null)
        {
            // hasStyle is checked first, so getOrCreateStyle only fetches here and never adds a
            // style to a base table style.
            if (s.getConditionalStyles().hasStyle(overrideType))
            {
                PropertyCollection attrs = s.getConditionalStyles().getOrCreateStyle(overrideType).getAttrCollection(attrCollectionType);
                // A base style may hold this conditional style without ever having created the
                // requested attribute collection.
                if (attrs != null)
                {
                    if ((o = attrs.get(id)) != null)
                        return o;
                }
            }
        }
        return null;
    }

    /**
     Retrieves the inherited value of a cell attribute.
     */
    private Object fetchInheritedCellAttr(int attrKey)
    {
        Object o;

        // 2: border attributes
        if ((o = findConditionalAttr(2, attrKey)) != null)
            return o;

        return parentStyle.fetchCellAttr(attrKey);
    }

    /**
     Retrieves the value of a specific cell attribute, set or inherited.
     */
    private Object fetchBorderOrCellAttr(int attrKey)
    {
        Object o = null;
        if (borderAttrs != null) o = borderAttrs.get(attrKey);
        if (o != null)
            return o;

        return fetchInheritedCellAttr(attrKey);
    }

    /**
     Exposes the formatting of paragraphs of this conditional style.
     */
     public final ParagraphFormat getParagraphFormat()
    {
        if (paragraphFormat == null)
            paragraphFormat = new ParagraphFormat(this, parentStyle.getStyles());

        return paragraphFormat;
    }

    /**
     Exposes the formatting of runs of this conditional style.
     */
     public final Font getFont()
    {
        if (font == null)
            font = new Font(this, parentStyle.getDocument());

        return font;
    }

    /**
     Specifies the shading for a conditional table style.
     Read-only Shading.
     */
     public final Shading getShading()
    {
        // The Shading is stored in borderAttrs under its own key, so later calls return the same
        // instance. Requesting it therefore makes hasBorderAttrs true even when nothing else is
        // set.
        Shading shading = (Shading)getBorderAttrs().get(3170);
        if (shading == null)
        {
            	shading = new Shading(this, 3170);
            	getBorderAttrs().setAttr(3170, shading);
        }
        return shading;
    }

    /**
     Specifies the borders for a conditional table style.
     Read-only BorderCollection.
     */
     public final BorderCollection getBorders()
    {
        if (borders == null)
            borders = new BorderCollection(this);

        return borders;
    }

    /**
     Specifies the amount of left cell padding (in points) for a conditional table style.
     Read/write double.
     */
     public final double getLeftPadding()
    {
        // Stored values are in twips, twenty per point, so 180 twips reads back as 9.0 points. The
        // lookup, direct or inherited, is expected to yield an Integer.
        int pad = (int)this.fetchBorderOrCellAttr(3090);
        return pad / 20.0;
    }
    /**
     * @param value
     */
	public final void setLeftPadding(double value)
    {
        // The value is stored through toTwips so that the padding getters can divide by 20.
        getBorderAttrs().setAttr(3090, tika.words.internal.CollectionUtil.toTwips(value));
    }

    /**
     Specifies the amount of right cell padding (in points) for a conditional table style.
     Read/write double.
     */
     public final double getRightPadding()
    {
        int pad = (int)this.fetchBorderOrCellAttr(3100);
        return pad / 20.0;

    }

	/**
     * @param value
     */
	public final void setRightPadding(double value)
    {
        getBorderAttrs().setAttr(3100, tika.words.internal.CollectionUtil.toTwips(value));
    }

    /**
     Specifies the amount of top cell padding (in points) for a conditional table style.
     Read/write double.
     */
     public final double getTopPadding()
    {
        int pad = (int)fetchBorderOrCellAttr(3070);
        return pad / 20.0;
    }

	/**
     * @param value
     */
	public final void setTopPadding(double value)
    {
        getBorderAttrs().setAttr(3070, tika.words.internal.CollectionUtil.toTwips(value));
    }

    /**
     Specifies the amount of bottom cell padding (in points) for a conditional table style.
     Read/write double.
     */
     public final double getBottomPadding()
    {
        int pad = (int)fetchBorderOrCellAttr(3080);
        return pad / 20.0;
    }

	/**
     * @param value
     */
	public final void setBottomPadding(double value)
    {
        getBorderAttrs().setAttr(3080, tika.words.internal.CollectionUtil.toTwips(value));
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final tika.words.internal.SimpleMap<Integer, Integer> getPossibleBorderKeys()
    {
        return CellFormat3.possibleKeys;
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final Object getDirectBorderAttr(int attrKey)
    {
        if (borderAttrs != null)
            return borderAttrs.get(attrKey);
        return null;
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final Object fetchInheritedBorderAttr(int attrKey)
    {
        Object o;
        if ((o = findConditionalAttr(2, attrKey)) != null)
            return o;

        return CellFormat3.fetchDefaultAttr(attrKey);
    }
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final void setBorderAttr(int attrKey, Object val)
    {
        getBorderAttrs().setAttr(attrKey, val);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public final Object fetchInheritedShadingAttr(int attrId)
    {
        return fetchInheritedCellAttr(attrId);
    }

    /**
     Contains collection of paragraph attributes set at this conditional style.
     */
     final ParagraphProperties2 getParaAttrs()
    {
        // Created on first access. equalsCore calls these getters, so comparing two styles
        // allocates any missing collections on both.
        if (paraAttrs == null)
            paraAttrs = new ParagraphProperties2();
        return paraAttrs;
    }
	/**
     * @param value
     */
	final void setParaAttrs(ParagraphProperties2 value)
    {
        paraAttrs = value;
    }

     final boolean hasParaAttrs()
    {
        // An allocated but empty collection counts as absent. This matches equalsCore, where a
        // missing collection compares as an empty one.
        return paraAttrs != null && (paraAttrs.getCount() > 0);
    }

    /**
     Contains the collection of conditional style run attributes.
     */
    final RunProperties2 getRunAttrs()
    {
        if (runAttrs == null)
            runAttrs = new RunProperties2();
        return runAttrs;
    }
	/**
     * @param value
     */
	final void setRunAttrs(RunProperties2 value)
    {
        runAttrs = value;
    }
    
    final boolean hasRunAttrs()
    {
        return runAttrs != null && (runAttrs.getCount() > 0);
    }


    /**
     Contains the collection of conditional style shading attributes.
     */
    final RowProperties getShadingAttrs()
    {
        if (shadingAttrs == null)
            shadingAttrs = new RowProperties();
        return shadingAttrs;
    }
	/**
     * @param value
     */
	final void setShadingAttrs(RowProperties value)
    {
        shadingAttrs = value;
    }
    
    final boolean hasShadingAttrs()
    {
        return shadingAttrs != null && (shadingAttrs.getCount() > 0);
    }

    /**
     Contains the collection of conditional style cell attributes.
     */
    final RowProperties getCellAttrs()
    {
        if (cellAttrs == null)
            cellAttrs = new RowProperties();
        return cellAttrs;
    }
    /**
     * @param value
     */
	final void setCellAttrs(RowProperties value)
    {
        cellAttrs = value;
    }

     final boolean hasCellAttrs()
    {
        return cellAttrs != null && (cellAttrs.getCount() > 0);
    }

    /**
     Contains the collection of conditional style border attributes.
     */
    final CellFormat3 getBorderAttrs()
    {
        if (borderAttrs == null)
            borderAttrs = new CellFormat3();
        return borderAttrs;
    }
    /**
     * @param value
     */
    final void setBorderAttrs(CellFormat3 value)
    {
        borderAttrs = value;
    }

    final boolean hasBorderAttrs()
    {
        return borderAttrs != null && (borderAttrs.getCount() > 0);
    }

    /**
     Specifies that the conditional style has attributes set.
     */
    final boolean hasAnyAttrs()
    {
        // True only if at least one of the five collections holds an entry.
        return hasShadingAttrs() || hasCellAttrs() || hasBorderAttrs() || hasParaAttrs() || hasRunAttrs();
    }

    // 0: run attributes, 1: paragraph attributes, 2: border attributes
    final WordAttrCollection getAttrCollection(int dest)
    {
        // Returns the field itself, which is null when the collection was never created. Shading
        // and cell attributes cannot be reached through this switch.
        switch (dest)
        {
            case 1:
                return paraAttrs;

            case 0:
                return runAttrs;

            case 2:
                return borderAttrs;

            default:
                throw new IllegalStateException("Unexpected AttrCollectionType value.");
        }
    }

    /**
     Creates a copy of this ConditionalStyle object.
     */
    final ConditionalStyle deepCopy()
    {
        // The clone is shallow first, so overrideType and parentStyle carry over. The cached
        // paragraphFormat, font and borders fields are cleared so the copy creates its own. The
        // five attribute collections are replaced below with deep clones.
        ConditionalStyle copy = (ConditionalStyle)memberwiseClone();
        copy.paragraphFormat = null;
        copy.font = null;
        copy.borders = null;

        if (paraAttrs != null) copy.paraAttrs = (ParagraphProperties2)paraAttrs.deepClone();
        if (runAttrs != null) copy.runAttrs = (RunProperties2)runAttrs.deepClone();
        if (shadingAttrs != null) copy.shadingAttrs = (RowProperties)shadingAttrs.deepClone();
        if (cellAttrs != null) copy.cellAttrs = (RowProperties)cellAttrs.deepClone();
        if (borderAttrs != null) copy.borderAttrs = (CellFormat3)borderAttrs.deepClone();

        return copy;
    }

    /**
     Sets the parent table style.
     */
    final void setParentStyle(TableStyle value)
    {
        parentStyle = value;
    }

    /**
     Checks whether this conditional style is equal to the other conditional style.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (tika.words.internal.CollectionUtil.referenceEquals(null, obj))
            return false;
        if (tika.words.internal.CollectionUtil.referenceEquals(this, obj))
            return true;
        // The class comparison is exact. Together with the null check above, it ensures the cast
        // below cannot fail.
        if (ConditionalStyle.class != obj.getClass())
            return false;

        return equalsCore((ConditionalStyle)obj);
    }

    /**
     Compares the type and all attributes; the parent style is not compared.
     */
    final boolean equalsCore(ConditionalStyle value)
    {
        if (value == null)
            return false;

        // The getters create empty collections on both objects as a side effect, so a missing
        // collection and an empty one compare equal. parentStyle is not part of equality.
        return overrideType == value.overrideType
            && getRunAttrs().isEqual(value.getRunAttrs(), Style.attrComparisonOptions)
            && getParaAttrs().isEqual(value.getParaAttrs(), Style.attrComparisonOptions)
            && getBorderAttrs().isEqual(value.getBorderAttrs(), Style.attrComparisonOptions)
            && getCellAttrs().isEqual(value.getCellAttrs(), Style.attrComparisonOptions)
            && getShadingAttrs().isEqual(value.getShadingAttrs(), Style.attrComparisonOptions);
    }

    /**
     Returns a hash code that is used to discover duplicates of conditional styles.
     */
    @Override
    public final int hashCode()
    {
        // Each step is hash * 397 XOR the next part; * binds tighter than ^, and int
        // multiplication wraps on overflow. Empty and missing collections both add 0, which is
        // consistent with equalsCore. For a type 1 style with no attributes: 397, then 157609, and
        // so on.
        int hash = overrideType * 397 ^ (hasRunAttrs() ? runAttrs.getHashCode(Style.attrComparisonOptions) : 0);
        hash = hash * 397 ^ (hasParaAttrs() ? paraAttrs.getHashCode(Style.attrComparisonOptions) : 0);
        hash = hash * 397 ^ (hasBorderAttrs() ? borderAttrs.getHashCode(Style.attrComparisonOptions) : 0);
        hash = hash * 397 ^ (hasCellAttrs() ? cellAttrs.getHashCode(Style.attrComparisonOptions) : 0);
        hash = hash * 397 ^ (hasShadingAttrs() ? shadingAttrs.getHashCode(Style.attrComparisonOptions) : 0);
        return hash;
    }

    /**
     Returns a shallow copy of this object.
     */
    protected final Object memberwiseClone()
    {
    		// The class implements Cloneable, so clone() does not throw here; the catch only
    		// satisfies the checked exception.
    		try
    		{
    			return clone();
    		}
    		catch (CloneNotSupportedException e)
    		{
    			throw new IllegalStateException(e);
    		}
    }
}
