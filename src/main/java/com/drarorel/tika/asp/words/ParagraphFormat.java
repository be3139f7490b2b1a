package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

///<summary>
///Represents the formatting of a paragraph.
///</summary>
public class ParagraphFormat implements ShadingAttrSource, BorderAttributeHost {
    ///<summary>
    ///Creates new ParagraphFormat object.
    ///</summary>
    ///<param name="parent">The node ParaAttrSource object.</param>
    ///<param name="styles">The styles collection.</param>
    ParagraphFormat(ParaAttrSource parent, StyleCollection styles) {
        // styles may be null; getStyle then returns null, so members that depend on the style need
        // a collection.
        paraAttributes = parent;
        this.styles = styles;
    }

    ///<summary>
    ///Clears the direct paragraph formatting.
    ///</summary>
    public void clearFormatting() {
        paraAttributes.clearParaAttrs();
    }

    ///<summary>
    ///Specifies the paragraph alignment.
    ///</summary>
    public int getAlignment() {
        return (int) paraAttributes.fetchParaAttr(1020);
    }

    /**
     * @param value Represents the paragraph alignment.
     */
    public void setAlignment(int value) {
        paraAttributes.setParaAttr(1020, value);
    }

    ///<summary>
    ///Specifies whether spacing between the paragraphs of same style is turned on or off.
    ///</summary>
    public boolean getNoSpaceBetweenParagraphsOfSameStyle() {
        return (boolean) paraAttributes.fetchParaAttr(1022);
    }

    public void setNoSpaceBetweenParagraphsOfSameStyle(boolean value) {
        paraAttributes.setParaAttr(1022, value);
    }

    ///<summary>
    ///Specifies whether all lines of the paragraph are kept on the same page if possible.
    ///</summary>
    public boolean getKeepTogether() {
        return (boolean) paraAttributes.fetchParaAttr(1040);
    }

    public void setKeepTogether(boolean value) {
        paraAttributes.setParaAttr(1040, value);
    }

    ///<summary>
    ///Specifies whether the paragraph is kept on the same page as the next paragraph if possible.
    ///</summary>
    public boolean getKeepWithNext() {
        return (boolean) paraAttributes.fetchParaAttr(1050);
    }

    public void setKeepWithNext(boolean value) {
        paraAttributes.setParaAttr(1050, value);
    }

    ///<summary>
    ///Specifies whether a page break is placed before the paragraph.
    ///</summary>
    public boolean getPageBreakBefore() {
        return (boolean) paraAttributes.fetchParaAttr(1060);
    }

    public void setPageBreakBefore(boolean value) {
        paraAttributes.setParaAttr(1060, value);
    }

    ///<summary>
    ///Specifies whether line numbers for paragraphs are suppressed.
    ///</summary>
    public boolean getSuppressLineNumbers() {
        return (boolean) paraAttributes.fetchParaAttr(1130);
    }

    public void setSuppressLineNumbers(boolean value) {
        paraAttributes.setParaAttr(1130, value);
    }

    ///<summary>
    ///Specifies whether automatic hyphenation is suppressed.
    ///</summary>
    public boolean getSuppressAutoHyphens() {
        return (boolean) paraAttributes.fetchParaAttr(1410);
    }

    public void setSuppressAutoHyphens(boolean value) {
        paraAttributes.setParaAttr(1410, value);
    }

    ///<summary>
    ///Controls whether widow/orphan control should be enabled.
    ///</summary>
    public boolean getWidowControl() {
        return (boolean) paraAttributes.fetchParaAttr(1470);
    }

    public void setWidowControl(boolean value) {
        paraAttributes.setParaAttr(1470, value);
    }

    ///<summary>
    ///Specifies whether to add extra space between Asian and Latin text in the paragraph
    ///when automatically adjusting the space between Asian and Latin text.
    ///</summary>
    public boolean getAddSpaceBetweenFarEastAndAlpha() {
        return (boolean) paraAttributes.fetchParaAttr(1240);
    }

    public void setAddSpaceBetweenFarEastAndAlpha(boolean value) {
        paraAttributes.setParaAttr(1240, value);
    }

    ///<summary>
    ///Specifies whether to add extra space between Asian text and numbers in the paragraph
    ///when automatically adjusting the space between Asian text and numbers.
    ///</summary>
    public boolean getAddSpaceBetweenFarEastAndDigit() {
        return (boolean) paraAttributes.fetchParaAttr(1250);
    }

