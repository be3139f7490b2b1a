/*
 * Holds about fifty document-wide layout, kinsoku, hyphenation and compatibility settings as plain
 * fields. Each setter calls checkNotFrozen before it writes, so the base class's freeze state
 * decides when values may still change. equals compares the same 48 fields that addHashFields
 * feeds into the base hash, in the same order, so equal instances hash alike. The field
 * initializers give the values a new instance starts with, for example compatibility version 15
 * and a 360-twip hyphenation zone. getVersion and getWrapTrailingSpaces are aliases that read the
 * same fields as their partners.
 */
package com.drarorel.tika.asp.words;

/**
 * Document-wide settings of the layout: the compatibility options, the kinsoku and hyphenation
 * settings and the switches of the layout run. They are carried by the mark that ends the document
 * and held as the frame properties of the main story, where every layout node reads them through
 * getSettings(). Like the other property sets they compare by value and are frozen once hashed.
 */
final class DocumentLayoutProperties extends PropertiesBase
{
    DocumentLayoutProperties(LayoutPropertyPools owner)
    {
        // The owning pools object goes only to PropertiesBase; this class keeps no reference of
        // its own.
        super(owner);
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Identity shortcut that skips the 48 field comparisons below.
        if (obj == this)
            return true;
        // The cast on the next line is reached only after isEquivalent accepts obj, so that check
        // must rule out other classes or the cast throws ClassCastException.
        if (!isEquivalent(obj))
            return false;
        DocumentLayoutProperties other = (DocumentLayoutProperties) obj;
        // The same fields as addHashFields.
        return
            (this.enabled == other.enabled)
            && (this.disabled == other.disabled)
            && (this.autoRefresh == other.autoRefresh)
            && (this.suppressed == other.suppressed)
            && (this.forced == other.forced)
            && (this.simplified == other.simplified)
            && (this.moveAllowed == other.moveAllowed)
            && (this.annotationEnabled == other.annotationEnabled)
            && (this.vertical == other.vertical)
            && (this.locked == other.locked)
            && (this.paragraphWrapMode == other.paragraphWrapMode)
            && (this.compatMode == other.compatMode)
            && (this.ownCount == other.ownCount)
            && (this.legacy == other.legacy)
            && (this.compatLayout == other.compatLayout)
            && (this.rightToLeft == other.rightToLeft)
            && (this.tabOverflow == other.tabOverflow)
            && (this.tabIndentCompat == other.tabIndentCompat)
            && (this.listTabCompat == other.listTabCompat)
            && (this.flags == other.flags)
            && (this.legacyCompat == other.legacyCompat)
            && (this.optimizedLayout == other.optimizedLayout)
            && (this.wrapEnabled == other.wrapEnabled)
            && (this.textShapingActive == other.textShapingActive)
            && (this.autoSpacing == other.autoSpacing)
            && (this.wrapSpaceEnabled == other.wrapSpaceEnabled)
            && (this.alignmentBreaks == other.alignmentBreaks)
            && (this.breakSetting == other.breakSetting)
            && (this.breakSettingEnabled == other.breakSettingEnabled)
            && (this.originalLoadFormat == other.originalLoadFormat)
            && (this.compatibilityVersion == other.compatibilityVersion)
            && (this.balanceSingleByteDoubleByteWidth == other.balanceSingleByteDoubleByteWidth)
            && (this.useWord97LineBreakRules == other.useWord97LineBreakRules)
            && (this.doNotExpandShiftReturn == other.doNotExpandShiftReturn)
            && (this.doNotSuppressIndentation == other.doNotSuppressIndentation)
            && (this.wrapTrailSpaces == other.wrapTrailSpaces)
            && (this.noLeading == other.noLeading)
            && (this.noSpaceRaiseLower == other.noSpaceRaiseLower)
            && (this.useAltKinsokuLineBreakRules == other.useAltKinsokuLineBreakRules)
            && NodeUtils.objectsEqual(this.noLineBreaksBefore, other.noLineBreaksBefore)
            && NodeUtils.objectsEqual(this.noLineBreaksAfter, other.noLineBreaksAfter)
            && (this.noLineBreaksLocale == other.noLineBreaksLocale)
            && (this.strictKinsoku == other.strictKinsoku)
            && (this.autoHyphenation == other.autoHyphenation)
            && (this.consecutiveHyphenLimit == other.consecutiveHyphenLimit)
            && (this.hyphenationZone == other.hyphenationZone)
            && (this.hyphenateCaps == other.hyphenateCaps)
            && NodeUtils.objectsEqual(this.defaultRunProps, other.defaultRunProps);
    }

