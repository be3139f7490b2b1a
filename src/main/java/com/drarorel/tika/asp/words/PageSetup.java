package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.PackedPoint;

/**
 * Provides access to section properties that control 
 * the way pages are formatted.
 */
public class PageSetup implements BorderAttributeHost
{
    /**
     * Every per-section property is read from and written to this source by attribute id.
     */
    private SectionAttrSource sectionAttrs;
    /**
     * Document-wide settings. Setters that write here change every section, not just this one.
     */
    private DocumentSettings docProps;
    private StyleCollection styles;
    /**
     * The attribute source of the first section, as the section hands it over. Nothing here reads
     * it.
     */
    private SectionAttrSource firstSectionSource;
    private TextColumnCollection textColumns;
    private BorderCollection borders;
    private FootnoteOptions footnoteOptions;
    private EndnoteOptions endnoteOptions;
    
    /**
     * One map is shared by all instances and handed out as is by getPossibleBorderKeys, so
     * changing it affects every page setup.
     */
    private static ChangeMap<Integer, Integer> possibleBorderKeys;
    
    static {
        possibleBorderKeys = new ChangeMap<Integer, Integer>();
        possibleBorderKeys.put(3, 2130);
        possibleBorderKeys.put(1, 2140);
        possibleBorderKeys.put(0, 2150);
        possibleBorderKeys.put(2, 2160);
    }
    
    /**
     * Only stores references. Nothing is read or checked here, so a null argument fails on first
     * use instead.
     */
    PageSetup(
                SectionAttrSource parent,
                DocumentSettings docProps,
                StyleCollection styles,
                SectionAttrSource firstSectionSource)
    {
        this.sectionAttrs = parent;
        this.docProps = docProps;
        this.styles = styles;
        this.firstSectionSource = firstSectionSource;
    }

    /**
     * Clears the section attributes of this section.
     */
    public void clearFormatting()
    {
        sectionAttrs.clearSectionAttrs();
    }

    /**
     * This property applies to all the sections in the document.
     * Gets a value indicating whether to use different headers/footers
     * for odd and even pages.
     */
    public boolean getOddAndEvenPagesHeaderFooter()
    {
        return docProps.oddAndEvenPages;
    }

    /**
     * Writes the document settings, so every section sees the new value.
     */
    public void setOddAndEvenPagesHeaderFooter(boolean value)
    {
        docProps.oddAndEvenPages = value;
    }

    /**
     * Gets a value indicating whether to use different headers/footers for the first page.
     */
    public boolean getDifferentFirstPageHeaderFooter()
    {
        return ((Boolean)fetchAttr(2040)).booleanValue();
    }

    public void setDifferentFirstPageHeaderFooter(boolean value)
    {
        sectionAttrs.setSectionAttr(2040, value);
    }

    /**
     * Determines how several pages are printed on a single sheet.
     * This property applies to all the sections in the document.
     */
    public int getMultiplePages()
    {
        return docProps.multiplePages;
    }

    public void setMultiplePages(int value)
    {
        docProps.multiplePages = value;
    }

    /**
     * Determines how many sheets are printed in each booklet.
     * This property applies to all the sections in the document.
     */
    public int getSheetsPerBooklet()
    {
        return docProps.sheetsPerBooklet;
    }

    public void setSheetsPerBooklet(int value)
    {
        docProps.sheetsPerBooklet = value;
    }

    /**
     * Determines the page kind at which the section starts.
     */
    public int getSectionStart()
    {
        return ((Integer)fetchAttr(2030)).intValue();
    }

    public void setSectionStart(int value)
    {
        sectionAttrs.setSectionAttr(2030, value);
    }

    /**
     * Gets a value indicating whether to suppress printing of endnotes.
     */
    public boolean getSuppressEndnotes()
    {
        return ((Boolean)fetchAttr(2100)).booleanValue();
    }

    public void setSuppressEndnotes(boolean value)
    {
        sectionAttrs.setSectionAttr(2100, value);
    }

    /**
     * Retrieves the vertical alignment of text on the page.
     * The value should be one of the {@link PageVerticalAlignment} constants.
     */
    public int getVerticalAlignment()
    {
        return ((Integer)fetchAttr(2340)).intValue();
    }

    public void setVerticalAlignment(int value)
    {
        sectionAttrs.setSectionAttr(2340, value);
    }

    /**
     * Gets a value indicating whether this section is processed as bidirectional.
     */
    public boolean getBidi()
    {
        return ((Boolean)fetchAttr(2450)).booleanValue();
    }

    public void setBidi(boolean value)
    {
        sectionAttrs.setSectionAttr(2450, value);
    }

