/*
 * Holds the page and section layout values for one section: margins, page size, columns, page and
 * line numbering, note placement, borders and grid settings. Callers fill an instance through the
 * setters and then pass it to intern. intern looks for an equal instance in the owner's
 * internCache and returns it, or stores the argument as the new entry when there is none. Matching
 * there depends on equals and on the base class hash, which is fed by addHashFields, so those two
 * must always cover the same fields. Borders is the only member created lazily, on the first
 * getBorders call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Section-level layout values held for a document container. Every setter calls checkNotFrozen
 * before writing. Equality and hashing cover all fields except columnOffsetBase, so instances can
 * be pooled through intern.
 */
final class LayoutSectionFormat extends PropertiesBase
{
	/**
	 * The container goes to the base class and becomes the owner. getBorders passes that owner to
	 * every Borders it creates, and intern uses it to reach internCache.
	 */
	LayoutSectionFormat(LayoutPropertyPools container)
	{
		super(container);
	}

	@Override
	public final boolean equals(Object obj) 
	{
		if (obj == this)
			return true;
		// isEquivalent runs before the cast below. The cast relies on it to reject null and
		// objects of other types.
		if (!isEquivalent(obj))
			return false;
		// The borders term in the chain below calls getBorders on both sides. Comparing two
		// instances can therefore allocate a Borders on either one, frozen or not.
		LayoutSectionFormat other = (LayoutSectionFormat)obj;
		// Any field added to this chain must also be added to addHashFields. Otherwise equal
		// instances could hash differently and miss each other in the intern cache.
		return this.sectionStart == other.sectionStart
            && this.topMargin == other.topMargin
            && this.bottomMargin == other.bottomMargin
            && this.leftMargin == other.leftMargin
            && this.headerDistance == other.headerDistance
            && this.footerDistance == other.footerDistance
            && this.pageWidth == other.pageWidth
            && this.pageHeight == other.pageHeight
            && this.firstPageDifferent == other.firstPageDifferent
            && this.evenOddDiffer == other.evenOddDiffer
            && this.borderDistanceFrom == other.borderDistanceFrom
            && this.borderAppliesTo == other.borderAppliesTo
            && this.suppressHeaders == other.suppressHeaders
            && this.pageNumberStyle == other.pageNumberStyle
            && this.columnSpacing == other.columnSpacing
            && this.columnCount == other.columnCount
            && this.restartNumbering == other.restartNumbering
            && this.pageStartingNumber == other.pageStartingNumber
            && this.firstPageTray == other.firstPageTray
            && this.otherPagesTray == other.otherPagesTray
            && this.orientation == other.orientation
            && this.lineNumberRestartMode == other.lineNumberRestartMode
            && this.lineStartingNumber == other.lineStartingNumber
            && this.lineNumberDistance == other.lineNumberDistance
            && this.lineNumberCountBy == other.lineNumberCountBy
            && this.lineNumberGap == other.lineNumberGap
            && this.footnoteSpacing == other.footnoteSpacing
            && this.endnoteSpacing == other.endnoteSpacing
            && this.footnoteStartingNumber == other.footnoteStartingNumber
            && this.endnotePosition == other.endnotePosition
            && this.footerOffset == other.footerOffset
            && this.gutterPosition == other.gutterPosition
            && this.borderOffsetType == other.borderOffsetType
            && this.verticalAlignment == other.verticalAlignment
            && this.textDirection == other.textDirection
            && this.sectionType == other.sectionType
            && this.docGridType == other.docGridType
            && this.suppressBlankPages == other.suppressBlankPages
            && this.unlimitedWidth == other.unlimitedWidth
            && this.charsPerLine == other.charsPerLine
            && this.suppressEndnotes == other.suppressEndnotes
            && NodeUtils.areEqual(this.getBorders(), other.getBorders())
            && ArrayUtils.areEqual(this.columnWidths, other.columnWidths)
            && ArrayUtils.areEqual(this.columnOffsets, other.columnOffsets);
	}
	
	@Override
	public final int hashCode() 
	{
		// The hash is built by the base class from the values that addHashFields feeds it.
		return super.hashCode();
	}