    @Override
    public final int hashCode()
    {
        // Delegates to PropertiesBase, and kept beside equals so the pair is declared together;
        // for equal instances it must return equal values.
        return super.hashCode();
    }

    /**
     * Mirrors equals field for field and in the same order; when a field is added, add it to both,
     * because a field that is hashed but not compared would let equal instances hash differently.
     */
    @Override
    protected final void addHashFields()
    {
        addHashBoolean(enabled);
        addHashBoolean(disabled);
        addHashBoolean(autoRefresh);
        addHashBoolean(suppressed);
        addHashBoolean(forced);
        addHashBoolean(simplified);
        addHashBoolean(moveAllowed);
        addHashBoolean(annotationEnabled);
        addHashBoolean(vertical);
        addHashBoolean(locked);
        addHashBoolean(paragraphWrapMode);
        addHashBoolean(compatMode);
        addHashInt(ownCount);
        addHashBoolean(legacy);
        addHashBoolean(compatLayout);
        addHashBoolean(rightToLeft);
        addHashBoolean(tabOverflow);
        addHashBoolean(tabIndentCompat);
        addHashBoolean(listTabCompat);
        addHashInt(flags);
        addHashBoolean(legacyCompat);
        addHashBoolean(optimizedLayout);
        addHashBoolean(wrapEnabled);
        addHashBoolean(textShapingActive);
        addHashBoolean(autoSpacing);
        addHashBoolean(wrapSpaceEnabled);
        addHashBoolean(alignmentBreaks);
        addHashInt(breakSetting);
        addHashBoolean(breakSettingEnabled);
        addHashInt(originalLoadFormat);
        addHashInt(compatibilityVersion);
        addHashBoolean(balanceSingleByteDoubleByteWidth);
        addHashBoolean(useWord97LineBreakRules);
        addHashBoolean(doNotExpandShiftReturn);
        addHashBoolean(doNotSuppressIndentation);
        addHashBoolean(wrapTrailSpaces);
        addHashBoolean(noLeading);
        addHashBoolean(noSpaceRaiseLower);
        addHashBoolean(useAltKinsokuLineBreakRules);
        // The two strings and the run format have no initializer and may be null; they go to
        // addHashObject as they are.
        addHashObject(noLineBreaksBefore);
        addHashObject(noLineBreaksAfter);
        addHashInt(noLineBreaksLocale);
        addHashBoolean(strictKinsoku);
        addHashBoolean(autoHyphenation);
        addHashInt(consecutiveHyphenLimit);
        addHashInt(hyphenationZone);
        addHashBoolean(hyphenateCaps);
        addHashObject(defaultRunProps);
    }

    /**
     * The layout takes part in rendering: parts of a disabled layout count as hidden, list labels skip fields.
     */
    final boolean isEnabled()
    {
        // Starts true, unlike most switches here, so a new instance renders its layout until
        // setEnabled(false) is called.
        return enabled;
    }

    final void setEnabled(boolean value)
    {
        // Every setter calls checkNotFrozen before the write; a field changed after hashing would
        // give an instance already used as a key a different hash.
        checkNotFrozen();
        enabled = value;
    }

    /**
     * Section merging and fixed line-number columns are switched off.
     */
    final boolean isDisabled()
    {
        // Independent of enabled: no setter touches the other field, so both can be true at once.
        return disabled;
    }

    final void setDisabled(boolean value)
    {
        checkNotFrozen();
        disabled = value;
    }

    /**
     * Span collections are rebuilt on every pass, not only when dirty.
     */
    final boolean isAutoRefresh()
    {
        // Starts false, so by default span collections are rebuilt only when dirty.
        return autoRefresh;
    }

    final void setAutoRefresh(boolean value)
    {
        checkNotFrozen();
        autoRefresh = value;
    }

    /**
     * Section breaks at the end of the document are not finalized.
     */
    final boolean isSuppressed()
    {
        // Starts false, so by default section breaks at the end of the document are finalized.
        return suppressed;
    }

    final void setSuppressed(boolean value)
    {
        checkNotFrozen();
        suppressed = value;
    }

    /**
     * Line numbers keep their own position instead of the wrap offset.
     */
    final boolean isForced()
    {
        // Starts false, so by default line numbers follow the wrap offset.
        return forced;
    }