    public void setAddSpaceBetweenFarEastAndDigit(boolean value) {
        paraAttributes.setParaAttr(1250, value);
    }

    ///<summary>
    ///Specifies whether to apply rules to Asian text which determine where a line of text
    ///may wrap.
    ///</summary>
    public boolean getFarEastLineBreakControl() {
        return (boolean) paraAttributes.fetchParaAttr(1070);
    }

    public void setFarEastLineBreakControl(boolean value) {
        paraAttributes.setParaAttr(1070, value);
    }

    ///<summary>
    ///Specifies whether words that are too long to fit on one line should be wrapped
    ///in the middle.
    ///</summary>
    public boolean getWordWrap() {
        return (boolean) paraAttributes.fetchParaAttr(1080);
    }

    public void setWordWrap(boolean value) {
        paraAttributes.setParaAttr(1080, value);
    }

    ///<summary>
    ///Specifies whether hanging punctuation is enabled for the paragraph.
    ///</summary>
    public boolean getHangingPunctuation() {
        return (boolean) paraAttributes.fetchParaAttr(1090);
    }

    public void setHangingPunctuation(boolean value) {
        paraAttributes.setParaAttr(1090, value);
    }

    ///<summary>
    ///Specifies whether this is a right-to-left paragraph.
    ///</summary>
    public boolean getBidi() {
        return (boolean) paraAttributes.fetchParaAttr(1560);
    }

    public void setBidi(boolean value) {
        paraAttributes.setParaAttr(1560, value);
    }

    ///<summary>
    ///Specifies the text flow of the paragraph: 0 horizontal, 1, 3 and 5 vertical (the codes that
    ///ListStyleHelper.layoutModeName and parseLayoutMode map to CSS writing-mode).
    ///</summary>
    final int getTextFlow() {
        return (int) paraAttributes.fetchParaAttr(1530);
    }

    final void setTextFlow(int value) {
        paraAttributes.setParaAttr(1530, value);
    }

    ///<summary>
    ///Specifies the left indent in points.
    ///</summary>
    public double getLeftIndent() {
        // Lengths are stored in twips, twentieths of a point: 720 twips read back as 36.0 points.
        int twips = (int) paraAttributes.fetchParaAttr(1160);
        return (double) twips / 20;
    }

    public void setLeftIndent(double value) {
        // Removing the character-unit key first leaves the point value as the only direct left
        // indent.
        paraAttributes.removeParaAttr(1165);
        paraAttributes.setParaAttr(1160, NodeUtils.convertToTwips(value));
    }

    ///<summary>
    ///Specifies the left indent in character units.
    ///</summary>
    public double getCharacterUnitLeftIndent() {
        // Character units are kept in hundredths: a stored 150 reads as 1.5.
        return (double) ((int) paraAttributes.fetchParaAttr(1165)) / 100;
    }

    public void setCharacterUnitLeftIndent(double value) {
        // The int cast truncates toward zero, so 1.239 is stored as 123 and anything below 0.01 as
        // 0. Unlike the point setter, this leaves the point key in place.
        paraAttributes.setParaAttr(1165, (int) (value * 100));
    }

    ///<summary>
    ///Specifies the right indent in points.
    ///</summary>
    public double getRightIndent() {
        int twips = (int) paraAttributes.fetchParaAttr(1150);
        return (double) twips / 20;
    }

    public void setRightIndent(double value) {
        // The point value replaces any direct character-unit right indent, as with the left
        // indent.
        paraAttributes.removeParaAttr(1155);
        paraAttributes.setParaAttr(1150, NodeUtils.convertToTwips(value));
    }

    ///<summary>
    ///Specifies the right indent in character units.
    ///</summary>
    public double getCharacterUnitRightIndent() {
        return (double) ((int) paraAttributes.fetchParaAttr(1155)) / 100;
    }

    public void setCharacterUnitRightIndent(double value) {
        paraAttributes.setParaAttr(1155, (int) (value * 100));
    }

    ///<summary>
    ///Specifies first line indent in points.
    ///</summary>
    public double getFirstLineIndent() {
        int twips = (int) paraAttributes.fetchParaAttr(1170);
        return (double) twips / 20;
    }

    public void setFirstLineIndent(double value) {
        // The point value replaces any direct character-unit first-line indent.
        paraAttributes.removeParaAttr(1175);
        paraAttributes.setParaAttr(1170, NodeUtils.convertToTwips(value));
    }