	/**
	 * This must cover the same fields as equals. columnOffsetBase is absent from both, so two
	 * instances differing only in that base count as equal and share one cache entry.
	 */
	@Override
	protected final void addHashFields() 
	{
		// The feed follows the same order as the equals chain. A field missing from one list then
		// stands out when the two lists are read side by side.
		addHashInt(this.sectionStart);
        addHashInt(this.topMargin);
        addHashInt(this.bottomMargin);
        addHashInt(this.leftMargin);
        addHashInt(this.headerDistance);
        addHashInt(this.footerDistance);
        addHashInt(this.pageWidth);
        addHashInt(this.pageHeight);
        addHashBoolean(this.firstPageDifferent);
        addHashBoolean(this.evenOddDiffer);
        addHashInt(this.borderDistanceFrom);
        addHashInt(this.borderAppliesTo);
        addHashBoolean(this.suppressHeaders);
        addHashInt(this.pageNumberStyle);
        addHashInt(this.columnSpacing);
        addHashInt(this.columnCount);
        addHashBoolean(this.restartNumbering);
        addHashInt(this.pageStartingNumber);
        addHashInt(this.firstPageTray);
        addHashInt(this.otherPagesTray);
        addHashInt(this.orientation);
        addHashInt(this.lineNumberRestartMode);
        addHashInt(this.lineStartingNumber);
        addHashInt(this.lineNumberDistance);
        addHashInt(this.lineNumberCountBy);
        addHashInt(this.lineNumberGap);
        addHashInt(this.footnoteSpacing);
        addHashInt(this.endnoteSpacing);
        addHashInt(this.footnoteStartingNumber);
        addHashInt(this.endnotePosition);
        addHashInt(this.footerOffset);
        addHashInt(this.gutterPosition);
        addHashInt(this.borderOffsetType);
        addHashInt(this.verticalAlignment);
        addHashInt(this.textDirection);
        addHashInt(this.sectionType);
        addHashInt(this.docGridType);
        addHashBoolean(this.suppressBlankPages);
        addHashBoolean(this.unlimitedWidth);
        addHashInt(this.charsPerLine);
        addHashBoolean(this.suppressEndnotes);
        // getBorders creates a Borders on first read. Hashing and comparing therefore never see a
        // null borders value, and an instance with no borders set matches one holding a fresh
        // empty Borders only if NodeUtils.areEqual treats them as equal.
        addHashObject(this.getBorders());
        // Both arrays are null until their setters run, and they are passed here unchanged.
        addIntListHash(this.columnWidths);
        addIntListHash(this.columnOffsets);
	}

	final int getSectionStart() 
	{
		return sectionStart;
	}
	
	final void setSectionStart(int value) 
	{
		checkNotFrozen();
		sectionStart = value;
	}
	
	final int getTopMargin() 
	{
		return topMargin;
	}
	
	final void setTopMargin(int topMargin) 
	{
		checkNotFrozen();
		this.topMargin = topMargin;
	}
	
	final int getBottomMargin() 
	{
		return bottomMargin;
	}
	
	final void setBottomMargin(int bottomMargin) 
	{
		checkNotFrozen();
		this.bottomMargin = bottomMargin;
	}
	
	final int getLeftMargin() 
	{
		return leftMargin;
	}
	
	final void setLeftMargin(int leftMargin) 
	{
		checkNotFrozen();
		this.leftMargin = leftMargin;
	}
	
	final int getHeaderDistance() 
	{
		return headerDistance;
	}
	
	final void setHeaderDistance(int headerDistance) 
	{
		checkNotFrozen();
		this.headerDistance = headerDistance;
	}
	
	final int getFooterDistance() 
	{
		return footerDistance;
	}
	
	final void setFooterDistance(int footerDistance) 
	{
		checkNotFrozen();
		this.footerDistance = footerDistance;
	}

	final int getPageWidth() 
	{
		return pageWidth;
	}
	
	/**
	 * No range check is made, so a negative width is stored as given. isNegativeDimension(true)
	 * then reports it.
	 */
	final void setPageWidth(int pageWidth) 
	{
		checkNotFrozen();
		this.pageWidth = pageWidth;
	}
	
	final int getPageHeight() 
	{
		return pageHeight;
	}
	
	final void setPageHeight(int pageHeight) 
	{
		checkNotFrozen();
		this.pageHeight = pageHeight;
	}

	final int getColumnSpacing() 
	{
		return columnSpacing;
	}
	
	final void setColumnSpacing(int columnSpacing) 
	{
		checkNotFrozen();
		this.columnSpacing = columnSpacing;
	}

	final int getColumnCount() 
	{
		return columnCount;
	}
	
	/**
	 * The count is stored separately from columnWidths and columnOffsets. Setting it does not
	 * resize either array, so it can differ from getColumnsCount: columnCount 3 with a two-element
	 * offsets array gives getColumnsCount 2.
	 */
	final void setColumnCount(int columnCount) 
	{
		checkNotFrozen();
		this.columnCount = columnCount;
	}
	
	final int getColumnsCount() 
	{
		// This is the length of columnOffsets, not the columnCount field. It throws if offsets
		// were never set, because the array starts as null.
		return columnOffsets.length;
	}   	

