package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectPair;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.SplitFlags;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/// <summary>
/// Symbolic name that affects the characters in a document.
/// </summary>
/// <remarks>
/// The formatting properties of a style define the appearance of document content.
/// </remarks>
/// <seealso cref="StyleCollection"/>
/// <seealso cref="ParagraphFormat"/>
/// <seealso cref="ListFormat"/>
/// <seealso cref="Font"/>
/// <seealso cref="TableStyle"/> 
public class Style implements IFormattingSource, ParaAttrSource, Cloneable {
	// Flags kept for use by other classes of this package.
	boolean usedFlag;
	boolean processedFlag;
	boolean writtenFlag;

	/// <summary> Creates a style of the specified type. </summary>
	static Style createStyleOfType(int type) {
		// Types 1, 2 and 4 share this class. Type 3 needs the TableStyle subclass. Any other type
		// throws.
		switch (type) {
		case 1:
		case 2:
		case 4:
			return new Style(type);

		case 3:
			return new TableStyle();

		default:
			throw new IllegalStateException("Unknown style type.");
		}
	}

	/// <summary> Factory method for creating new styles. </summary>
	static Style create(int type, int index, int styleIdentifier, String name) {
		Style style;
		style = createStyleOfType(type);
		style.index = index;
		style.styleIdentifier = styleIdentifier;
		style.name = name;
		// The next paragraph style defaults to the style itself.
		style.nextStyleIndex = index;

		return style;
	}

	/// <summary> Initializes new instance of the style node. </summary>
	protected Style(int type) {
		this.type = type;
	}

	/// <summary>
	/// Gets the name of the style.
	/// </summary>
    public String getName()
    {
        return name;
    }

    /**
     * Throws for an empty name. A name matching the current one, as judged by sameText, changes
     * nothing.
     */
    public void setName(String value)
    {
        if (!StringUtil2.isNotEmpty(value))
            throw new IllegalArgumentException("Style name can not be empty.");

        // Nothing to change, the name matches the current name.
        if (MessageFormatter.areEqual(value, name))
            return;

		// Check the styles collection to see whether a style with the new name already exists.
		getStyles();
		// The existing style must be looked up before renaming, since setNameInternal below makes
		// the collection see this style under the new name.
		Style existingStyle = styles.getByName(value, false);

        // Make the necessary modifications required by the style name change.
		int builtInId = ValueParser.parseStyleId(value);

		// 4094 is the identifier of non-built-in styles (see getBuiltIn), so this branch handles
		// names of built-in styles.
		if (builtInId != 4094) {
			StyleHelper.applyStyleOrDefault(this, builtInId, existingStyle, true);
		} else if (getBuiltIn()) {
			StyleHelper.inheritStyle(this, existingStyle);
		} else if (existingStyle != null) {
			// Repair lists bound with the style.
			if (getType() != StyleType.CHARACTER && paragraphProps.getListId() > 0) {
				List listToFix = getDocument().getLists().getListByListId(paragraphProps.getListId());
				for (ListLevel level : listToFix.getListLevels())
					if (level.getLinkedStyleId() == index)
						level.setLinkedStyleId(existingStyle.index);
			}

			// The new style name corresponds to an existing style but it is not built-in, the existing style will
			// be merged with the current style which is then the style of the result.
			setIndex(existingStyle.index, true);
		}

        // Renaming comes last, so the collection moves the entry from the old name to the new one.
        setNameInternal(value, true);
    }

	/// <summary> Returns the style name followed by its aliases. </summary>
	final String getDisplayName() {
		String aliases = getStyles().getUniqueName(this, false);

		if (!StringUtil2.isNotEmpty(aliases))
			return getName();

		return MessageFormatter.format("{0},{1}", getName(), aliases);
	}

	/// <summary> Splits the styles unique name and returns all of its names. </summary>
	final String[] splitAliases() {
		String aliases = getStyles().getUniqueName(this, false);
		return MessageFormatter.split(aliases, new char[] { ',' }, SplitFlags.REMOVE_EMPTY_ENTRIES);
	}

	/// <summary> Changes the name and optionally notifies the styles collection about it. </summary>
	final void setNameInternal(String value, boolean notify) {
		if (notify)
			styles.renameStyle(this, name, value);

		name = value;
	}

	/// <summary>
	/// Changes the name but doesn't notify the styles collection about it.
	/// </summary>
	final void renameSilently(String name) {
		setNameInternal(name, false);
	}

	/// <summary> Gets the built-in style identifier. </summary>
	public int getStyleIdentifier() {
		return styleIdentifier;
	}

	/// <summary>
	/// Style identifier that the style had when it was cloned.
	/// </summary>
	final int getPreviousStyleIdentifier() {
		return previousStyleIdentifier;
	}

	/// <summary> Gets all aliases of the style. </summary>
    public String[] getAliases()
    {        
        return splitAliases();
    }

	/// <summary> True if the style is a heading. </summary>
	public boolean isHeading() {
		// Identifiers 1..9 are headings.
		if (getStyleIdentifier() > 0 && getStyleIdentifier() <= 9)
			return true;

		return false;
	}

	/// <summary>
	/// Gets the type of the style.
	/// </summary>
	/// <value>One of the StyleType values.</value>
	public int getType() {
		return type;
	}

	/// <summary>
	/// Gets the parent document of this style.
	/// </summary>
	/// <value><c>null</c> if this style does not belong to any collection.</value>
    public DocumentBase getDocument()
    {
		if (styles != null)
			return styles.getDocument();

		return null;
	}