    ///<summary>
    ///Specifies first line indent in character units.
    ///</summary>
    public double getCharacterUnitFirstLineIndent() {
        return (double) ((int) paraAttributes.fetchParaAttr(1175)) / 100;
    }

    public void setCharacterUnitFirstLineIndent(double value) {
        paraAttributes.setParaAttr(1175, (int) (value * 100));
    }

    ///<summary>
    ///Specifies automatic before spacing.
    ///</summary>
    public boolean getSpaceBeforeAuto() {
        return (boolean) paraAttributes.fetchParaAttr(1210);
    }

    public void setSpaceBeforeAuto(boolean value) {
        paraAttributes.setParaAttr(1210, value);
    }

    ///<summary>
    ///Specifies automatic after spacing.
    ///</summary>
    public boolean getSpaceAfterAuto() {
        return (boolean) paraAttributes.fetchParaAttr(1230);
    }

    public void setSpaceAfterAuto(boolean value) {
        paraAttributes.setParaAttr(1230, value);
    }

    ///<summary>
    ///Specifies space before the paragraph in points.
    ///</summary>
    public double getSpaceBefore() {
        int twips = (int) paraAttributes.fetchParaAttr(1200);
        return (double) twips / 20;
    }

    public void setSpaceBefore(double value) {
        // Accepts 0 to 1584 points (31680 twips). The check runs before the line-unit key is
        // removed, so a rejected value leaves the existing spacing unchanged.
        NodeUtils.validateRange(value, 0.0, 0.0, 1584.0, 1584.0, true, "SpaceBefore");
        paraAttributes.removeParaAttr(1205);
        paraAttributes.setParaAttr(1200, NodeUtils.convertToTwips(value));
    }

    ///<summary>
    ///Specifies space before the paragraph in line units.
    ///</summary>
    public double getLineUnitBefore() {
        return (double) ((int) paraAttributes.fetchParaAttr(1205)) / 100;
    }

    public void setLineUnitBefore(double value) {
        // Line units are kept in hundredths: 1.0 line is stored as 100, truncated like the
        // character units.
        paraAttributes.setParaAttr(1205, (int) (value * 100));
    }

    ///<summary>
    ///Specifies space after the paragraph in points.
    ///</summary>
    public double getSpaceAfter() {
        int twips = (int) paraAttributes.fetchParaAttr(1220);
        return (double) twips / 20;
    }

    public void setSpaceAfter(double value) {
        // Same 0 to 1584 point bounds and order as setSpaceBefore.
        NodeUtils.validateRange(value, 0.0, 0.0, 1584.0, 1584.0, true, "SpaceAfter");
        paraAttributes.removeParaAttr(1225);
        paraAttributes.setParaAttr(1220, NodeUtils.convertToTwips(value));
    }

    ///<summary>
    ///Specifies space after the paragraph in line units.
    ///</summary>
    public double getLineUnitAfter() {
        return (double) ((int) paraAttributes.fetchParaAttr(1225)) / 100;
    }

    public void setLineUnitAfter(double value) {
        paraAttributes.setParaAttr(1225, (int) (value * 100));
    }

    ///<summary>
    ///Specifies the line spacing mode.
    ///</summary>
    public int getLineSpacingRule() {
        // The kind and the value of line spacing share one LineSpacing attribute under key 1650.
        return ((LineSpacing) paraAttributes.fetchParaAttr(1650)).getRule();
    }

    /**
     * getOwnComplexAttr stores a direct copy first, so changing the kind never alters the default
     * LineSpacing object.
     */
    public void setLineSpacingRule(int value) {
        ((LineSpacing) getOwnComplexAttr(1650)).setRule(value);
    }

    ///<summary>
    ///Specifies the line spacing of the paragraph in points.
    ///</summary>
    public double getLineSpacing() {
        int value = ((LineSpacing) paraAttributes.fetchParaAttr(1650)).getValue();
        return (double) value / 20;
    }

    /**
     * The value is stored in twips next to the current kind; 12 points becomes 240.
     */
    public void setLineSpacing(double value) {
        ((LineSpacing) getOwnComplexAttr(1650)).setValue(NodeUtils.convertToTwips(value));
    }

    ///<summary>
    ///Returns true if the paragraph style is Heading.
    ///</summary>
    public boolean isHeading() {
        // Throws NullPointerException when there is no styles collection, because getStyle returns
        // null then.
        return getStyle().isHeading();
    }