	final boolean getFirstPageDifferent() 
	{
		return firstPageDifferent;
	}
	
	final void setFirstPageDifferent(boolean firstPageDifferent) 
	{
		checkNotFrozen();
		this.firstPageDifferent = firstPageDifferent;
	}
	
	final boolean getEvenOddDiffer() 
	{
		return evenOddDiffer;
	}
	
	final void setEvenOddDiffer(boolean evenOddDiffer) 
	{
		checkNotFrozen();
		this.evenOddDiffer = evenOddDiffer;
	}

	final int[] getColumnWidths() 
	{
		return columnWidths;
	}
	
	/**
	 * The array is stored as given, and getColumnWidths returns that same reference. Writing into
	 * it changes equality and hash without passing checkNotFrozen.
	 */
	final void setColumnWidths(int[] columnWidths) 
	{
		checkNotFrozen();
		this.columnWidths = columnWidths;
	}
	
	/**
	 * Like getColumnWidths, this returns the stored array itself. Writing into it changes equality
	 * and hash without passing checkNotFrozen.
	 */
	final int[] getColumnOffsets() 
	{
		return columnOffsets;
	}
	
	/**
	 * The offsets and their base are replaced together so they always belong to the same call.
	 * Only the offsets take part in equality.
	 */
	final void setColumnOffsets(int[] columnOffsets, int columnOffsetBase) 
	{
		checkNotFrozen();
		this.columnOffsets = columnOffsets;
		this.columnOffsetBase = columnOffsetBase;
	}
	
	/**
	 * Because the base is outside equality, intern can return an instance whose base is not the
	 * caller's. Suppose A has offsets {0, 720} with base 100 and is stored first, and B has the
	 * same offsets with base 200. Interning B returns A, so getColumnOffsetBase yields 100.
	 */
	final int getColumnOffsetBase() 
	{
		return columnOffsetBase;
	}

	final int getBorderDistanceFrom() 
	{
		return borderDistanceFrom;
	}
	
	final void setBorderDistanceFrom(int value) 
	{
		checkNotFrozen();
		borderDistanceFrom = value;
	}
	
	final int getBorderAppliesTo() 
	{
		return borderAppliesTo;
	}
	
	final void setBorderAppliesTo(int value) 
	{
		checkNotFrozen();
		borderAppliesTo = value;
	}

	final Borders getBorders() 
	{
		// This lazy creation assigns the field without checkNotFrozen, so reading borders also
		// works on a frozen instance.
		if (this.borders == null)
			this.borders = new Borders(getOwner(), false);
		return borders;
	}
	
	/**
	 * Passing null is accepted. The next getBorders call then replaces it with a fresh Borders, so
	 * the getter never returns null.
	 */
	final void setBorders(Borders borders) 
	{
		checkNotFrozen();
		this.borders = borders;
	}
	
	final boolean getSuppressHeaders() 
	{
		return suppressHeaders;
	}
	
	final void setSuppressHeaders(boolean suppressHeaders) 
	{
		checkNotFrozen();
		this.suppressHeaders = suppressHeaders;
	}

	final int getPageNumberStyle() 
	{
		return pageNumberStyle;
	}
	
	final void setPageNumberStyle(int pageNumberStyle) 
	{
		checkNotFrozen();
		this.pageNumberStyle = pageNumberStyle;
	}

	final boolean getRestartNumbering() 
	{
		return restartNumbering;
	}
	
	final void setRestartNumbering(boolean restartNumbering) 
	{
		checkNotFrozen();
		this.restartNumbering = restartNumbering;
	}

	final int getPageStartingNumber() 
	{
		return pageStartingNumber;
	}
	
	/**
	 * Any negative value, not only the -1 that clearPageStartingNumber uses, makes
	 * getRestartPageNumbering false. For example, -5 gives false and 0 gives true.
	 */
	final void setPageStartingNumber(int value) 
	{
		checkNotFrozen();
		pageStartingNumber = value;
	}
	
	/**
	 * -1 marks "no starting number". getRestartPageNumbering reports false only for negative
	 * values.
	 */
	final void clearPageStartingNumber() 
	{
		checkNotFrozen();
		pageStartingNumber = -1;
	}
	
	/**
	 * Any value of 0 or more counts as a restart, including the default 0 of a new instance. This
	 * is independent of the restartNumbering flag.
	 */
	final boolean getRestartPageNumbering() 
	{
		return pageStartingNumber >= 0;
	}

	final int getFirstPageTray() 
	{
		return firstPageTray;
	}
	
