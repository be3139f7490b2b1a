/*
 * Holds the numbering and indentation formatting of one list level, plus the run properties used
 * for the bullet font. Most accessors go through resolveBase, so a level built from a parent level
 * reads and writes the parent's fields and acts as a view of it, while inherited run attributes
 * come from a separate parent node. A picture bullet is a shape kept in the document's list
 * collection and referenced by listIndex, which getPictureShape turns into null when it is out of
 * range. Public setters throw on invalid values, whereas the package-private apply methods skip
 * them. Equivalence checks scalar formatting first, then property collections, then linked styles,
 * and hashCode folds in the same kinds of values.
 */
package tika.words;

/**
 * Defines formatting for a list level.
 */
public class ListLevel implements ContentNode2, Cloneable
{

	/**
	 * Numbering starts at 1 unless changed; accepted values are 0 to 32767 (see isValidStartAt).
	 */
	private int startAt = 1;
	private int numberStyle;
	/**
	 * Only read back while numberStyle is 65280; every other style clears it and getSymbolText
	 * returns an empty string.
	 */
	private String symbolText = "";
	private String numberFormat = "";
	private int alignment;
	private boolean legal;
	/**
	 * Defaults to the previous level (level number minus 1); hasCustomRestart compares against
	 * exactly that value.
	 */
	private int restartAfterLevel;
	private int trailingCharacter;
	private FrameProperties paragraphProps = new FrameProperties(); // for indentation, tab stops
	private PropertyCollection2 runProps = new PropertyCollection2(); // for bullet font
	private int listIndex = -1; // index of the picture bullet in the document's lists, or -1
	private boolean keepTogether;
	private int hangingIndent;
	private int leftIndent;
	private boolean pageBreakBefore;
	private boolean keepWithNext;
	boolean linkedFlag;
	/**
	 * 12287 marks "no linked style": getLinkedStyle returns null for it and setLinkedStyle(null)
	 * stores it.
	 */
	private int linkedStyleId = 12287;
	private DocumentBase document;
	/**
	 * Built lazily by getFont and reset by copyForDocument so a copy gets a Font bound to its new
	 * document.
	 */
	private Font fontCache;