    ///<summary>
    ///Returns true if the paragraph is a list item.
    ///</summary>
    public boolean isListItem() {
        // A list id of 0 means the paragraph is in no list.
        if (getListId() != 0)
            return true;
        return false;
    }

    ///<summary>
    ///List level index.
    ///</summary>
    final void setListLevel(int level) {
        paraAttributes.setParaAttr(1110, level);
    }

    final int getListId() {
        return (int) paraAttributes.fetchParaAttr(1120);
    }

    final void setListId(int id) {
        paraAttributes.setParaAttr(1120, id);
    }

    ///<summary>
    ///Specifies text outline level in the paragraph.
    ///</summary>
    public int getOutlineLevel() {
        return (int) paraAttributes.fetchParaAttr(1280);
    }

    public void setOutlineLevel(int value) {
        // Levels 0 to 9 inclusive are accepted; anything else throws before the attribute is
        // written.
        if (value < 0 || value > 9)
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");

        paraAttributes.setParaAttr(1280, value);
    }

    ///<summary>
    ///Specifies the width of a text frame in points.
    ///</summary>
    final double getFrameWidth() {
        int twips = (int) paraAttributes.fetchParaAttr(1310);
        return (double) twips / 20;
    }

    final void setFrameWidth(double width) {
        paraAttributes.setParaAttr(1310, NodeUtils.convertToTwips(width));
    }

    ///<summary>
    ///Specifies the height rule of text frame.
    ///</summary>
    final int getFrameHeightRule() {
        IntPairAttr intPair = (IntPairAttr) paraAttributes.fetchParaAttr(1430);
        return intPair.getKind();
    }

    ///<summary>
    ///Specifies the height of a text frame in points.
    ///</summary>
    final double getFrameHeight() {
        IntPairAttr intPair = (IntPairAttr) paraAttributes.fetchParaAttr(1430);
        int value = intPair.getValue();
        return (double) value / 20;
    }

    final void setFrameHeight(double height) {
        ((IntPairAttr) getOwnComplexAttr(1430)).setValue(NodeUtils.convertToTwips(height));
    }

    ///<summary>
    ///Specifies how the frame text will wrap around the text frame.
    ///</summary>
    final int getFrameWrapMode() {
        return (int) paraAttributes.fetchParaAttr(1480);
    }

    final void setFrameWrapMode(int mode) {
        paraAttributes.setParaAttr(1480, mode);
    }

    ///<summary>
    ///Specifies the number of lines to use for the drop cap letter identified by this
    ///drop cap specifier.
    ///</summary>
    public int getLinesToDrop() {
        return (int) paraAttributes.fetchParaAttr(1450);
    }

    public void setLinesToDrop(int value) {
        // Zero is allowed; only negative counts are rejected.
        if (value < 0)
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");

        paraAttributes.setParaAttr(1450, value);
    }

    ///<summary>
    ///Specifies the position of the drop cap letter in the paragraph.
    ///</summary>
    public int getDropCapPosition() {
        return (int) paraAttributes.fetchParaAttr(1440);
    }

    public void setDropCapPosition(int value) {
        // Setting 0 when there is no direct drop cap value does nothing, so no direct attribute is
        // added and the frame position keys stay untouched.
        if (paraAttributes.getDirectParaAttr(1440) == null && value == 0)
            return;

        paraAttributes.setParaAttr(1440, value);
        // The frame position keys are written after the drop cap value. Positions other than 1 and
        // 2 leave them as they were.
        applyDropCapLayout(value);
    }

    // Sets the frame position attributes that belong to the given drop cap position.
    private void applyDropCapLayout(int dropCapPosition) {
        switch (dropCapPosition) {
            case 1:
                paraAttributes.setParaAttr(1320, 2);
                paraAttributes.setParaAttr(1330, 2);
                break;
            case 2:
                paraAttributes.setParaAttr(1320, 1);
                paraAttributes.setParaAttr(1330, 2);
                break;
            default:
                break;
        }
    }

    ///<summary>
    ///Returns the shading formatting for the paragraph.
    ///</summary>
    public Shading getShading() {
        // Reading creates and stores a direct Shading when none exists, so even a getter call adds
        // a direct attribute. Later calls return that same object.
        Shading directParaAttr = (Shading) paraAttributes.getDirectParaAttr(1460);
        if (directParaAttr == null) {
            directParaAttr = new Shading(this, 1460);
            paraAttributes.setParaAttr(1460, directParaAttr);
        }

        return directParaAttr;
    }