    final void setForced(boolean value)
    {
        checkNotFrozen();
        forced = value;
    }

    /**
     * Notes are not laid out (simplified layout).
     */
    final boolean isSimplified()
    {
        // Starts false, so notes are laid out unless the simplified layout is requested.
        return simplified;
    }

    final void setSimplified(boolean value)
    {
        checkNotFrozen();
        simplified = value;
    }

    /**
     * Notes may move to the next page.
     */
    final boolean isMoveAllowed()
    {
        // Starts true, so notes may move to the next page until setMoveAllowed(false) is called.
        return moveAllowed;
    }

    final void setMoveAllowed(boolean value)
    {
        checkNotFrozen();
        moveAllowed = value;
    }

    /**
     * Rendered pages carry named anchors for bookmarks and note references.
     */
    final boolean isAnnotationEnabled()
    {
        // Starts false, so pages carry no named anchors unless this is switched on.
        return annotationEnabled;
    }

    final void setAnnotationEnabled(boolean value)
    {
        checkNotFrozen();
        annotationEnabled = value;
    }

    /**
     * Text flows vertically (East Asian layout).
     */
    final boolean isVertical()
    {
        // Starts false, so horizontal flow is the default.
        return vertical;
    }

    final void setVertical(boolean value)
    {
        checkNotFrozen();
        vertical = value;
    }

    /**
     * Layout results are final; cached table and border layouts are not recomputed.
     */
    final boolean isLocked()
    {
        // Starts false, so by default cached table and border layouts may be recomputed.
        return locked;
    }

    final void setLocked(boolean value)
    {
        checkNotFrozen();
        locked = value;
    }

    /**
     * Text wraps around floaters paragraph by paragraph rather than by column.
     */
    final boolean isParagraphWrapMode()
    {
        // Starts false, so by default text wraps around floaters by column.
        return paragraphWrapMode;
    }

    final void setParagraphWrapMode(boolean value)
    {
        checkNotFrozen();
        paragraphWrapMode = value;
    }

    /**
     * Lines are laid out with the rules of older versions (compatibility mode).
     */
    final boolean isCompatMode()
    {
        // Starts false and is separate from compatibilityVersion: setting this flag never changes
        // the version.
        return compatMode;
    }

    final void setCompatMode(boolean value)
    {
        checkNotFrozen();
        compatMode = value;
    }

    /**
     * Count of own marks that keep an empty last line of a story.
     */
    final int getOwnCount()
    {
        // Starts at 0, so a new instance counts no own marks.
        return ownCount;
    }

    final void setOwnCount(int value)
    {
        // No range check here; any int, negative values included, is stored.
        checkNotFrozen();
        ownCount = value;
    }

    /**
     * Floaters use the legacy (pre-2013) positioning.
     */
    final boolean isLegacy()
    {
        // Starts false, so floaters use the newer positioning unless this is set.
        return legacy;
    }

    final void setLegacy(boolean value)
    {
        checkNotFrozen();
        legacy = value;
    }

    /**
     * Header and footer stories are not capped to half the page.
     */
    final boolean usesCompatLayout()
    {
        // Starts false, so by default header and footer stories are capped to half the page.
        return compatLayout;
    }

    final void setCompatLayout(boolean value)
    {
        checkNotFrozen();
        compatLayout = value;
    }

    /**
     * Hyphenation and justification work right to left.
     */
    final boolean isRightToLeft()
    {
        // Starts false, so hyphenation and justification work left to right by default.
        return rightToLeft;
    }

    final void setRightToLeft(boolean value)
    {
        checkNotFrozen();
        rightToLeft = value;
    }

    /**
     * Tab stops may lie beyond the right indent.
     */
    final boolean allowTabOverflow()
    {
        // Starts false, so by default tab stops stay within the right indent.
        return tabOverflow;
    }

    final void setTabOverflow(boolean value)
    {
        checkNotFrozen();
        tabOverflow = value;
    }

    /**
     * No automatic tab stop is added at a hanging indent: the indent serves as a tab only when
     * the line has no stop and the indent comes before the default stop (TabStopPosition).
     */
    final boolean isTabIndentCompat()
    {
        // Starts false, so by default the automatic tab stop at a hanging indent is added.
        return tabIndentCompat;
    }

    final void setTabIndentCompat(boolean value)
    {
        checkNotFrozen();
        tabIndentCompat = value;
    }