    /**
     * Specifies the layout mode of this section.
     */
    public int getLayoutMode()
    {
        return ((Integer)fetchAttr(2430)).intValue();
    }

    public void setLayoutMode(int value)
    {
        this.setAttr(2430, value);
    }

    /**
     * Gets or sets a value specifying the number of characters per line.
     * A new value is range-checked against 1 and the maximum
     * that the font size of the normal style allows.
     */
    public int getCharactersPerLine()
    {
        Style normalStyle = styles.getByStyleIdentifier(0);
        // The width of one character is the normal style font size plus the grid spacing,
        // converted from 1/4096 point. For example, 10.5 pt plus 6144/4096 gives 12 pt.
        double charSize = normalStyle.getFont().getSize() + ((double)getCharSpacing() / 4096d);

        // Floored, so partial characters are dropped. For example, 420 pt / 12 pt = 35.
        return (int)MathUtil.floor(getTextColumns().getWidth() / charSize);
    }

    public void setCharactersPerLine(int value)
    {
        // Setting the current value writes nothing and skips the range check.
        if (getCharactersPerLine() != value) {
            // Example with 420 pt width and a 10.5 pt font: the bound is floor(420 / 9.45) = 44. A
            // value of 35 stores (12 - 10.5) * 4096 = 6144. Above 40 the spacing turns negative,
            // so 44 stores -3910.
            Style normalStyle = styles.getByStyleIdentifier(0);
            // upper bound: characters 0.9 times as wide as the font size
            NodeUtils.checkRange(value, 1,
                    (int)MathUtil.floor(getTextColumns().getWidth()/(normalStyle.getFont().getSize() * 0.9)),
                    "CharsPerLine");
            // character spacing is stored in 1/4096 of a point
            setCharSpacing((int)MathUtil.floor((getTextColumns().getWidth()/value 
                    - normalStyle.getFont().getSize()) * 4096d));
        }
    }
    
    /**
     * The length along the character axis divided by the line grid pitch. For example, 648 pt / 18
     * pt = 36.
     */
    public int getLinesPerPage()
    {
        return (int)MathUtil.floor(getCharAxisLength() / this.getLineGridPitch());
    }
    
    public void setLinesPerPage(int value)
    {
        // Setting the current value writes nothing and skips the range check.
        if (getLinesPerPage() != value) {
            // With 648 pt and a 10.5 pt font, the bound is floor(648 / 10.5 / 1.36) = 45.
            Style normalStyle = styles.getByStyleIdentifier(0);
            // upper bound derived from the font size of the normal style
            NodeUtils.checkRange(value, 1, 
                (int)MathUtil.floor(getCharAxisLength() 
                    / normalStyle.getFont().getSize()/1.36d), 
            "LinesPerPage");
            // Only the pitch is stored, in twips. For example, 648 / 36 * 20 = 360 twips, or 18
            // pt.
            setAttr(2170, (int)MathUtil.floor(getCharAxisLength()/value*20d));
        }
    }