	/**
	 * Node whose run attributes this level inherits; when null, fetchInheritedRunAttr falls back
	 * to library defaults.
	 */
	private ContentNode2 parentRunAttrs;

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int runAttr)
	{
		// Returns only the attribute stored directly on the base level; no inheritance or default
		// is applied here.
		return resolveBase().runProps.get(runAttr);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int runAttr)
	{
		if (parentRunAttrs == null)
		{
			return PropertyCollection2.getDefault(runAttr);
		}

		// For attributes 60 and 70 under number style 23 (the style both picture-bullet methods
		// assign), the parent node is bypassed and the plain default returned.
		if (runAttr == 60 || runAttr == 70)
		{
			if (getNumberStyle() == 23)
			{
				return PropertyCollection2.getDefault(runAttr);
			}
		}

		return NodeUtils.resolveRunAttr(this.parentRunAttrs, runAttr);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int runAttr, Object value)
	{
		resolveBase().runProps.set(runAttr, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int runAttr)
	{
		resolveBase().runProps.remove(runAttr);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs()
	{

		resolveBase().runProps.clear();
	}

	/**
	 * Initializes a new instance of the ListLevel class for a specified list.
	 *
	 * @param document The document to which the new list belongs. The value must not be null.
	 * @param levelNumber The level number (zero-based index) in the new list. The value should be in the range from 0 to 8.
	 */
	ListLevel(DocumentBase document, int levelNumber)
	{
		// An out-of-range level number is stored as level 0.
		this.document = document;
		this.levelIndex = clampLevelIndex(levelNumber);
		// Uses the raw level number, so level 3 restarts after level 2, the case hasCustomRestart
		// treats as not custom.
		this.restartAfterLevel = levelNumber - 1;
	}

	ListLevel(ListLevel parentListLevel, ContentNode2 parentRunAttrs)
	{
		// Own formatting fields stay at their defaults because resolveBase redirects nearly every
		// read and write to parentListLevel.
		this.document = parentListLevel.document;
		this.parentLevel = parentListLevel;
		this.parentRunAttrs = parentRunAttrs;
	}

	/**
	 * Creates a new picture bullet for the ListLevel and adds its shape to the document's lists.
	 */
	public void createPictureBullet() throws Exception
	{
		// Create a new Shape object to be used as the bullet image
		Shape shape = new Shape(document, 75);

		// The shape is appended before counting, so count minus 1 on the next line is its index;
		// e.g. with two bullets already present the new one gets index 2.
		document.getLists().addPictureBullet(shape);

		this.setListIndex(document.getLists().getPictureBulletCount() - 1);
		this.setNumberStyle(23);
		this.setNumberFormat("");

		// The default image is loaded only after the shape is registered and the level points at
		// it.
		shape.getImageData().setImageData(tika.words.internal.EndRecordLocator.getDefaultBulletImage());
	}

	/**
	 * Removes the picture bullet from the ListLevel.
	 */
	public void deletePictureBullet()
	{
		// Does nothing when listIndex does not resolve to a shape; the shape itself stays in the
		// document's bullet list and only this level's reference is cleared.
		if (hasPicture())
		{
			setListIndex(-1);
			setNumberStyle(23);
			setNumberFormat("");
			resolveBase().runProps.setName("Symbol");
		}
	}

	final ListLevel copyForDocument(DocumentBase document)
	{
		// The clone is shallow, so the property collections are replaced with deep copies below to
		// keep the two levels from sharing mutable state; parentLevel and parentRunAttrs are still
		// shared.
		ListLevel copy = (ListLevel)this.memberwiseClone();
		copy.document = document;
		copy.paragraphProps = (FrameProperties)this.paragraphProps.deepClone();
		copy.runProps = (PropertyCollection2)this.runProps.deepClone();
		// Dropped so getFont creates a Font tied to the copy and its new document instead of the
		// source.
		copy.fontCache = null;
		return copy;
	}

	/**
	 * Determines whether the specified list level is semantically equivalent to the current list level.
	 *
	 * @param right The list level to compare to the current list level. The value must not be null.
	 *
	 * @return true if the list levels are semantically equivalent; otherwise, false.
	 */
	public boolean equals(ListLevel right)
	{
		// Each top-level comparison starts with an empty set of pairs that is passed through to
		// Style.areEquivalent.
		return this.isEquivalent(right, new tika.words.internal.UniqueSet<tika.words.internal.Pair>());
	}

	final boolean isEquivalent(ListLevel right, tika.words.internal.UniqueSet<tika.words.internal.Pair> visitedStyles)
	{
		// Cheap scalar checks run before the property collections and styles are compared.
		if (!this.matchesFormatting(right))
		{
			return false;
		}

		// Attributes listed in Style.EXCLUDED_ATTRS are ignored on both run and paragraph
		// properties.
		if (!this.resolveBase().runProps.equalsExcept(right.resolveBase().runProps, Style.EXCLUDED_ATTRS))
		{
			return false;
		}

		if (!this.resolveBase().paragraphProps.equalsExcept(right.resolveBase().paragraphProps, Style.EXCLUDED_ATTRS))
		{
			return false;
		}

		// Each side's style is looked up in its own document, so levels from different documents
		// can still be equivalent.
		return Style.areEquivalent(document.getStyles().getByIndex(this.resolveBase().linkedStyleId, false), right.document.getStyles().getByIndex(right.resolveBase().linkedStyleId, false), visitedStyles);
	}

	@Override
	public int hashCode()
	{
		// Folds each component in with multiply-by-397 then XOR, over mostly the values
		// matchesFormatting compares.
		int hashCode = getNumberStyle();

		// A null format is skipped rather than hashed.
		if (this.getNumberFormat() != null)
		{
			hashCode = hashCode * 397 ^ this.getNumberFormat().hashCode();
		}

		hashCode = hashCode * 397 ^ getAlignment();
		hashCode = hashCode * 397 ^ getStyleCategory();
		hashCode = hashCode * 397 ^ BoolHash.hashBoolean(isLegal());
		hashCode = hashCode * 397 ^ getRestartAfterLevel();
		hashCode = hashCode * 397 ^ BoolHash.hashBoolean(hasCustomRestart());
		hashCode = hashCode * 397 ^ getTrailingCharacter();
		hashCode = hashCode * 397 ^ this.resolveBase().listIndex;
		hashCode = hashCode * 397 ^ this.resolveBase().levelIndex;
		hashCode = hashCode * 397 ^ BoolHash.hashDouble(getTabPosition());
		hashCode = hashCode * 397 ^ BoolHash.hashDouble(getNumberPosition());
		hashCode = hashCode * 397 ^ BoolHash.hashDouble(getTextPosition());
		hashCode = hashCode * 397 ^ this.resolveBase().runProps.hashCodeExcept(Style.EXCLUDED_ATTRS);
		hashCode = hashCode * 397 ^ this.resolveBase().paragraphProps.hashCodeExcept(Style.EXCLUDED_ATTRS);

		// Only the presence of a linked style is hashed, not its id, because equivalence compares
		// styles by content and ids can differ between documents.
		if (this.resolveBase().linkedStyleId != 12287)
		{
			hashCode = hashCode * 397 ^ 1;
		}

		return hashCode;
	}

	/**
	 * Unlike setStartAt, an invalid value is silently ignored here and the old value kept.
	 */
	final void applyStartAt(int value)
	{
		if (isValidStartAt(value))
		{
			this.resolveBase().startAt = value;
		}
	}

	final void applyRestartAfterLevel(int value)
	{
		if (isValidRestartLevel(value))
		{
			this.resolveBase().restartAfterLevel = value;
		}
	}

	final void applyNumberFormat(String value)
	{
		if (isValidNumberFormat(value))
		{
			this.resolveBase().numberFormat = value;
		}
	}

	final void applyTabPosition(double value)
	{
		this.setTabPosition(value);
		this.resolveBase().paragraphProps.getTabStops().getCount();
		// setTabPosition just replaced every tab stop with one, so index 0 is that new stop.
		TabStop tabStop = this.resolveBase().paragraphProps.getTabStops().get(0);
		tabStop.setInitialized(true);
	}

	/**
	 * Valid when non-null, at most 31 characters long and free of char 65535; null fails both
	 * helper checks.
	 */
	private static boolean isValidNumberFormat(String value)
	{
		if (isWithinLengthLimit(value) && hasNoSentinelChar(value))
		{
			return true;
		}

		return false;
	}

	private static boolean hasNoSentinelChar(String value)
	{
		if ((value != null) && !(value.indexOf(65535) >= 0))
		{
			return true;
		}

		return false;
	}

	private static boolean isWithinLengthLimit(String value)
	{
		if ((value != null) && value.length() <= 31)
		{
			return true;
		}

		return false;
	}

	/**
	 * True for character codes 0 through 8 inclusive.
	 */
	static boolean isControlChar(char ch)
	{
		if (ch >= '\0' && ch <= '\b')
		{
			return true;
		}

		return false;
	}

	static boolean containsOnlyAllowedChars(String value, int maxAllowedValue)
	{
		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);

			if ("".indexOf(ch) > maxAllowedValue)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Accepts -31680 to 31680 inclusive.
	 */
	static boolean isValidIndent(int value)
	{
		if (value >= -31680 && value <= 31680)
		{
			return true;
		}

		return false;
	}

	private boolean matchesFormatting(ListLevel right)
	{
		if (this.getNumberStyle() == right.getNumberStyle() && tika.words.internal.MessageFormatter.equalsText(this.getNumberFormat(), right.getNumberFormat()) && this.getAlignment() == right.getAlignment() && this.getStyleCategory() == right.getStyleCategory() && this.isLegal() == right.isLegal() && this.getRestartAfterLevel() == right.getRestartAfterLevel() && this.hasCustomRestart() == right.hasCustomRestart() && this.getTrailingCharacter() == right.getTrailingCharacter()
				&& this.resolveBase().listIndex == right.resolveBase().listIndex && this.getPictureShape() == right.getPictureShape() && this.resolveBase().levelIndex == right.resolveBase().levelIndex && tika.words.internal.MathUtil.areEqual(this.getTabPosition(), right.getTabPosition()) && tika.words.internal.MathUtil.areEqual(this.getNumberPosition(), right.getNumberPosition()) && tika.words.internal.MathUtil.areEqual(this.getTextPosition(), right.getTextPosition()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Gets the starting number for this list level.
	 */
	public int getStartAt()
	{
		return this.resolveBase().startAt;
	}

	public void setStartAt(int value)
	{
		if (!isValidStartAt(value))
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values." + "\r\nParameter name: value");
		}

		this.resolveBase().startAt = value;
	}

	public int getNumberStyle()
	{
		return this.resolveBase().numberStyle;
	}

	/**
	 * Any style other than 65280 wipes the symbol text, so it survives only while that style is
	 * set.
	 */
	public void setNumberStyle(int value)
	{
		if (value != 65280)
		{
			this.resolveBase().symbolText = "";
		}

		this.resolveBase().numberStyle = value;
	}

	/**
	 * Gets the text to use as the list number style.
	 */
	final String getSymbolText()
	{
		if (this.resolveBase().getNumberStyle() == 65280)
		{
			return this.resolveBase().symbolText;
		}
		else
		{
			return "";
		}
	}

	final void setSymbolText(String value)
	{
		// When StringUtil.hasText accepts the value the style switches to 65280 first; otherwise
		// the style is left alone but the text is still stored.
		if (tika.words.internal.StringUtil.hasText(value))
		{
			this.resolveBase().setNumberStyle(65280);
		}

		this.resolveBase().symbolText = value;
	}

	/**
	 * Collapses number styles into three groups: 1 for the listed values, 2 for 45 and 47, and 3
	 * for everything else; the group takes part in equality and hashing.
	 */
	final int getStyleCategory()
	{
		switch (getNumberStyle())
		{
			case 10:
			case 11:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
			case 20:
			case 21:
				return 1;

			case 45:
			case 47:
				return 2;

			default:
				return 3;
		}
	}

	/**
	 * Gets the number format string of this list level.
	 */
	public String getNumberFormat()
	{
		return this.resolveBase().numberFormat;
	}

	public void setNumberFormat(String value)
	{
		if (!isValidNumberFormat(value))
		{
			throw new IllegalArgumentException("value");
		}

		this.resolveBase().numberFormat = value;
	}

	/**
	 * Gets or sets the justification of the List number.
	 */
	public int getAlignment()
	{
		return this.resolveBase().alignment;
	}

	public void setAlignment(int value)
	{
		this.resolveBase().alignment = value;
	}

	/**
	 * Gets or sets a value indicating whether the List number is output in legal style.
	 */
	public boolean isLegal()
	{
		return this.resolveBase().legal;
	}

	public void isLegal(boolean value)
	{
		this.resolveBase().legal = value;
	}

	/**
	 * Gets the level to restart after.
	 */
	public int getRestartAfterLevel()
	{
		return this.resolveBase().restartAfterLevel;
	}

	public void setRestartAfterLevel(int value)
	{
		if (!isValidRestartLevel(value))
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values." + "\r\nParameter name: value");
		}

		this.resolveBase().restartAfterLevel = value;
	}

	public int getTrailingCharacter()
	{
		return this.resolveBase().trailingCharacter;
	}

	public void setTrailingCharacter(int value)
	{
		this.resolveBase().trailingCharacter = value;
	}

	/**
	 * Gets the font used for the list number, created on first access.
	 */
	public Font getFont()
	{
		// The Font is bound to this instance, not to the base level resolveBase returns.
		if (fontCache == null)
		{
			fontCache = new Font(this, document);
		}

		return this.fontCache;
	}

	/**
	 * Gets the position of the first tab stop, or 0 if there is none.
	 */
	public double getTabPosition()
	{
		// Returns 0.0 both when the collection is null and when it is empty.
		if (this.resolveBase().paragraphProps.getTabStops() != null && this.resolveBase().paragraphProps.getTabStops().getCount() > 0)
		{
			return this.resolveBase().paragraphProps.getTabStops().get(0).getPosition();
		}
		else
		{
			return 0.0;
		}
	}

	public void setTabPosition(double value)
	{
		if (this.resolveBase().paragraphProps.getTabStops() == null)
		{
			this.resolveBase().paragraphProps.setTabStops(new TabStopCollection());
		}

		// Clearing first means a level keeps only one tab stop after this call.
		this.resolveBase().paragraphProps.getTabStops().clear();
		this.resolveBase().paragraphProps.getTabStops().add(value, 6, 0);
	}

	/**
	 * Gets the position of the number in points.
	 */
	public double getNumberPosition()
	{
		// Number position is the leading plus trailing spacing, divided by 20 to go from twips to
		// points; e.g. 720 + (-360) = 360 twips gives 18.0.
		int totalIndent = this.resolveBase().paragraphProps.getSpacingLeading() + this.resolveBase().paragraphProps.getSpacingTrailing();

		return totalIndent / 20.;
	}

	public void setNumberPosition(double value)
	{
		// Stores trailing as the converted value minus leading so getNumberPosition reads back the
		// requested sum.
		this.resolveBase().paragraphProps.setSpacingTrailing(tika.words.internal.CollectionUtil.toTwips(value) - this.resolveBase().paragraphProps.getSpacingLeading());
	}

	/**
	 * Gets the position of the text in points.
	 */
	public double getTextPosition()
	{
		int indent = this.resolveBase().paragraphProps.getSpacingLeading();

		return indent / 20.;
	}

	public void setTextPosition(double value)
	{
		// The number position is captured before leading changes and reapplied afterwards; without
		// this, moving the text would shift the number by the same amount.
		double numberPosition = getNumberPosition();
		this.resolveBase().paragraphProps.setSpacingLeading(tika.words.internal.CollectionUtil.toTwips(value));
		setNumberPosition(numberPosition);
	}

	/**
	 * Returns the paragraph style linked to this list level, or null if there is none.
	 */
	public Style getLinkedStyle()
	{
		if (this.resolveBase().linkedStyleId == 12287)
		{
			return null;
		}

		return document.getStyles().getByIndex(this.resolveBase().linkedStyleId, true);
	}

	/**
	 * Specifies what style is associated with this list.
	 */
	public void setLinkedStyle(Style value)
	{
		// Null clears the link by storing the 12287 sentinel.
		if (value == null)
		{
			this.setLinkedStyleId(12287);
			return;
		}

		// Only style type 1 from this same document is accepted; anything else throws before the
		// id is stored.
		if (value.getType() != 1)
		{
			throw new IllegalArgumentException("The style must be a paragraph style.");
		}

		if (value.getDocument() != document)
		{
			throw new IllegalArgumentException("The style must belong to this document.");
		}

		this.setLinkedStyleId(value.getStyleIndex());
	}

	/**
	 * Returns the ImageData object that represents the image of a picture bullet.
	 * If there is no picture bullet, this method returns null.
	 *
	 * @see #createPictureBullet()
	 *
	 * @return The ImageData object that represents the image of a picture bullet.
	 */
	public ImageData getImageData()
	{
		if (this.getPictureShape() != null)
		{
			return this.getPictureShape().getImageData();
		}
		else
		{
			return null;
		}
	}

	static boolean isValidStartAt(int value)
	{
		if (value >= 0 && value <= 32767)
		{
			return true;
		}

		return false;
	}

	/**
	 * -1 is accepted in addition to levels 0 through 8.
	 */
	static boolean isValidRestartLevel(int value)
	{
		if (value >= -1 && value < 9)
		{
			return true;
		}

		return false;
	}

	static boolean isValidLevelIndex(int value)
	{
		if (value >= 0 && value < 9)
		{
			return true;
		}

		return false;
	}

	/**
	 * Maps any index outside 0 to 8 to 0 instead of throwing.
	 */
	static int clampLevelIndex(int value)
	{
		if (isValidLevelIndex(value))
		{
			return value;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Accepts 0 to 59 plus the two single values 255 and 65280.
	 */
	static boolean isValidNumberStyle(int value)
	{
		if (value >= 0 && value <= 59 || value == 255 || value == 65280)
		{
			return true;
		}

		return false;
	}

	static boolean isValidPosition(int value)
	{
		if (value >= 0 && value <= 2)
		{
			return true;
		}

		return false;
	}

	static boolean isValidKind(int value)
	{
		if (value >= 0 && value <= 2)
		{
			return true;
		}

		return false;
	}

	final Shape getPictureShape()
	{
		// A negative or stale index, such as -1 or one past the bullet count, yields null instead
		// of an exception.
		if (this.resolveBase().listIndex < 0 || this.resolveBase().listIndex >= document.getLists().getPictureBulletCount())
		{
			return null;
		}
		else
		{
			return document.getLists().getPictureBullet(this.resolveBase().listIndex);
		}
	}

	final int getLinkedStyleId()
	{
		return this.resolveBase().linkedStyleId;
	}

	final void setLinkedStyleId(int value)
	{
		this.resolveBase().linkedStyleId = value;
	}

	/**
	 * Set only by the second constructor; when non-null it is the level whose fields resolveBase
	 * returns.
	 */
	private ListLevel parentLevel;

	final FrameProperties getParagraphProps()
	{
		return this.resolveBase().paragraphProps;
	}

	final PropertyCollection2 getRunProps()
	{
		return this.resolveBase().runProps;
	}

	final int getListIndex()
	{
		return this.resolveBase().listIndex;
	}

	final void setListIndex(int value)
	{
		this.resolveBase().listIndex = value;
	}

	final boolean hasPicture()
	{
		if (this.getPictureShape() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	final int getLevelIndex()
	{
		return this.resolveBase().levelIndex;
	}

	/**
	 * Clamped to 0 to 8 by the first constructor.
	 */
	private int levelIndex;

	/**
	 * E.g. level 2 with restart 1 is not custom, while level 2 with restart -1 is.
	 */
	final boolean hasCustomRestart()
	{
		if (this.resolveBase().restartAfterLevel != this.resolveBase().levelIndex - 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	final boolean isKeepTogether()
	{
		return this.resolveBase().keepTogether;
	}

	final void setKeepTogether(boolean value)
	{
		this.resolveBase().keepTogether = value;
	}

	final boolean isKeepWithNext()
	{
		return this.resolveBase().keepWithNext;
	}

	final void setKeepWithNext(boolean value)
	{
		this.resolveBase().keepWithNext = value;
	}

	final boolean isPageBreakBefore()
	{
		return this.resolveBase().pageBreakBefore;
	}

	final void setPageBreakBefore(boolean value)
	{
		this.resolveBase().pageBreakBefore = value;
	}

	final int getHangingIndent()
	{
		return this.resolveBase().hangingIndent;
	}

	final void setHangingIndent(int value)
	{
		this.resolveBase().hangingIndent = value;
	}

	final int getLeftIndent()
	{
		return this.resolveBase().leftIndent;
	}

	final void setLeftIndent(int value)
	{
		this.resolveBase().leftIndent = value;
	}

	// Levels created from a parent level share the parent's formatting.
	private ListLevel resolveBase()
	{
		// Resolves a single step: a parent's own parentLevel is not followed.
		return (this.parentLevel != null) ? this.parentLevel : this;
	}

	/**
	 * Shallow copy through Object.clone; the class implements Cloneable, and a
	 * CloneNotSupportedException is rethrown unchecked.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return this.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
