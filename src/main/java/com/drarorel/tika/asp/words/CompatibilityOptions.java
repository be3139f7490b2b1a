/*
 * Holds a document's compatibility state as plain fields plus an attribute list of w:compatSetting
 * entries. The getters and setters only store values; optimizeFor is the one method that sets the
 * mode field and the attribute together. The mode number is held twice, as mswVersion and as the
 * compatibilityMode attribute. setMswVersion changes only the field, and isCompatMode looks only
 * at the attribute. copy gives an independent instance, which clone alone would not, because the
 * attribute list would be shared.
 */
package com.drarorel.tika.asp.words;

/**
 * The compatibility options of a document (w:compat): the Word version the document is laid out
 * like (its compatibility mode, 11 for Word 2003 up to 15 for Word 2013 and later; 0 when not set),
 * the compatibility settings (w:compatSetting) kept as attributes, and the flags that make the
 * layout behave like older versions.
 */
public class CompatibilityOptions implements Cloneable
{
    CompatibilityOptions()
    {
    }

    /** A copy that can be changed without changing these options. */
    final CompatibilityOptions copy()
    {
        try
        {
            // Object.clone copies every field, which is enough for the ints and booleans, but
            // attributes would still refer to the same list; hence the explicit copy below.
            CompatibilityOptions copy = (CompatibilityOptions) super.clone();
            copy.attributes = attributes.copy();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // CompatibilityOptions implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the options for laying the document out like a Word version: 0 Word 2000, 1 Word 2002,
     * 2 Word 2003, 3 Word 2007, 4 Word 2010, 5 Word 2013 and any later number a later version. The
     * compatibility mode setting follows from Word 2003 on.
     */
    public final void optimizeFor(int version)
    {
        // Maps the version through VERSION_MODES, clamping negative versions to index 0 and
        // anything past the table to 15. Version 2 gives 11, version 4 gives 14, version -1 gives
        // 9 and version 9 gives 15.
        mswVersion = version < VERSION_MODES.length ? VERSION_MODES[Math.max(0, version)] : 15;
        // Below mode 11, only the field changes. Version 1 sets 10 and leaves any existing
        // compatibilityMode attribute as it was.
        if (mswVersion < 11)
            return;
        // An existing attribute is updated in place, so at most one compatibilityMode entry is
        // kept; otherwise a new one is added with the mode as text, for example "14".
        Attribute mode = attributes.findByName(COMPATIBILITY_MODE);
        if (mode == null)
            attributes.add(new Attribute(COMPATIBILITY_MODE, WORD_NAMESPACE, Integer.toString(mswVersion)));
        else
            mode.setValue(Integer.toString(mswVersion));
    }

    /** The compatibility mode: 11 Word 2003, 12 Word 2007, 14 Word 2010, 15 Word 2013 and later; 0 when not set. */
    public final int getMswVersion()
    {
        return mswVersion;
    }

    public final void setMswVersion(int value)
    {
        // Sets only the field; the compatibilityMode attribute, and with it isCompatMode, is not
        // touched.
        mswVersion = value;
    }

    /** Whether the document carries a compatibility mode setting. */
    final boolean isCompatMode()
    {
        // Looks only at the attribute list, so after setMswVersion it can disagree with
        // getMswVersion.
        return attributes.findByName(COMPATIBILITY_MODE) != null;
    }

    /** Laid out like a Word version before 2013 (a compatibility mode set below 15). */
    final boolean usesLegacyLayout()
    {
        // 0 means not set and counts as not legacy. A mode of 14 gives true; 15 and 0 give false.
        return mswVersion != 0 && mswVersion < 15;
    }

    /** The compatibility settings (w:compatSetting): name, namespace URI and value of each. */
    final AttributeList getAttributes()
    {
        return attributes;
    }

    /** Line breaking of East Asian text follows the former (Word 97) rules. */
    public final boolean getApplyBreakingRules()
    {
        return applyBreakingRules;
    }

    public final void setApplyBreakingRules(boolean value)
    {
        applyBreakingRules = value;
    }
    /** An autofit table takes its widths from the first fixed-width cell, as Word 2000 did. */
    public final boolean getAutofitToFirstFixedWidthCell()
    {
        return autofitToFirstFixedWidthCell;
    }

    public final void setAutofitToFirstFixedWidthCell(boolean value)
    {
        autofitToFirstFixedWidthCell = value;
    }
    /** Single-byte and double-byte characters are given balanced widths. */
    public final boolean getBalanceSingleByteDoubleByteWidth()
    {
        return balanceSingleByteDoubleByteWidth;
    }

    public final void setBalanceSingleByteDoubleByteWidth(boolean value)
    {
        balanceSingleByteDoubleByteWidth = value;
    }
    /** A line that ends in a line break is not justified. */
    public final boolean getDoNotExpandShiftReturn()
    {
        return doNotExpandShiftReturn;
    }

    public final void setDoNotExpandShiftReturn(boolean value)
    {
        doNotExpandShiftReturn = value;
    }
    /** A backslash is shown as a yen sign (East Asian code pages). */
    public final boolean getDoNotLeaveBackslashAlone()
    {
        return doNotLeaveBackslashAlone;
    }

    public final void setDoNotLeaveBackslashAlone(boolean value)
    {
        doNotLeaveBackslashAlone = value;
    }
    /** Automatic paragraph spacing is the fixed amount, not that of HTML. */
    public final boolean getDoNotUseHTMLParagraphAutoSpacing()
    {
        return doNotUseHTMLParagraphAutoSpacing;
    }

    public final void setDoNotUseHTMLParagraphAutoSpacing(boolean value)
    {
        doNotUseHTMLParagraphAutoSpacing = value;
    }
    /** The hanging indent is not a tab stop after a list number. */
    public final boolean getDoNotUseIndentAsNumberingTabStop()
    {
        return doNotUseIndentAsNumberingTabStop;
    }

    public final void setDoNotUseIndentAsNumberingTabStop(boolean value)
    {
        doNotUseIndentAsNumberingTabStop = value;
    }
    /** The text of a text box is not aligned vertically (its vertical anchor is ignored). */
    public final boolean getDoNotVertAlignInTxbx()
    {
        return doNotVertAlignInTxbx;
    }

    public final void setDoNotVertAlignInTxbx(boolean value)
    {
        doNotVertAlignInTxbx = value;
    }
    /** Text columns before a continuous section break are not balanced. */
    public final boolean getNoColumnBalance()
    {
        return noColumnBalance;
    }

    public final void setNoColumnBalance(boolean value)
    {
        noColumnBalance = value;
    }
    /** No external leading is added between lines. */
    public final boolean getNoLeading()
    {
        return noLeading;
    }

    public final void setNoLeading(boolean value)
    {
        noLeading = value;
    }
    /** Text wraps around floating shapes as Word 97 did. */
    public final boolean getShapeLayoutLikeWW8()
    {
        return shapeLayoutLikeWW8;
    }

    public final void setShapeLayoutLikeWW8(boolean value)
    {
        shapeLayoutLikeWW8 = value;
    }
    /** A paragraph mark after a page break goes to the next page. */
    public final boolean getSplitPgBreakAndParaMark()
    {
        return splitPgBreakAndParaMark;
    }

    public final void setSplitPgBreakAndParaMark(boolean value)
    {
        splitPgBreakAndParaMark = value;
    }
    /** Font heights are rounded down to whole points as WordPerfect 6 did. */
    public final boolean getTruncateFontHeightsLikeWP6()
    {
        return truncateFontHeightsLikeWP6;
    }

    public final void setTruncateFontHeightsLikeWP6(boolean value)
    {
        truncateFontHeightsLikeWP6 = value;
    }
    /** Features Word 97-2003 do not know are switched off in the user interface. */
    public final boolean getUICompat97To2003()
    {
        return uiCompat97To2003;
    }

    public final void setUICompat97To2003(boolean value)
    {
        uiCompat97To2003 = value;
    }
    /** East Asian layout rules apply to the text. */
    public final boolean getUseFELayout()
    {
        return useFELayout;
    }

    public final void setUseFELayout(boolean value)
    {
        useFELayout = value;
    }
    /** Text is laid out with the metrics of the printer fonts. */
    public final boolean getUsePrinterMetrics()
    {
        return usePrinterMetrics;
    }

    public final void setUsePrinterMetrics(boolean value)
    {
        usePrinterMetrics = value;
    }

    /** The compatibility mode of MsWordVersion 0 (Word 2000) to 5 (Word 2013). */
    private static final int[] VERSION_MODES = {9, 10, 11, 12, 14, 15};
    /**
     * The attribute name that optimizeFor writes and isCompatMode looks up.
     */
    private static final String COMPATIBILITY_MODE = "compatibilityMode";
    private static final String WORD_NAMESPACE = "http://schemas.microsoft.com/office/word";

    /**
     * 0 until optimizeFor or setMswVersion sets it.
     */
    private int mswVersion;
    /**
     * Replaced with a copy in every copy, so two option sets never share it.
     */
    private AttributeList attributes = new AttributeList();
    /**
     * Every flag is false in new options until a setter or the reader changes it.
     */
    private boolean applyBreakingRules;
    private boolean autofitToFirstFixedWidthCell;
    private boolean balanceSingleByteDoubleByteWidth;
    private boolean doNotExpandShiftReturn;
    private boolean doNotLeaveBackslashAlone;
    private boolean doNotUseHTMLParagraphAutoSpacing;
    private boolean doNotUseIndentAsNumberingTabStop;
    private boolean doNotVertAlignInTxbx;
    private boolean noColumnBalance;
    private boolean noLeading;
    private boolean shapeLayoutLikeWW8;
    private boolean splitPgBreakAndParaMark;
    private boolean truncateFontHeightsLikeWP6;
    private boolean uiCompat97To2003;
    private boolean useFELayout;
    private boolean usePrinterMetrics;
}