    /**
     * Gets or sets the width of the page.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getPageWidth()
    {
        // Stored in twips, at 20 per point. For example, 12240 twips is 612 pt.
        int twips = ((Integer)fetchAttr(2260)).intValue();
        return (double)twips/20d;
    }

    public void setPageWidth(double value)
    {
        this.setAttr(2260, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets the height of the page.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getPageHeight()
    {
        int twips = ((Integer)fetchAttr(2270)).intValue();
        return (double)twips/20d;
    }

    public void setPageHeight(double value)
    {
        sectionAttrs.setSectionAttr(2270, NodeUtils.toTwips(value));
    }
    
    final long getPaperSizeCode()
    {
        // Width and height, in points, are packed as two floats into one long.
        return PackedPoint.pack((float)getPageWidth(), (float)getPageHeight());
    }

    final float getTextLeft()
    {
        // A new PageGeometry is built on every call, so the result always follows the current
        // attributes.
        PageGeometry pageGeometry = createPageGeometry();
        int textLeft = pageGeometry.getSideValue(0, true);
        return (float)((double)textLeft/20d);
    }

    final float getTextRight()
    {
        // Since the width already subtracts side 0, this equals the page width minus side 2.
        return getTextLeft() + getTextWidth();
    }

    final float getTextTop()
    {
        PageGeometry pageGeometry = createPageGeometry();
        int textTop = pageGeometry.getSideValue(1, true);
        return (float)((double)textTop/20d);
    }

    final float getTextBottom()
    {
        return getTextTop() + getTextHeight();
    }

    final float getTextWidth()
    {
        PageGeometry pageGeometry = createPageGeometry();
        int t1 = pageGeometry.getSideValue(0, true);
        int t2 = pageGeometry.getSideValue(2, true);
        // Sides 0 and 2 are subtracted from the width. For example, 612 - (1440 + 1440) / 20 = 468
        // pt.
        return (float)(getPageWidth() - (double)(t1 + t2)/20d);
    }

    final float getTextHeight()
    {
        PageGeometry pageGeometry = createPageGeometry();
        int t1 = pageGeometry.getSideValue(1, true);
        int t2 = pageGeometry.getSideValue(3, true);
        // Sides 1 and 3 are subtracted from the height, in the same way as the width.
        return (float)(getPageHeight() - (double)(t1 + t2)/20d);
    }
    
    final double getLineAxisLength()
    {
        // Vertical text swaps the axes: lines run along the width and characters along the height.
        if (isVerticalText()) {
            return this.getTextWidth();
        }
        else {
            return this.getTextHeight();
        }
    }
    
    private double getCharAxisLength()
    {
        if (isVerticalText()) {
            return this.getTextHeight();
        }
        else {
            return this.getTextWidth();
        }
    }

    /**
     * Gets or sets the paper size of this section.
     * The value should be one of the {@link PaperSize} constants.
     */
    public int getPaperSize()
    {
        // No paper kind is stored. It is worked out from the current twip width, height and
        // orientation on each call.
        return StyleUtils.paperSizeFrom(((Integer)fetchAttr(2260)).intValue(), 
                ((Integer)fetchAttr(2270)).intValue(), 
                isLandscape()
                );
    }

    public void setPaperSize(int value)
    {
        // CUSTOM has no dimensions of its own, so the stored size is left unchanged.
        if (value == PaperSize.CUSTOM) {
            return;
        }
        
        // The low 32 bits hold the portrait width and the high 32 bits the portrait height. The
        // unsigned shift keeps the sign bit out of the height.
        long dimensions = StyleUtils.packedDimensionsOf(value);
        
        // In landscape the two halves go to the opposite attributes, so width and height are
        // swapped.
        if (isLandscape()) {
            sectionAttrs.setSectionAttr(2260, (int)(dimensions >>> 32) );
            sectionAttrs.setSectionAttr(2270, (int)dimensions );
        }
        else {
            sectionAttrs.setSectionAttr(2260, (int)dimensions);
            sectionAttrs.setSectionAttr(2270, (int)(dimensions >>> 32) );
        }        
    }
    
    private boolean isLandscape()
    {
        // Only orientation value 2 counts as landscape.
        return (this.getOrientation() == 2);
    }

    /**
     * Gets or sets the page orientation of this section.
     * Changing the orientation swaps the page width and height.
     */
    public int getOrientation()
    {
        return ((Integer)fetchAttr(2210)).intValue();
    }

    public void setOrientation(int value)
    {
        // The swap runs only when the value actually changes, so setting the same orientation
        // twice does not swap the size back.
        if (this.getOrientation() != value) {
            sectionAttrs.setSectionAttr(2210, value);
            // The orientation is written before the swap. The temporary holds the old width,
            // because setPageWidth overwrites it first.
            double temp = getPageWidth();
            setPageWidth(getPageHeight());
            setPageHeight(temp);
        }
    }

    /**
     * Gets or sets the width of the left margin of this section.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getLeftMargin()
    {
        int twips = ((Integer)fetchAttr(2280)).intValue();
        return (double)twips/20d;
    }

    public void setLeftMargin(double value)
    {
        this.setAttr(2280, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets the width of the right margin of this section.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getRightMargin()
    {
        int twips = ((Integer)fetchAttr(2290)).intValue();
        return (double)twips/20d;
    }

    public void setRightMargin(double value)
    {
        this.setAttr(2290, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets the width of the top margin of this section.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getTopMargin()
    {
        int twips = ((Integer)fetchAttr(2300)).intValue();
        return (double)twips/20d;
    }

    public void setTopMargin(double value)
    {
        sectionAttrs.setSectionAttr(2300, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets the width of the bottom margin of this section.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getBottomMargin()
    {
        int twips = ((Integer)fetchAttr(2310)).intValue();
        return (double)twips/20d;
    }

    public void setBottomMargin(double value)
    {
        sectionAttrs.setSectionAttr(2310, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets the distance from the edge of the page to the header.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getHeaderDistance()
    {
        int twips = ((Integer)fetchAttr(2320)).intValue();
        return (double)twips/20d;
    }

    public void setHeaderDistance(double value)
    {
        sectionAttrs.setSectionAttr(2320, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets the distance from the edge of the page to the footer.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getFooterDistance()
    {
        int twips = ((Integer)fetchAttr(2330)).intValue();
        return (double)twips/20d;
    }

    public void setFooterDistance(double value)
    {
        sectionAttrs.setSectionAttr(2330, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets value of the gutter margin.
     * The measuring unit is in points. One inch is 72 points.
     */
    public double getGutter()
    {
        int twips = ((Integer)fetchAttr(2312)).intValue();
        return (double)twips/20d;
    }