    /**
     * A set linked index requires an attached document. An index that does not resolve gives an
     * empty string.
     */
    public String getLinkedStyleName()
    {
        Style style;
        if (linkedStyleIndex == 12287)
            return "";

        style = getDocument().getStyles().getByIndex(linkedStyleIndex, false);
		if (style != null)
			return style.getName();

        return "";
    }

	/// <summary>
	/// Gets or sets the name of the base (parent) style, or an empty string if the style does not inherit from a base style.
	/// </summary>
	public String getBaseStyleName() {
		Style style;

		style = getBasedOnStyle();
		if (style != null)
			return style.getName();

		return "";
	}

	public void setBaseStyleName(String value) {
		if (value == null)
			throw new NullPointerException("value");

		// Only types 1, 2 and 3 may have a base. Identifiers 0 (Normal) and 65 (Default Paragraph
		// Font) never may.
		if (type != 2 && type != 1 && type != 3)
			throw new IllegalStateException("This property is only allowed for character, paragraph and table styles.");

		if (styleIdentifier == 0 || styleIdentifier == 65) {
			throw new IllegalStateException(
					"The built-in styles Normal and Default Paragraph Font cannot be based on any style.");
		}

		// An empty name clears the base (12287). Any other name must exist and must pass the chain
		// check, which throws on a type mismatch or a cycle.
		if ("".equals(value)) {
			basedOnIndex = 12287;
		} else {
			Style baseStyle = styles.getByNameOrThrow(value);
			isValidBaseChain(baseStyle, true);
			basedOnIndex = baseStyle.index;
		}
	}

	/// <summary>
	/// Gets or sets the name of the style that is automatically applied to any
	/// new paragraphs inserted after a paragraph formatted with this style.
	/// </summary>
	public String getNextParagraphStyleName() {
		Style style;

		style = getNextStyle();
		if (style != null)
			return style.getName();

		return "";
	}

	public void setNextParagraphStyleName(String value) {
		if (type != 1)
			throw new IllegalStateException("This property is allowed only for paragraph styles.");
		NodeUtils.requireNotNull(value, "value");

		Style style = styles.getByNameOrThrow(value);
		nextStyleIndex = style.index;
	}

	/// <summary>
	/// Returns true for built-in styles.
	/// </summary>
	public boolean getBuiltIn() {
		if (styleIdentifier != 4094)
			return true;

		return false;
	}

	/// <summary>
	/// Returns object that specifies the font attributes of a style.
	/// </summary>
	/// <value>A <see cref="Font"/> object used to format characters.</value>
	/// <remarks>Not applicable to list styles.</remarks>
	public Font getFont() {
		// List styles have no font. The Font is created on first use and needs an attached
		// collection.
		if (type == 4)
			return null;

		if (font == null)
			font = new Font(this, styles.getDocument());

		return font;
	}

	/// <summary>
	/// Returns object that specifies the paragraph attributes of a style.
	/// </summary>
	/// <value>A <see cref="ParagraphFormat"/> object that specifies paragraph formatting properties.</value>
	/// <remarks>Only applicable to paragraph and table styles.</remarks>
	/// <seealso cref="ParagraphFormat"/> 
	public ParagraphFormat getParagraphFormat() {
		// Table style can have paragraph format.
		if (type == 2 || type == 4)
			return null;

		if (paragraphFormat == null)
			paragraphFormat = new ParagraphFormat(this, getStyles());

		return paragraphFormat;
	}

	/// <summary>
	/// Returns <see cref="List"/> object that hold all parameters of list style.
	/// Read-only.
	/// </summary>
	/// <value>
	/// The <see cref="List"/> object corresponding to this list style.
	/// </value>
	public List getList() {
		// Only list styles has a associated list.
		if (type != 4)
			return null;

		if (getDocument() != null)
			return getDocument().getLists().getListByListId(paragraphProps.getListId());
		else
			return null;
	}

	/// <summary>
	/// Returns a <see cref="ListFormat"/> object that contains list formatting for paragraphs
	/// based on this style.
	/// </summary>
	/// <value>A <see cref="ListFormat"/> object that contains list formatting for paragraphs
	/// based on this style. Not applicable to list styles.</value>
	/// <seealso cref="ListFormat"/>
	/// <remarks>Only applicable to paragraph styles.</remarks>
	public ListFormat getListFormat() {
		// Returns null for non-paragraph styles and for styles outside a document.
		if (type != 1)
			return null;

		if (getDocument() == null)
			return null;

		if (listFormat == null)
			listFormat = new ListFormat(this, this, getDocument().getLists());

		return listFormat;
	}

	/// <summary>
	/// True if this style is mapped to a quick style gallery entry in the Word UI.
	/// </summary>
	public boolean isQuickStyle() {
		return quickStyle;
	}

	public void isQuickStyle(boolean value) {
		quickStyle = value;
	}

	/// <summary> Gets a key under which the style can be found in the <see cref="StyleCollection"/>. </summary>
	final int getIndex() {
		return index;
	}

	/// <summary> Index of the based-on style. 12287 means that the style does not have a based-on style. </summary>
	final int getBasedOnIndex() {
		return basedOnIndex;
	}

	final void setBasedOnIndex(int value) {
		basedOnIndex = value;
		normalizeIndexes();
	}

	/// <summary> Index of the next paragraph style. </summary>
	final int getNextStyleIndex() {
		return nextStyleIndex;
	}

	final void setNextStyleIndex(int value) {
		nextStyleIndex = value;
	}

	/// <summary> Index of the linked style. 12287 means that the style does not have a linked style. </summary>
	final int getLinkedStyleIndex() {
		return linkedStyleIndex;
	}

	final void setLinkedStyleIndex(int value) {
		linkedStyleIndex = value;
		normalizeIndexes();
	}