	final void setFirstPageTray(int value) 
	{
		checkNotFrozen();
		firstPageTray = value;
	}
	
	final int getOtherPagesTray() 
	{
		return otherPagesTray;
	}
	
	final void setOtherPagesTray(int value) 
	{
		checkNotFrozen();
		otherPagesTray = value;
	}

	final int getOrientation() 
	{
		return orientation;
	}
	
	/**
	 * The orientation value is stored on its own. Setting it does not swap pageWidth and
	 * pageHeight.
	 */
	final void setOrientation(int value) 
	{
		checkNotFrozen();
		orientation = value;
	}
	
	final int getLineNumberRestartMode() 
	{
		return lineNumberRestartMode;
	}
	
	final void setLineNumberRestartMode(int value) 
	{
		checkNotFrozen();
		lineNumberRestartMode = value;
	}

	final int getLineStartingNumber() 
	{
		return lineStartingNumber;
	}
	
	final void setLineStartingNumber(int value) 
	{
		checkNotFrozen();
		lineStartingNumber = value;
	}
	
	final int getLineNumberDistance() 
	{
		return lineNumberDistance;
	}
	
	final void setLineNumberDistance(int lineNumberDistance) 
	{
		checkNotFrozen();
		this.lineNumberDistance = lineNumberDistance;
	}
	
	final int getLineNumberCountBy() 
	{
		return lineNumberCountBy;
	}
	
	final void setLineNumberCountBy(int value) 
	{
		checkNotFrozen();
		lineNumberCountBy = value;
	}
	
	final int getLineNumberGap() 
	{
		return lineNumberGap;
	}
	
	final void setLineNumberGap(int lineNumberGap) 
	{
		checkNotFrozen();
		this.lineNumberGap = lineNumberGap;
	}

	final int getFootnoteSpacing() 
	{
		return footnoteSpacing;
	}
	
	final void setFootnoteSpacing(int footnoteSpacing) 
	{
		checkNotFrozen();
		this.footnoteSpacing = footnoteSpacing;
	}
	
	final int getEndnoteSpacing() 
	{
		return endnoteSpacing;
	}
	
	final void setEndnoteSpacing(int endnoteSpacing) 
	{
		checkNotFrozen();
		this.endnoteSpacing = endnoteSpacing;
	}

	final int getFootnoteStartingNumber() 
	{
		return footnoteStartingNumber;
	}
	
	/**
	 * Unlike pageStartingNumber, this number has no clear method and no negative marker. A new
	 * instance reports 0 here.
	 */
	final void setFootnoteStartingNumber(int footnoteStartingNumber) 
	{
		checkNotFrozen();
		this.footnoteStartingNumber = footnoteStartingNumber;
	}

	final int getEndnotePosition() 
	{
		return endnotePosition;
	}
	
	final void setEndnotePosition(int endnotePosition) 
	{
		checkNotFrozen();
		this.endnotePosition = endnotePosition;
	}
	
	final int getFooterOffset() 
	{
		return footerOffset;
	}
	
	final void setFooterOffset(int footerOffset) 
	{
		checkNotFrozen();
		this.footerOffset = footerOffset;
	}
	
	final int getGutterPosition() 
	{
		return gutterPosition;
	}
	
	final void setGutterPosition(int gutterPosition) 
	{
		checkNotFrozen();
		this.gutterPosition = gutterPosition;
	}

	final int getBorderOffsetType() 
	{
		return borderOffsetType;
	}
	
	final void setBorderOffsetType(int borderOffsetType) 
	{
		checkNotFrozen();
		this.borderOffsetType = borderOffsetType;
	}

	/**
	 * These two accessors are public, while every other accessor in this class is package-private.
	 * Code outside the package can therefore read and set this flag, still through checkNotFrozen.
	 */
	public final boolean getSuppressEndnotes() 
	{
		return suppressEndnotes;
	}
	
	public final void setSuppressEndnotes(boolean value) 
	{
		checkNotFrozen();
		suppressEndnotes = value;
	}

	final int getVerticalAlignment() 
	{
		return verticalAlignment;
	}
	
	final void setVerticalAlignment(int value) 
	{
		checkNotFrozen();
		verticalAlignment = value;
	}

	final int getTextDirection() 
	{
		return textDirection;
	}
	
	final void setTextDirection(int textDirection) 
	{
		checkNotFrozen();
		this.textDirection = textDirection;
	}

	final int getSectionType() 
	{
		return sectionType;
	}
	
	final void setSectionType(int sectionType) 
	{
		checkNotFrozen();
		this.sectionType = sectionType;
	}

	final int getDocGridType() 
	{
		return docGridType;
	}
	