    public void setGutter(double value)
    {
        sectionAttrs.setSectionAttr(2312, NodeUtils.toTwips(value));
    }

    /**
     * Returns a value indicating the tray used to get paper for the first page.
     */
    public int getFirstPageTray()
    {
        return ((Integer)fetchAttr(2070)).intValue();
    }

    public void setFirstPageTray(int value)
    {
        sectionAttrs.setSectionAttr(2070, value);
    }

    /**
     * Returns a value indicating the tray used to get paper for other pages.
     */
    public int getOtherPagesTray()
    {
        return ((Integer)fetchAttr(2080)).intValue();
    }

    public void setOtherPagesTray(int value)
    {
        sectionAttrs.setSectionAttr(2080, value);
    }

    /**
     * Returns the style of the page number.
     */
    public int getPageNumberStyle()
    {
        return ((Integer)fetchAttr(2010)).intValue();
    }

    public void setPageNumberStyle(int value)
    {
        sectionAttrs.setSectionAttr(2010, value);
    }

    /**
     * Gets or sets a value indicating whether page numbering starts with
     * the starting number specified in the {@link #getPageStartingNumber()} property.
     */
    public boolean getRestartPageNumbering()
    {
        return ((Boolean)fetchAttr(2050)).booleanValue();
    }

    public void setRestartPageNumbering(boolean value)
    {
        sectionAttrs.setSectionAttr(2050, value);
    }

    /**
     * Returns the starting page number.
     */
    public int getPageStartingNumber()
    {
        return ((Integer)fetchAttr(2200)).intValue();
    }

    public void setPageStartingNumber(int value)
    {
        sectionAttrs.setSectionAttr(2200, value);
    }

    /**
     * Gets a value indicating when line numbers are restarted.
     */
    public int getLineNumberRestartMode()
    {
        return ((Integer)fetchAttr(2110)).intValue();
    }

    public void setLineNumberRestartMode(int value)
    {
        sectionAttrs.setSectionAttr(2110, value);
    }

    /**
     * Gets or sets a number indicating after how many lines are line numbers printed.
     */
    public int getLineNumberCountBy()
    {
        return ((Integer)fetchAttr(2120)).intValue();
    }

    public void setLineNumberCountBy(int value)
    {
        sectionAttrs.setSectionAttr(2120, value);
    }

    /**
     * Gets or sets the distance of the line numbers from the text,
     * measured in points. One inch is 72 points.
     */
    public double getLineNumberDistanceFromText()
    {
        int twips = ((Integer)fetchAttr(2400)).intValue();
        return (double)twips/20d;
    }

    public void setLineNumberDistanceFromText(double value)
    {
        sectionAttrs.setSectionAttr(2400, NodeUtils.toTwips(value));
    }

    /**
     * Gets or sets the starting number of line numbering.
     */
    public int getLineStartingNumber()
    {
        return ((Integer)fetchAttr(2180)).intValue();
    }

    public void setLineStartingNumber(int value)
    {
        sectionAttrs.setSectionAttr(2180, value);
    }

    /**
     * Returns a class that can be used to define multiple text columns across the page.
     */
    public TextColumnCollection getTextColumns()
    {
        // Created on first use and cached, so every caller shares the same collection.
        if (textColumns == null)
            textColumns = new TextColumnCollection(this);
        return textColumns;
    }

    /**
     * Gets a value indicating whether to place the gutter margin to the right.
     */
    public boolean getRtlGutter()
    {
        return ((Boolean)fetchAttr(2410)).booleanValue();
    }

    public void setRtlGutter(boolean value)
    {
        sectionAttrs.setSectionAttr(2410, value);
    }

    /**
     * Gets or sets a value indicating whether page borders print in front of text or behind it.
     */
    public boolean getBorderAlwaysInFront()
    {
        return ((Boolean)fetchAttr(2230)).booleanValue();
    }

    public void setBorderAlwaysInFront(boolean value)
    {
        sectionAttrs.setSectionAttr(2230, value);
    }