	final int getAuxIndex() {
		return auxIndex;
	}

	final void setAuxIndex(int value) {
		auxIndex = value;
	}

	final boolean isPrimaryFlag() {
		return primaryFlag;
	}

	final void setPrimaryFlag(boolean value) {
		primaryFlag = value;
	}

	/// <summary> If true, this style is hidden. </summary>
	final boolean getHidden() {
		return hidden;
	}

	final void setHidden(boolean value) {
		hidden = value;
	}

	final boolean isSemiHiddenFlag() {
		return semiHiddenFlag;
	}

	final void setSemiHiddenFlag(boolean value) {
		semiHiddenFlag = value;
	}

	final boolean isUnhideWhenUsed() {
		return unhideWhenUsed;
	}

	final void setUnhideWhenUsed(boolean value) {
		unhideWhenUsed = value;
	}

	final boolean isLocked() {
		return locked;
	}

	final void setLocked(boolean value) {
		locked = value;
	}

	/// <summary> UI priority. </summary>
	final int getUiPriority() {
		return uiPriority;
	}

	final void setUiPriority(int value) {
		uiPriority = value;
	}

	final boolean isPersonalFlag() {
		return personalFlag;
	}

	final void setPersonalFlag(boolean value) {
		personalFlag = value;
	}

	final boolean isRsidFlag() {
		return rsidFlag;
	}

	final void setRsidFlag(boolean value) {
		rsidFlag = value;
	}

	final boolean isAuxFlagF() {
		return auxFlagF;
	}

	final void setAuxFlagF(boolean value) {
		auxFlagF = value;
	}

	final boolean isAuxFlagE() {
		return auxFlagE;
	}

	final void setAuxFlagE(boolean value) {
		auxFlagE = value;
	}

	/// <summary> Checks if the style is a paragraph style that is not based on any style. </summary>
	final boolean isRootParagraphStyle() {
		return getType() == StyleType.PARAGRAPH && basedOnIndex == 12287;
	}

	/// <summary> Gets the collection that contains this style. </summary>
	public StyleCollection getStyles() {
		// This is null until attachTo is called. Several members dereference it directly and need
		// the style to be attached.
		return styles;
	}

	/// <summary>
	/// Removes the style from the collection.
	/// </summary>
	/// <seealso cref="StyleCollection#remove(String)"/>
	public void remove() {
		getStyles().remove(getName());
	}

	final ParagraphAttrCollection getParagraphProps() {
		return paragraphProps;
	}

	final void setParagraphProps(ParagraphAttrCollection value) {
		paragraphProps = value;
	}

	final RunAttrCollection getRunProps() {
		return runProps;
	}

	final void setRunProps(RunAttrCollection value) {
		runProps = value;
	}

	final boolean hasRevisions() {
		return runProps.hasRevisions() || paragraphProps.hasRevisions();
	}

	/// <summary>
	/// Returns true if either ParagraphProperties or RunProperties collections contains any pending elements.
	/// </summary>
	final boolean hasPendingRevisions() {
		return runProps.isCollectionPending() || paragraphProps.isCollectionPending();
	}

	/// <summary>
	/// Creates a deep clone of this style.
	/// </summary>
	Style cloneStyle() {
		Style clone;

		// The shallow clone shares the property maps and cached wrappers with the original, so
		// they are replaced. The cached Font and formats were built around the original style, so
		// they are dropped and rebuilt lazily. The clone is detached from any collection.
		clone = (Style) memberwiseClone();
		clone.paragraphProps = (ParagraphAttrCollection) paragraphProps.deepClone();
		clone.runProps = (RunAttrCollection) runProps.deepClone();
		clone.styles = null;
		clone.clearCachedFormats();
		clone.previousStyleIdentifier = styleIdentifier;

		return clone;
	}

	final void clearCachedFormats() {
		font = null;
		paragraphFormat = null;
		listFormat = null;
	}

	public boolean equals(Style other) {
		// A fresh set is used per top-level comparison, so pairs from earlier comparisons never
		// short-circuit this one.
		ObjectSet<ObjectPair> comparedStyles = new ObjectSet<ObjectPair>();
		return isEquivalentTo(other, comparedStyles);
	}

	/// <summary>
	/// Checks whether this style is equivalent to another supplied style.
	/// </summary>
	final boolean isEquivalentTo(Style other, ObjectSet<ObjectPair> comparedStyles) {
		if (other == null)
			return false;

		if (NodeUtils.isSameObject(this, other))
			return true;

		// This pair is already being compared further up the recursion, so it is assumed
		// equivalent. That assumption is what ends cycles through based-on, linked or next styles.
		if (comparedStyles.contains(new ObjectPair(this, other)))
			return true;

		if (!isEquivalentStyle(other, comparedStyles))
			return false;
		if (!isEquivalentBase(this.getBasedOnStyle(), other.getBasedOnStyle(), comparedStyles))
			return false;
		if (!isEquivalentBase(this.getLinkedStyle(), other.getLinkedStyle(), comparedStyles))
			return false;
		if (!isEquivalentBase(this.getNextStyle(), other.getNextStyle(), comparedStyles))
			return false;

		return true;
	}

	static boolean isEquivalentBase(Style style1, Style style2, ObjectSet<ObjectPair> comparedStyles) {
		if (NodeUtils.isOneNull(style1, style2))
			return false;
		if (NodeUtils.bothNull(style1, style2))
			return true;

		return style1.isEquivalentTo(style2, comparedStyles);
	}

	final void attachTo(StyleCollection value) {
		styles = value;
	}