    /**
     * The same rule as isTabIndentCompat, for the tab after a list label only.
     */
    final boolean isListTabCompat()
    {
        // Starts false and is stored apart from tabIndentCompat; setting one leaves the other
        // unchanged.
        return listTabCompat;
    }

    final void setListTabCompat(boolean value)
    {
        checkNotFrozen();
        listTabCompat = value;
    }

    /**
     * Layout flags; 16 asks for the next line's padding in vertical layout.
     */
    final int getFlags()
    {
        // Starts at 0, meaning no flags. The whole value is stored, so setFlags replaces every bit
        // rather than adding one: setFlags(1) followed by setFlags(16) leaves 16.
        return flags;
    }

    final void setFlags(int value)
    {
        checkNotFrozen();
        flags = value;
    }

    /**
     * Revisions are marked in list labels as in legacy documents.
     */
    final boolean isLegacyCompat()
    {
        return legacyCompat;
    }

    final void setLegacyCompat(boolean value)
    {
        checkNotFrozen();
        legacyCompat = value;
    }

    /**
     * Complex script justifiable runs count as visible content.
     */
    final boolean isOptimizedLayout()
    {
        return optimizedLayout;
    }

    final void setOptimizedLayout(boolean value)
    {
        checkNotFrozen();
        optimizedLayout = value;
    }

    /**
     * Words may be hyphenated when lines are justified.
     */
    final boolean isWrapEnabled()
    {
        // Starts true, so hyphenation during justification is allowed unless switched off; it is
        // separate from autoHyphenation, which starts false.
        return wrapEnabled;
    }

    final void setWrapEnabled(boolean value)
    {
        checkNotFrozen();
        wrapEnabled = value;
    }

    /**
     * Text runs are shaped (complex script shaping).
     */
    final boolean isTextShapingActive()
    {
        // Starts false, so runs are not shaped unless this is set.
        return textShapingActive;
    }

    final void setTextShapingActive(boolean value)
    {
        checkNotFrozen();
        textShapingActive = value;
    }

    /**
     * Space is added between Asian and Latin text.
     */
    final boolean isAutoSpacing()
    {
        return autoSpacing;
    }

    final void setAutoSpacing(boolean value)
    {
        checkNotFrozen();
        autoSpacing = value;
    }

    /**
     * Space is added after East Asian punctuation that ends a wrapped line.
     */
    final boolean isWrapSpaceEnabled()
    {
        // Starts true, unlike autoSpacing, which starts false.
        return wrapSpaceEnabled;
    }

    final void setWrapSpaceEnabled(boolean value)
    {
        checkNotFrozen();
        wrapSpaceEnabled = value;
    }

    /**
     * Justified and distributed paragraphs break lines by alignment.
     */
    final boolean useAlignmentBreaks()
    {
        return alignmentBreaks;
    }

    final void setAlignmentBreaks(boolean value)
    {
        checkNotFrozen();
        alignmentBreaks = value;
    }

    /**
     * The line break rule for East Asian text: 1 or 2 enable the kinsoku breaks.
     */
    final int getBreakSetting()
    {
        // Starts at 0, which is neither 1 nor 2, so a new instance has the kinsoku breaks off; the
        // setter does not limit the value to those two.
        return breakSetting;
    }

    final void setBreakSetting(int value)
    {
        checkNotFrozen();
        breakSetting = value;
    }

    /**
     * The break setting applies.
     */
    final boolean isBreakSettingEnabled()
    {
        // Starts false and is stored apart from breakSetting, so setBreakSetting(1) alone does not
        // set this flag.
        return breakSettingEnabled;
    }

    final void setBreakSettingEnabled(boolean value)
    {
        checkNotFrozen();
        breakSettingEnabled = value;
    }

    /**
     * The LoadFormat the document was read from.
     */
    final int getOriginalLoadFormat()
    {
        // Starts at 0; the setter stores any int without checking it against a LoadFormat.
        return originalLoadFormat;
    }

    final void setOriginalLoadFormat(int value)
    {
        checkNotFrozen();
        originalLoadFormat = value;
    }

    /**
     * The compatibility mode (w:compatSetting compatibilityMode: 11 = 2003, 12 = 2007, 14 = 2010, 15 = 2013 and later).
     */
    final int getCompatibilityVersion()
    {
        // Starts at 15, the highest value the list above gives, and stays there until a lower
        // value is set.
        return compatibilityVersion;
    }

    /** Same as getCompatibilityVersion. */
    final int getVersion()
    {
        // Reads the same field as getCompatibilityVersion, so setCompatibilityVersion changes what
        // both return.
        return compatibilityVersion;
    }