	final void setDocGridType(int docGridType) 
	{
		checkNotFrozen();
		this.docGridType = docGridType;
	}

	final boolean getSuppressBlankPages() 
	{
		return suppressBlankPages;
	}
	
	final void setSuppressBlankPages(boolean suppressBlankPages) 
	{
		checkNotFrozen();
		this.suppressBlankPages = suppressBlankPages;
	}
	
	final boolean getUnlimitedWidth() 
	{
		return unlimitedWidth;
	}
	
	final void setUnlimitedWidth(boolean unlimitedWidth) 
	{
		checkNotFrozen();
		this.unlimitedWidth = unlimitedWidth;
	}

	final int getCharsPerLine() 
	{
		return charsPerLine;
	}
	
	final void setCharsPerLine(int charsPerLine) 
	{
		checkNotFrozen();
		this.charsPerLine = charsPerLine;
	}

	/**
	 * The flag picks the dimension: true tests pageWidth, false tests pageHeight.
	 */
	final boolean isNegativeDimension(boolean width) 
	{
		// Zero counts as not negative. With pageWidth -1 and pageHeight 100, passing true returns
		// true and passing false returns false.
		if (width)
			return pageWidth < 0;
		else
			return pageHeight < 0;
	}

	// Returns the owner's cached equal instance, caching the given one if none is found.
	static LayoutSectionFormat intern(LayoutSectionFormat props) 
	{
		// A null argument becomes an empty instance with no container. The next check then returns
		// it uncached.
		if (props == null)
			props = new LayoutSectionFormat(null);
		// Without an owner there is no cache to consult, so the instance is returned as is.
		if (props.getOwner() == null)
			return props;
		// A frozen instance is returned unchanged rather than looked up or stored.
		if (props.isFrozen())
			return props;		
		LayoutSectionFormat result;
		// The lookup matches by equals and hashCode. If nothing matches, the argument itself
		// becomes the cached entry and is returned. Callers may receive an instance shared with
		// other sections, so they should not mutate the result.
		if ((result=NodeUtils.lookup(props.getOwner().internCache, props)) == null)
			NodeUtils.store(props.getOwner().internCache, props, result=props);
		// This is either the argument or an earlier equal instance. Callers keep the returned
		// reference, because the argument itself may not be the one held in internCache.
		return result;
	}

	/**
	 * Every primitive field starts at Java's default of 0 or false until its setter runs. A new
	 * instance therefore compares equal to any other untouched instance, provided their borders
	 * also compare equal.
	 */
	private int sectionStart;
	private int topMargin;
	private int bottomMargin;
	private int leftMargin;
	private int headerDistance;
	private int footerDistance;
	private int pageWidth;
	private int pageHeight;
	private int columnSpacing;
	private int columnCount;

	private boolean firstPageDifferent;
	private boolean evenOddDiffer;

	/**
	 * Both arrays start null. getColumnsCount reads columnOffsets.length, so it needs
	 * setColumnOffsets to have been called first.
	 */
	private int[] columnWidths;
	private int[] columnOffsets;
	
	/**
	 * Written only by setColumnOffsets, in the same call that replaces columnOffsets.
	 */
	private int columnOffsetBase;
	private int borderDistanceFrom;
	private int borderAppliesTo;
	
	/**
	 * Null until getBorders or setBorders runs. Code in this class reads it through getBorders, so
	 * that the lazy creation applies.
	 */
	private Borders borders;
	
	private boolean suppressHeaders;
	private int pageNumberStyle;
	/**
	 * Kept separately from pageStartingNumber. equals and addHashFields compare the two values
	 * independently.
	 */
	private boolean restartNumbering;
	/**
	 * Starts at 0 like every int field, so getRestartPageNumbering is true until
	 * clearPageStartingNumber sets -1.
	 */
	private int pageStartingNumber;
	
	private int firstPageTray;
    private int otherPagesTray;
    private int lineNumberRestartMode;
    private int lineStartingNumber;
    private int lineNumberDistance;
    private int lineNumberCountBy;
    private int lineNumberGap;
    
	private int footnoteSpacing;
	private int endnoteSpacing;
	
	private int footnoteStartingNumber;
	
	private int endnotePosition;
	private int footerOffset;
	private int gutterPosition;
	private int borderOffsetType;
	
	/**
	 * These values are stored and compared only as plain ints. No setter in this class checks them
	 * against a range.
	 */
	private int orientation;
	private int verticalAlignment;
	private int textDirection;
	private int sectionType;
	private int docGridType;
	private boolean suppressBlankPages;
	private boolean unlimitedWidth;
	private int charsPerLine;
	private boolean suppressEndnotes;
}