	/// <summary>
	/// Sets index of the style without notifying the styles collection.
	/// </summary>
	final void setIndexWithoutUpdate(int value) {
		setIndex(value, false);
	}

	/// <summary> Sets index of the style. Optionally updates linked properties that reference the old index value. </summary>
	final void setIndex(int value, boolean updateReferences) {
		// The collection is notified with the old index before it is overwritten. Normalizing
		// afterwards clears based-on or linked indexes that now equal the new index.
		int oldIndex = index;

		if (updateReferences)
			styles.updateStyleIndex(this, oldIndex, value);

		index = value;
		normalizeIndexes();

		// Update paragraph/character/list properties as well.
		switch (type) {
		case 2:
			runProps.setStyleIndex(index);
			break;
		case 1:
		case 4:
			paragraphProps.setStyleIndex(index);
			break;
		}
	}

	final void setStyleIdentifier(int value) {
		setStyleIdentifierInternal(value, false);
	}

	/// <summary>
	/// Changes the style identifier and optionally notifies the styles collection about it.
	/// </summary>
	final void setStyleIdentifierInternal(int value, boolean notify) {
		// The old identifier is captured before it is overwritten, so the collection can update
		// its lookup.
		if (notify) {
			int oldStyleIdentifier = getStyleIdentifier();
			int newStyleIdentifier = value;
			styles.updateStyleIdentifier(this, oldStyleIdentifier, newStyleIdentifier);
		}

		styleIdentifier = value;
	}

	final Style getBasedOnStyle() {
		normalizeIndexes();

		if (basedOnIndex != 12287)
			return styles.getByIndexOrFallback(basedOnIndex, 12287);

		return null;
	}

	/**
	 * A missing next style falls back to this style's own index, while based-on and linked lookups
	 * fall back to 12287.
	 */
	final Style getNextStyle() {
		if (nextStyleIndex != 12287)
			return styles.getByIndexOrFallback(nextStyleIndex, index);

		return null;
	}

	final Style getLinkedStyle() {
		normalizeIndexes();

		if (linkedStyleIndex != 12287)
			return styles.getByIndexOrFallback(linkedStyleIndex, 12287);

		return null;
	}

	/// <summary> Returns true if the style has any own paragraph or run properties. </summary>
	boolean hasAnyProperties() {
		if (paragraphProps.getCount() > 0)
			return true;

		if (runProps.getCount() > 0)
			return true;

		return false;
	}

	/// <summary>
	/// Corrects indexes of the based-on and linked styles. Style cannot be based on itself and any linked style
	/// must be different from the style itself.
	/// </summary>
	private void normalizeIndexes() {
		if (basedOnIndex == index)
			basedOnIndex = 12287;

		if (linkedStyleIndex == index)
			linkedStyleIndex = 12287;
	}

	/// <summary> Resets the based-on index if the based-on style cannot be found. </summary>
	final void validateBasedOn() {
		// Indexes below 0xE (0..13) are looked up with the second getByIndex flag set. A based-on
		// index not found in the collection is reset to "none".
		boolean alwaysPresent = basedOnIndex < 0xE;
		if (basedOnIndex != 12287 && styles.getByIndex(basedOnIndex, alwaysPresent) == null) {
			basedOnIndex = 12287;
		}
	}

	/// <summary>
	/// Validates that base chain is correct and there are no circular references.
	/// Cleans the base chain if a problem was detected.
	/// </summary>
	final void clearInvalidBasedOn() {
		if (!isValidBaseChain(getBasedOnStyle(), false))
			basedOnIndex = 12287;
	}

	/**
	 * Walks from the proposed base up its own based-on chain. Every ancestor must have this
	 * style's type. Reaching this style's index means the new link would close a cycle, and reaching
	 * an ancestor twice means the chain already holds one. Throws or returns false depending on throwEx.
	 */
	private boolean isValidBaseChain(Style baseStyle, boolean throwEx) {
		ObjectSet<Style> visited = new ObjectSet<Style>();
		while (baseStyle != null) {
			if (baseStyle.type != type) {
				if (throwEx)
					throw new IllegalStateException("Cannot base a style on a style of different type.");
				return false;
			}
			if (baseStyle.index == index || !visited.add(baseStyle)) {
				if (throwEx)
					throw new IllegalStateException("This operation will create a circular reference between styles.");
				return false;
			}

			baseStyle = baseStyle.getBasedOnStyle();
		}

		return true;
	}

	/// <summary> Applies the paragraph formatting that is defined by this style, or any of its parents. </summary>
	final void applyParaAttrs(ParagraphAttrCollection dstAttrs, int modeFlags) {
		// Ancestors are applied first, root style outermost, so each descendant overlays its
		// parent's values. A table style with no own or conditional formatting skips its parent
		// and starts from the defaults.
		Style parentStyle = getBasedOnStyle();
		if (parentStyle != null && hasTableStyleContent()) {
			// Bit 0x80 is cleared for ancestors, so they always copy their attributes even when
			// the caller asked this style not to copy its own.
			int parentFlags = modeFlags & 0xFFFFFF7F;
			parentStyle.applyParaAttrs(dstAttrs, parentFlags);
		} else {
			storeParaAttrs(dstAttrs, modeFlags);
		}

		ParagraphAttrCollection srcAttrs = paragraphProps.getRunPropsFor(modeFlags);

		if ((modeFlags & 0x80) == 0) {
			Object listId = srcAttrs.getOwn(1120);
			Object listLevel = srcAttrs.getOwn(1110);

			// List id and level go in first and applyListFormat adds the list-level formatting.
			// The style's own attributes are copied afterwards, so they override what the list
			// supplied.
			dstAttrs.setIfNotNull(1120, listId);
			dstAttrs.setIfNotNull(1110, listLevel);
			if (listId != null || listLevel != null) {
				this.getDocument().getLists().applyParagraphList(dstAttrs, dstAttrs);
			}

			srcAttrs.copyAllWithDefaultsTo(dstAttrs);
		}

		// This runs whether or not bit 0x80 is set.
		srcAttrs.stripInheritedAttrs(dstAttrs);
		if ((modeFlags & 0x2) != 0)
			dstAttrs.resetTabStops();
	}