    final void setCompatibilityVersion(int value)
    {
        checkNotFrozen();
        compatibilityVersion = value;
    }

    /**
     * Compatibility option: balance single-byte and double-byte character widths.
     */
    final boolean getBalanceSingleByteDoubleByteWidth()
    {
        // Starts false, like every compatibility option below; each is a plain flag with no link
        // to compatibilityVersion in this class.
        return balanceSingleByteDoubleByteWidth;
    }

    final void setBalanceSingleByteDoubleByteWidth(boolean value)
    {
        checkNotFrozen();
        balanceSingleByteDoubleByteWidth = value;
    }

    /**
     * Compatibility option: Word 97 line break rules for Asian text.
     */
    final boolean getUseWord97LineBreakRules()
    {
        return useWord97LineBreakRules;
    }

    final void setUseWord97LineBreakRules(boolean value)
    {
        checkNotFrozen();
        useWord97LineBreakRules = value;
    }

    /**
     * Compatibility option: lines ending in a line break are not justified.
     */
    final boolean getDoNotExpandShiftReturn()
    {
        return doNotExpandShiftReturn;
    }

    final void setDoNotExpandShiftReturn(boolean value)
    {
        checkNotFrozen();
        doNotExpandShiftReturn = value;
    }

    /**
     * Compatibility option: indentation is kept next to floating objects.
     */
    final boolean getDoNotSuppressIndentation()
    {
        return doNotSuppressIndentation;
    }

    final void setDoNotSuppressIndentation(boolean value)
    {
        checkNotFrozen();
        doNotSuppressIndentation = value;
    }

    /**
     * Compatibility option: trailing spaces wrap to the next line.
     */
    final boolean getWrapTrailSpaces()
    {
        return wrapTrailSpaces;
    }

    /** Same as getWrapTrailSpaces. */
    final boolean getWrapTrailingSpaces()
    {
        // Reads the same field as getWrapTrailSpaces; setWrapTrailSpaces is the only setter for
        // both.
        return wrapTrailSpaces;
    }

    final void setWrapTrailSpaces(boolean value)
    {
        checkNotFrozen();
        wrapTrailSpaces = value;
    }

    /**
     * Compatibility option: no extra leading between lines.
     */
    final boolean getNoLeading()
    {
        return noLeading;
    }

    final void setNoLeading(boolean value)
    {
        checkNotFrozen();
        noLeading = value;
    }

    /**
     * Compatibility option: raised and lowered text does not add line height.
     */
    final boolean getNoSpaceRaiseLower()
    {
        return noSpaceRaiseLower;
    }

    final void setNoSpaceRaiseLower(boolean value)
    {
        checkNotFrozen();
        noSpaceRaiseLower = value;
    }

    /**
     * Compatibility option: the alternate kinsoku rules.
     */
    final boolean getUseAltKinsokuLineBreakRules()
    {
        return useAltKinsokuLineBreakRules;
    }

    final void setUseAltKinsokuLineBreakRules(boolean value)
    {
        checkNotFrozen();
        useAltKinsokuLineBreakRules = value;
    }

    /**
     * Custom characters a line may not start with (w:noLineBreaksBefore).
     */
    final String getNoLineBreaksBefore()
    {
        // Null until set, because the field has no initializer; equals compares it through
        // NodeUtils.objectsEqual rather than with ==.
        return noLineBreaksBefore;
    }

    final void setNoLineBreaksBefore(String value)
    {
        checkNotFrozen();
        noLineBreaksBefore = value;
    }

    /**
     * Custom characters a line may not end with (w:noLineBreaksAfter).
     */
    final String getNoLineBreaksAfter()
    {
        // Also null until set, and independent of noLineBreaksBefore, so either side can be set
        // alone.
        return noLineBreaksAfter;
    }

    final void setNoLineBreaksAfter(String value)
    {
        checkNotFrozen();
        noLineBreaksAfter = value;
    }

    /**
     * Locale the custom kinsoku characters are for.
     */
    final int getNoLineBreaksLocale()
    {
        // Starts at 0; it is stored next to the two strings but never checked against them.
        return noLineBreaksLocale;
    }

    final void setNoLineBreaksLocale(int value)
    {
        checkNotFrozen();
        noLineBreaksLocale = value;
    }

    /**
     * Strict kinsoku: small kana may not start a line.
     */
    final boolean isStrictKinsoku()
    {
        // Starts false and is independent of breakSetting and of the alternate kinsoku flag.
        return strictKinsoku;
    }