    /**
     * Specifies the location from which to measure the distance of borders.
     */
    public int getBorderDistanceFrom()
    {
        return ((Integer)fetchAttr(2240)).intValue();
    }

    public void setBorderDistanceFrom(int value)
    {
        sectionAttrs.setSectionAttr(2240, value);
    }

    /**
     * Specifies the pages of the section to which the borders are applied.
     */
    public int getBorderAppliesTo()
    {
        return ((Integer)fetchAttr(2220)).intValue();
    }

    public void setBorderAppliesTo(int value)
    {
        sectionAttrs.setSectionAttr(2220, value);
    }

    /**
     * Gets or sets a value indicating whether the page borders include the header.
     * This property applies to all the sections in the document.
     */
    public boolean getBorderSurroundsHeader()
    {
        // The flag is stored inverted, so true here means the header is not suppressed.
        return !docProps.suppressHeaderBorder;
    }

    public void setBorderSurroundsHeader(boolean value)
    {
        docProps.suppressHeaderBorder = !value;
    }

    /**
     * Gets or sets a value indicating whether the page borders include the footer.
     * This property applies to all the sections in the document.
     */
    public boolean getBorderSurroundsFooter()
    {
        return !docProps.suppressFooterBorder;
    }

    public void setBorderSurroundsFooter(boolean value)
    {
        docProps.suppressFooterBorder = !value;
    }

    /**
     * Gets the border of the page.
     */
    public BorderCollection getBorders()
    {
        if (borders == null)
            borders = new BorderCollection(this);
        return borders;
    }

    /**
     * Accesses footnote options that are valid for this section.
     */
    public FootnoteOptions getFootnoteOptions()
    {
        // Built on the section attributes rather than on this object, and cached after first use.
        if (this.footnoteOptions == null)
            footnoteOptions = new FootnoteOptions(sectionAttrs);
        return footnoteOptions;
    }

    /**
     * Accesses endnote options that are valid for this section.
     */
    public EndnoteOptions getEndnoteOptions()
    {
        if (this.endnoteOptions == null)
            endnoteOptions = new EndnoteOptions(sectionAttrs);
        return endnoteOptions;
    }
    
    public int getTextOrientation()
    {
        return NodeUtils.orientationFromCode(this.getTextDirectionCode());
    }

    public void setTextOrientation(int value)
    {
        this.setTextDirectionCode(NodeUtils.codeFromOrientation(value));
    }

    private int getCharSpacing()
    {
        return ((Integer)fetchAttr(2420)).intValue();
    }
    
    private void setCharSpacing(int i)
    {
        sectionAttrs.setSectionAttr(2420, i);
    }

    private double getLineGridPitch()
    {
        int twips = ((Integer)fetchAttr(2170)).intValue();
        return (double)twips/20d;
    }
    
    final int getTextDirectionCode()
    {
        return ((Integer)fetchAttr(2440)).intValue();
    }
    
    final void setTextDirectionCode(int i)
    {
        sectionAttrs.setSectionAttr(2440, i);
    }

    final int getSectionBreakKind()
    {
        return ((Integer)fetchAttr(2090)).intValue();
    }
    
    final boolean isSnapToGrid()
    {
        return ((Boolean)fetchAttr(2390)).booleanValue();
    }
    
    final void setSnapToGrid(boolean z)
    {
        sectionAttrs.setSectionAttr(2390, z);
    }
    
    final SectionAttrSource getSectionAttrs()
    {
        return sectionAttrs;
    }
    
    private boolean isVerticalText()
    {
        // Text orientations 0 and 4 are treated as vertical. This choice flips the axis-length
        // helpers.
        return this.getTextOrientation() == 0
            || this.getTextOrientation() == 4;
    }

    /**
     * Getters cast and unbox the result directly, so a null or differently typed value throws.
     */
    private Object fetchAttr(int id)
    {
        return sectionAttrs.fetchSectionAttr(id);
    }
    
    private void setAttr(int id, Object obj)
    {
        sectionAttrs.setSectionAttr(id, obj);
    }
    
    private PageGeometry createPageGeometry()
    {    
        return new PageGeometry(sectionAttrs, docProps);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int id)
    {
        // Border access goes through the same attribute ids as the page properties, so border and
        // page attributes share one id space.
        return sectionAttrs.getDirectSectionAttr(id);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int id)
    {
        return sectionAttrs.fetchInheritedSectionAttr(id);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int id, Object val)
    {
        sectionAttrs.setSectionAttr(id, val);
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public ChangeMap<Integer, Integer> getPossibleBorderKeys()
    {
        return possibleBorderKeys;
    }
}