	/// <summary> Creates ParagraphAttrCollection and applies the paragraph attributes of this style. </summary>
	final ParagraphAttrCollection buildParaProps(int modeFlags) {
		ParagraphAttrCollection result = new ParagraphAttrCollection();
		applyParaAttrs(result, modeFlags);
		return result;
	}

	/// <summary> Applies the character formatting that is defined by this style, or any of its parents. </summary>
	final void applyRunAttrs(RunAttrCollection dstAttrs, int modeFlags) {
		Style parentStyle = getBasedOnStyle();
		if (parentStyle != null && hasTableStyleContent()) {
			int parentFlags = modeFlags & 0xFFFFFF7F;
			parentStyle.applyRunAttrs(dstAttrs, parentFlags);
		} else {
			storeRunAttrs(dstAttrs, modeFlags);
		}

		// The Default Paragraph Font style only passes on attribute 50.
		if (getStyleIdentifier() == 65) {
			runProps.copyAttrTo(dstAttrs, 50);
			return;
		}

		RunAttrCollection srcAttrs = runProps.getRunPropsFor(modeFlags);

		// Attribute 400 is removed from a copy before the attributes are applied.
		if (srcAttrs.containsKey(400)) {
			srcAttrs = (RunAttrCollection) srcAttrs.deepClone();
			srcAttrs.remove(400);
		}

		srcAttrs.overlayFrom(dstAttrs);

		// This works on a clone so the stored Normal style is unchanged. For example, an own size
		// of 24 over a target size of 22 drops key 190. Over a target of 20 it is kept. Complex
		// size (350) follows the same rule.
		if (this.styleIdentifier == 0 && (modeFlags & 0x2) != 0) {
			// Normal style: sizes of 24 are dropped unless the target size is 20.
			srcAttrs = (RunAttrCollection) srcAttrs.deepClone();
			if (srcAttrs.getSize() == 24 && dstAttrs.getSize() != 20)
				srcAttrs.remove(190);

			if (srcAttrs.getComplexSize() == 24 && dstAttrs.getComplexSize() != 20)
				srcAttrs.remove(350);
		}

		if ((modeFlags & 0x80) == 0)
			srcAttrs.copyAllWithDefaultsTo(dstAttrs);
	}

	/// Creates RunProperties and applies the run attributes of this style.
	final RunAttrCollection buildRunProps(int modeFlags) {
		RunAttrCollection result = new RunAttrCollection();
		applyRunAttrs(result, modeFlags);
		return result;
	}

	/// <summary> Resolves the value of the specifed run attribute. </summary>
	/// <param name="attrKey"> The attribute to resolve. Must be an attribute that comes from RunProperties only. </param>
	/// <param name="cascade"> True if the resulting property must fall back to the next attribute source. </param>
	final Object resolveAttr(int attrKey, boolean cascade) {
		Object attrValue;

		// Own values of the Default Paragraph Font style are not used.
		if (styleIdentifier != 65 && (attrValue = runProps.getOwn(attrKey)) != null) {
			if (attrValue instanceof BoolEx)
				return ((BoolEx) attrValue).resolveFromRun(this, attrKey);

			return attrValue;
		}

		// Value not found - look in the base style or, if cascade is true, in the defaults.
		return fetchInheritedAttr(attrKey, cascade);
	}

	final void validate(IWarningCallback callback) {
		// Check 1. Paragraph style with incorrect Istd set.
		validateParagraphIstd(callback);
		// Check 2. Style with invalid linked style id set.
		validateLinkedStyle(callback);
		// The order matters: syncOutlineLevel must precede validateOutlineLevel. The linked-style
		// check reports before any attribute cleanup.
		stripLegacyAttr1125();
		cleanupIndents();

		validateBuiltInIndex(callback);
		clearSpecialAttrs();
		syncOutlineLevel();

		validateOutlineLevel(callback);
	}

	/**
	 * Each attribute equal to what the base chain or defaults already give is removed, so only
	 * real overrides are kept. Values must be non-null, since equals is called on them.
	 */
	final void removeRedundantAttrs(ParagraphAttrCollection fmtAttrs, RunAttrCollection sepxAttrs) {
		if (fmtAttrs != null) {
			for (int i = 0; i < fmtAttrs.getCount(); i++) {
				int key = fmtAttrs.keyAt(i);
				Object itemValue = fmtAttrs.valueAt(i);
				Object valueToCompare = this.fetchInheritedParaAttr(key);
				if (itemValue.equals(valueToCompare)) {
					// To prevent serializing the properties that are the same, just remove them...
					paragraphProps.remove(key);
				} else {
					paragraphProps.setLocal(key, itemValue);
				}
			}
		}

		if (sepxAttrs != null) {
			for (int i = 0; i < sepxAttrs.getCount(); i++) {
				int key = sepxAttrs.keyAt(i);
				Object itemValue = sepxAttrs.valueAt(i);
				Object valueToCompare = fetchInheritedAttr(key, true);
				if (itemValue.equals(valueToCompare)) {
					// To prevent serializing the properties that are the same, just remove them...
					runProps.remove(key);
				} else {
					runProps.setLocal(key, itemValue);
				}
			}
		}
	}