    final void setStrictKinsoku(boolean value)
    {
        checkNotFrozen();
        strictKinsoku = value;
    }

    /**
     * Automatic hyphenation (w:autoHyphenation).
     */
    final boolean getAutoHyphenation()
    {
        // Starts false, so automatic hyphenation is off on a new instance.
        return autoHyphenation;
    }

    final void setAutoHyphenation(boolean value)
    {
        checkNotFrozen();
        autoHyphenation = value;
    }

    /**
     * Most consecutive hyphenated lines; 0 is no limit.
     */
    final int getConsecutiveHyphenLimit()
    {
        // Starts at 0, so a new instance puts no limit on hyphenated lines in a row; a value of 3
        // would allow three consecutive hyphenated lines.
        return consecutiveHyphenLimit;
    }

    final void setConsecutiveHyphenLimit(int value)
    {
        checkNotFrozen();
        consecutiveHyphenLimit = value;
    }

    /**
     * Hyphenation zone in twips (w:hyphenationZone; 360 = 0.25 inch).
     */
    final int getHyphenationZone()
    {
        // Starts at 360; at 1440 twips to the inch, a value of 720 would be half an inch.
        return hyphenationZone;
    }

    final void setHyphenationZone(int value)
    {
        checkNotFrozen();
        hyphenationZone = value;
    }

    /**
     * Words in capitals are hyphenated (w:doNotHyphenateCaps unset).
     */
    final boolean shouldHyphenateCaps()
    {
        // Starts true, so words in capitals are hyphenated until setHyphenateCaps(false) is
        // called.
        return hyphenateCaps;
    }

    final void setHyphenateCaps(boolean value)
    {
        checkNotFrozen();
        hyphenateCaps = value;
    }

    /**
     * Run properties of the document defaults (line numbers use them).
     */
    final LayoutRunFormat getDefaultRunProps()
    {
        // Returns null until a format is set, because the field has no initializer.
        return defaultRunProps;
    }

    final void setDefaultRunProps(LayoutRunFormat value)
    {
        checkNotFrozen();
        // Stores the reference given, so this instance shares the format object with the caller.
        defaultRunProps = value;
    }

    /**
     * The initializers below are the defaults of a new instance. Most switches start false;
     * enabled, moveAllowed, wrapEnabled, wrapSpaceEnabled and hyphenateCaps start true.
     */
    private boolean enabled = true;
    private boolean disabled = false;
    private boolean autoRefresh = false;
    private boolean suppressed = false;
    private boolean forced = false;
    private boolean simplified = false;
    private boolean moveAllowed = true;
    private boolean annotationEnabled = false;
    private boolean vertical = false;
    private boolean locked = false;
    private boolean paragraphWrapMode = false;
    private boolean compatMode = false;
    private int ownCount = 0;
    private boolean legacy = false;
    private boolean compatLayout = false;
    private boolean rightToLeft = false;
    private boolean tabOverflow = false;
    private boolean tabIndentCompat = false;
    private boolean listTabCompat = false;
    private int flags = 0;
    private boolean legacyCompat = false;
    private boolean optimizedLayout = false;
    private boolean wrapEnabled = true;
    private boolean textShapingActive = false;
    private boolean autoSpacing = false;
    private boolean wrapSpaceEnabled = true;
    private boolean alignmentBreaks = false;
    private int breakSetting = 0;
    private boolean breakSettingEnabled = false;
    private int originalLoadFormat = 0;
    private int compatibilityVersion = 15;
    private boolean balanceSingleByteDoubleByteWidth = false;
    private boolean useWord97LineBreakRules = false;
    private boolean doNotExpandShiftReturn = false;
    private boolean doNotSuppressIndentation = false;
    private boolean wrapTrailSpaces = false;
    private boolean noLeading = false;
    private boolean noSpaceRaiseLower = false;
    private boolean useAltKinsokuLineBreakRules = false;
    /**
     * No initializer, so null by default, like noLineBreaksAfter and defaultRunProps.
     */
    private String noLineBreaksBefore;
    private String noLineBreaksAfter;
    private int noLineBreaksLocale = 0;
    private boolean strictKinsoku = false;
    private boolean autoHyphenation = false;
    private int consecutiveHyphenLimit = 0;
    private int hyphenationZone = 360;
    private boolean hyphenateCaps = true;
    private LayoutRunFormat defaultRunProps;
}