    ///<summary>
    ///Returns the collection of borders of the paragraph.
    ///</summary>
    public BorderCollection getBorders() {
        // Created once per ParagraphFormat and cached. It receives this object as its
        // BorderAttributeHost.
        if (this.borders == null)
            this.borders = new BorderCollection(this);

        return this.borders;
    }

    ///<summary>
    ///Specifies the paragraph style applied to this formatting.
    ///</summary>
    public Style getStyle() {
        // 0 is the fallback index passed along with the style id.
        if (this.styles != null)
            return this.styles.getByIndexOrFallback(getStyleId(), 0);

        return null;
    }

    public void setStyle(Style value) {
        // Checks run in this order: null, owning document, then type. Only type 1, a paragraph
        // style per the message, is accepted, and nothing is written when a check fails. The
        // document check also needs a styles collection.
        if (value == null)
            throw new NullPointerException("value");

        if (value.getDocument() != styles.getDocument())
            throw new IllegalArgumentException("This style belongs to a different document.");

        if (value.getType() != StyleType.PARAGRAPH)
            throw new IllegalArgumentException("This style is not a paragraph style.");

        setStyleId(value.getIndex());
    }

    ///<summary>
    ///Specifies the name of the paragraph style applied to this formatting.
    ///</summary>
    public String getStyleName() {
        return getStyle().getName();
    }

    public void setStyleName(String value) {
        // The style found by name still goes through all of setStyle's checks.
        setStyle(this.styles.getByNameOrThrow(value));
    }

    ///<summary>
    ///Specifies the style identifier of the paragraph style applied to this formatting.
    ///</summary>
    public int getStyleIdentifier() {
        return getStyle().getStyleIdentifier();
    }

    public void setStyleIdentifier(int value) {
        setStyle(this.styles.getByIdentifierOrThrow(value));
    }

    ///<summary>
    ///Determines whether the paragraph lines match the document grid lines.
    ///</summary>
    public boolean getSnapToGrid() {
        return (boolean) paraAttributes.fetchParaAttr(1260);
    }

    public void setSnapToGrid(boolean value) {
        paraAttributes.setParaAttr(1260, value);
    }

    final int getStyleId() {
        Object directParaAttr = paraAttributes.getDirectParaAttr(1000);
        // Only a direct style id or the ParagraphAttrCollection default is used; fetchParaAttr is not
        // consulted here.
        return directParaAttr != null ? (int) directParaAttr : (int) ParagraphAttrCollection.getDefaultAttr(1000);
    }

    private void setStyleId(int id) {
        paraAttributes.setParaAttr(1000, id);
    }

    ///<summary>Specifies the tab stops which are used within this paragraph.</summary>
    public TabStopCollection getTabStops() {
        // Like getShading, the first access stores an empty direct collection.
        TabStopCollection directParaAttr = (TabStopCollection) paraAttributes.getDirectParaAttr(1140);
        if (directParaAttr == null) {
            directParaAttr = new TabStopCollection();
            paraAttributes.setParaAttr(1140, directParaAttr);
        }

        return directParaAttr;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int key) {
        // Border keys share the same ParaAttrSource as every other paragraph attribute.
        return paraAttributes.getDirectParaAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int key) {
        return paraAttributes.fetchInheritedParaAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int key, Object value) {
        paraAttributes.setParaAttr(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ChangeMap<Integer, Integer> getPossibleBorderKeys() {
        // Returns the shared ParagraphAttrCollection map, not one per paragraph.
        return ParagraphAttrCollection.attrIndexMap;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedShadingAttr(int key) {
        return paraAttributes.fetchInheritedParaAttr(key);
    }

    // Returns the direct complex attribute, creating it from a clone of the inherited value when it is absent.
    private Object getOwnComplexAttr(int key) {
        // When the key is absent, the new value comes from the inherited value (style or default) and
        // is stored, so later calls return the same object.
        Object directParaAttr = paraAttributes.getDirectParaAttr(key);
        if (directParaAttr != null)
            return directParaAttr;

        // A deep clone keeps edits to the new attribute from reaching the shared inherited value.
        ComplexAttributeHolder cloned = ((ComplexAttributeHolder) paraAttributes.fetchParaAttr(key)).deepCloneComplexAttr();
        paraAttributes.setParaAttr(key, cloned);
        return cloned;
    }

    private ParaAttrSource paraAttributes;
    private StyleCollection styles;
    private BorderCollection borders;
}