	/// <summary> Copies the style flags from the specified style. </summary>
	final void copyFlagsFrom(Style source) {
		this.isQuickStyle(source.isQuickStyle());
		setPrimaryFlag(source.primaryFlag);
		setUnhideWhenUsed(source.unhideWhenUsed);
		setLocked(source.locked);
		setPersonalFlag(source.personalFlag);
		setRsidFlag(source.rsidFlag);
		setAuxFlagF(source.auxFlagF);
		setAuxFlagE(source.auxFlagE);
	}

	/// <summary> Returns true unless this is a table style without any own or conditional formatting. </summary>
	private boolean hasTableStyleContent() {
		TableStyle styleAsTableStyle = NodeUtils.castTo(this, TableStyle.class);
		if (styleAsTableStyle == null)
			return true;

		if (runProps.getCount() > 0 || paragraphProps.getCount() > 0)
			return true;

		ConditionalStyleCollection condStyles = styleAsTableStyle.getConditionalStyles();

		for (ConditionalStyle cs : condStyles.getAllStyles()) {
			if (cs.getParaAttrs().getCount() > 0 || cs.getRunAttrs().getCount() > 0)
				return true;
		}

		return false;
	}

	private void storeRunAttrs(RunAttrCollection dstAttrs, int modeFlags) {
		// Bit 0x1 selects the collection defaults, otherwise the empty static set. Bit 0x20 here
		// and 0x40 for paragraphs are passed to copyAttrsToFlagged.
		boolean defaultAttrs = (modeFlags & 0x1) != 0;
		RunAttrCollection defAttrs = defaultAttrs ? getStyles().getDefaultRunAttributes() : defaultRunProps;
		defAttrs.copyAttrsToFlagged(dstAttrs, (modeFlags & 0x20) != 0);
	}

	private void storeParaAttrs(ParagraphAttrCollection dstAttrs, int modeFlags) {
		boolean defaultAttrs = (modeFlags & 0x1) != 0;
		ParagraphAttrCollection defAttrs = defaultAttrs ? getStyles().getDefaultParagraphAttributes() : defaultParaProps;
		defAttrs.copyAttrsToFlagged(dstAttrs, (modeFlags & 0x40) != 0);
	}

	// Check 8. Style with incorrect outline level.
	private void validateOutlineLevel(IWarningCallback callback) {
		// The valid range is 0..9. Anything else removes key 1280 with a warning.
		int outl = paragraphProps.getOutlineLevel();
		boolean validOutl = 0 <= outl && outl <= 9;
		if (!validOutl) {
			// Value is not in valid range
			// Remove the outline level parameter from this style.
			paragraphProps.remove(1280);
			Object[] args = new Object[] { this.getName() };
			String message = "Style '{0}' has incorrect OutlineLevel, removed.";
			com.drarorel.tika.asp.words.NodeUtils.warn(callback, 0, message, args);
		}
	}

	// Check 1. Paragraph style with incorrect Istd set.
	private void validateParagraphIstd(IWarningCallback callback) {
		// Attribute 50 is removed from the run properties when a paragraph style's style id there
		// points at itself.
		if (getType() == StyleType.PARAGRAPH && runProps.getStyleIndex() == this.index) {
			// This is a paragraph style and the Istd is set to itself.
			Object[] args = new Object[] { this.getName() };
			String message = "Paragraph style '{0}' has incorrect Istd set.";
			com.drarorel.tika.asp.words.NodeUtils.warn(callback, 0, message, args);

			// Remove the Istd from the paragraph style properties.
			runProps.remove(50);
		}
	}

	// Check 2. Style with invalid linked style id set.
	private void validateLinkedStyle(IWarningCallback callback) {
		// A linked index that no longer resolves is reset to 12287 with a warning.
		if (linkedStyleIndex != 12287 && getStyles().getByIndex(linkedStyleIndex, false) == null) {
			Object[] args = new Object[] { this.getName() };
			String message = "Style '{0}' refers to non-existent style, removed invalid reference.";
			com.drarorel.tika.asp.words.NodeUtils.warn(callback, 0, message, args);

			// Remove the reference to the linked style.
			this.setLinkedStyleIndex(12287);
		}
	}

	private void stripLegacyAttr1125() {
		paragraphProps.remove(1125);
	}

	private void cleanupIndents() {
		removeDefaultAttr(runProps, 190);
		removeDefaultAttr(runProps, 350);
	}

	/**
	 * Removes an own value of exactly 3276. The attribute must hold an Integer, or the cast
	 * throws.
	 */
	private static void removeDefaultAttr(RunAttrCollection props, int id) {
		Object attr = props.getOwn(id);
		if (attr != null && ((Integer) attr).intValue() == 3276)
			props.remove(id);
	}

	// Reports indexes reserved for built-in styles that are used by other styles.
	private void validateBuiltInIndex(IWarningCallback callback) {
		// Index 0 is reserved for Normal (identifier 0) and index 10 for Default Paragraph Font
		// (65). Another style at either index is reported but not changed.
		if (this.index == 0 && getStyleIdentifier() != 0) {
			String message = "Style index reserved for built-in style '{0}' is used in style '{1}'.";
			warn(callback, 16777216, 17,
					MessageFormatter.format(message, "Normal", getName()));
		}
		if (this.index == 10 && getStyleIdentifier() != 65) {
			String message = "Style index reserved for built-in style '{0}' is used in style '{1}'.";
			warn(callback, 16777216, 17,
					MessageFormatter.format(message, "DefaultParagraphFont", getName()));
		}
	}

	// Clears all formatting of the style with identifier 105.
	private void clearSpecialAttrs() {
		if (this.getStyleIdentifier() == 105) {
			runProps.clear();
			paragraphProps.clear();
		}
	}

	// Used to notify about warnings found while validating the document.
	private static void warn(IWarningCallback callback, int source, int type, String message) {
		if (callback != null)
			callback.warning(new WarningInfo(WarningType.UNEXPECTED_CONTENT, WarningSource.VALIDATOR, message));
	}

	/// <summary> Fetches the specified run attribute from the base style or the defaults. </summary>
	/// <param name="attrKey"> The attribute to resolve. Must be an attribute that comes from RunProperties only. </param>
	/// <param name="cascade"> True if the resulting property must fall back to the next attribute source. </param>
	final Object fetchInheritedAttr(int attrKey, boolean cascade) {
		// The base chain is searched before the collection defaults, and the defaults are used
		// only when cascade is true. Without cascade and without a base the result is null.
		Style baseStyle = getBasedOnStyle();
		if (baseStyle != null)
			return baseStyle.resolveAttr(attrKey, cascade);

		// There is no style to derive from. Finally look in the default style.
		if (cascade)
			return styles.getDefaultRunAttributes().getValueOrDefault(attrKey);

		return null;
	}

	/// <summary>
	/// Sets the outline level of a heading style to match its style identifier.
	/// </summary>
	private void syncOutlineLevel() {
		if (!isHeading())
			return;

		int sti = getStyleIdentifier();
		int level = sti - 1;

		if (paragraphProps.get(1280) == null || ((Integer) paragraphProps.get(1280)).intValue() != level)
			paragraphProps.setOutlineLevel(level);
	}

	/// <summary> Retrieves a paragraph attribute, falling back to list levels and base styles when it is not defined directly. </summary>
	final Object getEffectiveParaAttr(int attrKey, int modeFlags) {
		Object attrValue = paragraphProps.getRawValue(attrKey, modeFlags);
		if (attrValue != null)
			return attrValue;

		return getInheritedParaAttr(attrKey, modeFlags);
	}

	private Object getInheritedParaAttr(int attrKey, int modeFlags) {
		// 1. Check all numbering level attributes used by this paragraph.
		Object attrValue = getListLevelAttr(attrKey);
		if (attrValue != null)
			return attrValue;

		// 2. Check based on style.
		Style baseStyle = getBasedOnStyle();
		if (baseStyle != null)
			return baseStyle.getEffectiveParaAttr(attrKey, modeFlags);

		return null;
	}

	private Object getListLevelAttr(int attrKey) {
		// NOTE: Return 0 from this function for "unnumbered paragraphs" (para without list).

		// The list attributes themselves are never taken from the list level.
		if (((attrKey == 1120) || (attrKey == 1110))) {
			return null;
		}

		if (!paragraphProps.containsKey(1120) && !paragraphProps.containsKey(1110))
			return null;

		// The style has its own list id or level here, so both are resolved through the style
		// chain and defaults. A non-zero id must name an existing list, because the result is
		// dereferenced directly.
		int listId = ((Integer) fetchParaAttr(1120)).intValue();
		if (listId != 0) {
			ListLevel listLevel = getDocument().getLists().getListByListId(listId)
					.getListLevelOrOverride((Integer) fetchParaAttr(1110));
			return listLevel.getParagraphAttrs().getOwn(attrKey);
		} else if (paragraphProps.hasNoList() && ParagraphAttrCollection.isIndentAttr(attrKey)) {
			// Scenario for 'unnumbered paragraph'.
			return 0;
		}

		return null;
	}

	/// <summary> Returns List object associated with this style. Null if there is no associated list. </summary>
	final List getAssociatedList() {
		int listId;

		if (paragraphProps.get(1120) != null) {
			listId = ((Integer) paragraphProps.get(1120)).intValue();
			if (listId != 0 && this.getDocument() != null)
				return getDocument().getLists().getListByListId(listId);
		}

		return null;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// The following methods implement the attribute source interfaces.

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectParaAttr(int attrKey) {
		return paragraphProps.getOwn(attrKey);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchParaAttr(int attrKey) {
		Object attrValue;

		if ((attrValue = paragraphProps.get(attrKey)) != null)
			return attrValue;

		return fetchInheritedParaAttr(attrKey);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedParaAttr(int attrKey) {
		// Passes mode 0 and falls back to the collection's default paragraph attributes, so a
		// fully inherited lookup gives the default value.
		Object attrValue;
		if ((attrValue = getInheritedParaAttr(attrKey, 0)) != null)
			return attrValue;

		return getStyles().getDefaultParagraphAttributes().getValueOrDefault(attrKey);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setParaAttr(int attrKey, Object newValue) {
		paragraphProps.setLocal(attrKey, newValue);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeParaAttr(int attrKey) {
		paragraphProps.remove(attrKey);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearParaAttrs() {
		paragraphProps.clear();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int attrKey) {
		return runProps.getOwn(attrKey);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int attrKey) {
		return fetchInheritedAttr(attrKey, true);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int attrKey, Object newValue) {
		runProps.setLocal(attrKey, newValue);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int attrKey) {
		runProps.remove(attrKey);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs() {
		runProps.clear();
	}

	private boolean isEquivalentStyle(Style other, ObjectSet<ObjectPair> comparedStyles) {
		if (other == null)
			return false;

		// The pair is recorded before the based-on, linked, next and list comparisons recurse. A
		// cycle of references then meets the pair again and is treated as equivalent instead of
		// looping.
		comparedStyles.add(new ObjectPair(this, other));

		if (StyleHelper.isDefaultStyle(other) && this.getStyleIdentifier() == other.getStyleIdentifier())
			return true;
		if (!isCompatibleBuiltIn(other))
			return false;
		if (!hasSameFlags(other))
			return false;
		if (!hasSameProperties(other))
			return false;

		// Both or neither style must have an associated list. Two lists are compared with the same
		// pair set, so style cycles through lists also end.
		List list1 = this.getAssociatedList();
		List list2 = other.getAssociatedList();
		if (NodeUtils.isOneNull(list1, list2))
			return false;
		if (!NodeUtils.bothNull(list1, list2) && !list1.deepEquals(list2, comparedStyles))
			return false;

		return true;
	}

	/// <summary>
	/// Built-in styles with a known index are compatible only if their indexes match.
	/// </summary>
	private boolean isCompatibleBuiltIn(Style other) {
		if (this.getBuiltIn() && other.getBuiltIn()) {
			if (StyleHelper.isKnownStyleId(this.index) || StyleHelper.isKnownStyleId(other.index))
				return this.index == other.index;
		}

		return true;
	}

	private boolean hasSameFlags(Style other) {
		return ((this.getType() == other.getType()) && (this.isHeading() == other.isHeading())
				&& (this.isQuickStyle() == other.isQuickStyle()) && (this.primaryFlag == other.primaryFlag)
				&& (this.unhideWhenUsed == other.unhideWhenUsed) && (this.locked == other.locked)
				&& (this.personalFlag == other.personalFlag) && (this.rsidFlag == other.rsidFlag)
				&& (this.auxFlagF == other.auxFlagF) && (this.auxFlagE == other.auxFlagE)
				&& (this.isRootParagraphStyle() == other.isRootParagraphStyle())
				&& (this.hasRevisions() == other.hasRevisions()));
	}

	private boolean hasSameProperties(Style other) {
		// Keys in unusedFlagsIndex are ignored. List styles (4) pass here, and their lists are
		// compared in isEquivalentStyle. An unknown type throws.
		switch (this.getType()) {
		case StyleType.PARAGRAPH: {
			return this.runProps.equalsExcept(other.runProps, unusedFlagsIndex)
					&& this.paragraphProps.equalsExcept(other.paragraphProps, unusedFlagsIndex);
		}
		case StyleType.CHARACTER: {
			return this.runProps.equalsExcept(other.runProps, unusedFlagsIndex);
		}
		case StyleType.TABLE: {
			TableStyle thisTableStyle = (TableStyle) this;
			TableStyle otherTableStyle = (TableStyle) other;

			ConditionalStyleCollection cs1 = thisTableStyle.getConditionalStyles();
			ConditionalStyleCollection cs2 = otherTableStyle.getConditionalStyles();

			for (int csType : ConditionalStyleType.getValues()) {
				// A conditional style present in only one of the two tables is still compared.
				if (cs1.containsIndex(csType) || cs2.containsIndex(csType)) {
					ConditionalStyle csA = cs1.getByConditionalStyleType(csType);
					ConditionalStyle csB = cs2.getByConditionalStyleType(csType);

					if (!csA.equalsStyle(csB))
						return false;
				}
			}

			return ((Style) thisTableStyle).runProps.equalsExcept(((Style) otherTableStyle).runProps, unusedFlagsIndex)
					&& ((Style) thisTableStyle).paragraphProps.equalsExcept(((Style) otherTableStyle).paragraphProps, unusedFlagsIndex)
					&& thisTableStyle.getCellProperties().equalsExcept(otherTableStyle.getCellProperties(), unusedFlagsIndex)
					&& thisTableStyle.getRowProperties().equalsExcept(otherTableStyle.getRowProperties(), unusedFlagsIndex)
					&& thisTableStyle.getTableProperties().equalsExcept(otherTableStyle.getTableProperties(), unusedFlagsIndex);
		}
		case StyleType.LIST: {
			return true;
		}
		}

		throw new IllegalStateException(MessageFormatter.format("Unexpected style type '{0}'.", getType()));
	}

	// Attribute keys that are ignored when style properties are compared.
	static int[] unusedFlagsIndex = new int[] { 30, 40, 50, 1000, 1120, 1580, 1610, 1620, 1630, 1640, 4005, 4400 };

	/**
	 * 12287 marks an unset index or identifier and is the "no style" value for the based-on, next
	 * and linked links.
	 */
	private int index = 12287;
	private int styleIdentifier = 12287;
	private int previousStyleIdentifier = 12287;
	private int type;
	private int basedOnIndex = 12287;
	private int nextStyleIndex = 12287;
	private boolean primaryFlag;
	private boolean hidden;
	private boolean semiHiddenFlag;
	private boolean unhideWhenUsed;
	private boolean locked;
	private boolean quickStyle;
	private int uiPriority;
	private boolean personalFlag;
	private boolean rsidFlag;
	private boolean auxFlagF;
	private boolean auxFlagE;
	private int linkedStyleIndex = 12287;
	private int auxIndex;
	private String name;
	private ParagraphAttrCollection paragraphProps = new ParagraphAttrCollection();
	private RunAttrCollection runProps = new RunAttrCollection();
	private StyleCollection styles;
	private Font font;
	private ParagraphFormat paragraphFormat;
	private ListFormat listFormat;

	/// <summary> Empty formatting used when the default attributes of the collection are not requested. </summary>
	private static RunAttrCollection defaultRunProps = new RunAttrCollection();
	private static ParagraphAttrCollection defaultParaProps = new ParagraphAttrCollection();

	protected Object memberwiseClone() {
		try {
			// Style implements Cloneable, so the exception is not expected and is rethrown
			// unchecked.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
