package tika.words;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;

/**
 * Represents formatting properties of a paragraph in the document.
 */
public class ParagraphFormat implements InheritedShadingSource, BorderAttributes {

    /**
     * All attribute reads and writes go through parent. styles may be null, and then getStyle
     * returns null.
     */
    ParagraphFormat(ParaAttrSource parent, StyleCollection styles) {
        paraAttributes = parent;
        this.styles = styles;
    }

    /**
     * Resets all direct <b>Paragraph</b> attributes to the inherited (default) values
     * defined by the style of the paragraph.
     */
    public void clearFormatting() {
        paraAttributes.clearParaAttrs();
    }

    /**
     * Gets or sets the alignment value for the paragraph.
     *
     * @see ParagraphAlignment
     */
    public int getAlignment() {
        // fetchParaAttr is expected to resolve a non-null Integer. A null result would fail on
        // unboxing.
        return (Integer) paraAttributes.fetchParaAttr(1020);
    }

    /**
     * @see ParagraphAlignment
     */
    public void setAlignment(int value) {
        // The value is stored without checking it against ParagraphAlignment, so getName may later
        // report it as unknown.
        paraAttributes.setParaAttr(1020, value);
    }

    /**
     * Specifies whether to suppress the addition of space between paragraphs of the same style.
     */
    public boolean getNoSpaceBetweenParagraphsOfSameStyle() {
        return (Boolean) paraAttributes.fetchParaAttr(1022);
    }

    /**
     * Specifies whether to suppress the addition of space between paragraphs of the same style.
     */
    public void setNoSpaceBetweenParagraphsOfSameStyle(boolean value) {
        paraAttributes.setParaAttr(1022, value);
    }

    /** Specifies whether all lines in a paragraph are kept on the same page if possible. */
    public boolean getKeepTogether() {
        return (Boolean) paraAttributes.fetchParaAttr(1040);
    }

    /** Specifies whether all lines in a paragraph are kept on the same page if possible. */
    public void setKeepTogether(boolean value) {
        paraAttributes.setParaAttr(1040, value);
    }

    /**
     * Specifies whether the current paragraph's lines have to be kept on the same page as the next
     * paragraph if possible.
     */
    public boolean getKeepWithNext() {
        return (Boolean) paraAttributes.fetchParaAttr(1050);
    }

    /**
     * Specifies whether the current paragraph's lines have to be kept on the same page as the next
     * paragraph if possible.
     */
    public void setKeepWithNext(boolean value) {
        paraAttributes.setParaAttr(1050, value);
    }

    /** Specifies whether pagination occurs right before the specified paragraph. */
    public boolean getPageBreakBefore() {
        return (Boolean) paraAttributes.fetchParaAttr(1060);
    }

    /** Specifies whether pagination occurs right before the specified paragraph. */
    public void setPageBreakBefore(boolean value) {
        paraAttributes.setParaAttr(1060, value);
    }

    /**
     * Specifies if the specified paragraph's lines are omitted from any line numbering that is
     * active for the current section.
     */
    public boolean getSuppressLineNumbers() {
        return (Boolean) paraAttributes.fetchParaAttr(1130);
    }

    /**
     * Specifies if the specified paragraph's lines are omitted from any line numbering that is
     * active for the current section.
     */
    public void setSuppressLineNumbers(boolean value) {
        paraAttributes.setParaAttr(1130, value);
    }

    /** When true, disables automatic hyphenation for this paragraph. */
    public boolean getSuppressAutoHyphens() {
        return (Boolean) paraAttributes.fetchParaAttr(1410);
    }

    /** When true, disables automatic hyphenation for this paragraph. */
    public void setSuppressAutoHyphens(boolean value) {
        paraAttributes.setParaAttr(1410, value);
    }

    /**
     * When true indicates that the parent paragraph lines should avoid being the last line on a
     * page.
     */
    public boolean getWidowControl() {
        return (Boolean) paraAttributes.fetchParaAttr(1470);
    }

    /**
     * When true indicates that the parent paragraph lines should avoid being the last line on a
     * page.
     */
    public void setWidowControl(boolean value) {
        paraAttributes.setParaAttr(1470, value);
    }

    /**
     * Determines whether a run of East Asian text should be spaced apart from a run of single-byte
     * Latin alphabetical characters.
     */
    public boolean getAddSpaceBetweenFarEastAndAlpha() {
        return (Boolean) paraAttributes.fetchParaAttr(1240);
    }

    /**
     * Determines whether a run of East Asian text should be spaced apart from a run of single-byte
     * Latin alphabetical characters.
     */
    public void setAddSpaceBetweenFarEastAndAlpha(boolean value) {
        paraAttributes.setParaAttr(1240, value);
    }

    /**
     * Determines whether a run of East Asian text should be spaced apart from a run of digits.
     */
    public boolean getAddSpaceBetweenFarEastAndDigit() {
        return (Boolean) paraAttributes.fetchParaAttr(1250);
    }

    /**
     * Determines whether a run of East Asian text should be spaced apart from a run of digits.
     */
    public void setAddSpaceBetweenFarEastAndDigit(boolean value) {
        paraAttributes.setParaAttr(1250, value);
    }

    /**
     * Determines whether East Asian line breaking rules are applied to the paragraph.
     */
    public boolean getFarEastLineBreakControl() {
        return (Boolean) paraAttributes.fetchParaAttr(1070);
    }

    /**
     * Determines whether East Asian line breaking rules are applied to the paragraph.
     */
    public void setFarEastLineBreakControl(boolean value) {
        paraAttributes.setParaAttr(1070, value);
    }

    /**
     * Determines how a run of text that overflows the line is wrapped.
     */
    public boolean getWordWrap() {
        return (Boolean) paraAttributes.fetchParaAttr(1080);
    }

    /**
     * Determines how a run of text that overflows the line is wrapped.
     */
    public void setWordWrap(boolean value) {
        paraAttributes.setParaAttr(1080, value);
    }

    /**
     * Specifies whether hanging punctuation is enabled for the paragraph.
     */
    public boolean getHangingPunctuation() {
        return (Boolean) paraAttributes.fetchParaAttr(1090);
    }

    /**
     * Specifies whether hanging punctuation is enabled for the paragraph.
     */
    public void setHangingPunctuation(boolean value) {
        paraAttributes.setParaAttr(1090, value);
    }

    /**
     * Specifies whether the paragraph is laid out in a bidirectional manner, i.e. whether the
     * general flow of the text is from right to left. Note that Right-To-Left is not the same
     * as right aligned.
     */
    public boolean getBidi() {
        return (Boolean) paraAttributes.fetchParaAttr(1560);
    }

    /**
     * Specifies whether the paragraph is laid out in a bidirectional manner, i.e. whether the
     * general flow of the text is from right to left. Note that Right-To-Left is not the same
     * as right aligned.
     */
    public void setBidi(boolean value) {
        paraAttributes.setParaAttr(1560, value);
    }

    /** Specifies the left indentation of the paragraph in points. */
    public double getLeftIndent() {

        // Length attributes are stored in twentieths of a point (twips), e.g. 720 reads back as
        // 36.0 points.
        return  ((int)paraAttributes.fetchParaAttr(1160)) / 20.0;
    }

    /** Specifies the left indentation of the paragraph in points. */
    public void setLeftIndent(double value) {
        // Setting a point indent drops the character-unit indent for the same side. The
        // character-unit setter does not clear the point value, so only this direction clears.
        paraAttributes.removeParaAttr(1165);
        paraAttributes.setParaAttr(1160, CollectionUtil.toTwips(value));
    }

    /**
     * Specifies the character units left indentation of the paragraph. 1 unit is equal to 1/100 of
     * a character.
     */
    public double getCharacterUnitLeftIndent() {

        // Stored in hundredths of a character, e.g. 150 reads back as 1.5.
        return ((int)paraAttributes.fetchParaAttr(1165)) / 100.0;
    }

    /**
     * Specifies the character units left indentation of the paragraph. 1 unit is equal to 1/100 of
     * a character.
     */
    public void setCharacterUnitLeftIndent(double value) {
        // The int cast truncates toward zero, e.g. 1.257 is stored as 125 and reads back as 1.25.
        paraAttributes.setParaAttr(1165, (int)(value * 100));
    }

    /** Specifies the right indentation of the paragraph in points. */
    public double getRightIndent() {

        return ((int)paraAttributes.fetchParaAttr(1150)) / 20.0;
    }

    /** Specifies the right indentation of the paragraph in points. */
    public void setRightIndent(double value) {
        // Same rule as the left indent: a point value clears the character-unit right indent 1155.
        paraAttributes.removeParaAttr(1155);
        paraAttributes.setParaAttr(1150, CollectionUtil.toTwips(value));
    }

    /**
     * Specifies the character units right indentation of the paragraph. 1 unit is equal to 1/100 of
     * a character.
     */
    public double getCharacterUnitRightIndent() {

        return ((int)paraAttributes.fetchParaAttr(1155))/ 100.0;
    }

    /**
     * Specifies the character units right indentation of the paragraph. 1 unit is equal to 1/100 of
     * a character.
     */
    public void setCharacterUnitRightIndent(double value) {
        paraAttributes.setParaAttr(1155, (int)(value * 100));
    }

    /**
     * Specifies the first line indentation of the paragraph in points. A first line indent is defined
     * as a positive indentation. A hanging indent is defined as a negative indentation.
     */
    public double getFirstLineIndent() {
        return (int)paraAttributes.fetchParaAttr(1170) / 20.0;
    }

    /**
     * Specifies the first line indentation of the paragraph in points. A first line indent is defined
     * as a positive indentation. A hanging indent is defined as a negative indentation.
     */
    public void setFirstLineIndent(double value) {
        // A point first-line indent clears the character-unit value 1175. Negative values give a
        // hanging indent.
        paraAttributes.removeParaAttr(1175);
        paraAttributes.setParaAttr(1170, CollectionUtil.toTwips(value));
    }

    /**
     * Specifies the first line indentation of the paragraph in character units.
     * A first line indent is defined as a positive indentation. A hanging indent is defined as a negative
     * indentation. In both cases, 1 unit is equal to 1/100 of a character.
     */
    public double getCharacterUnitFirstLineIndent() {

        return (int)paraAttributes.fetchParaAttr(1175) / 100.0;
    }

    /**
     * Specifies the first line indentation of the paragraph in character units.
     * A first line indent is defined as a positive indentation. A hanging indent is defined as a negative
     * indentation. In both cases, 1 unit is equal to 1/100 of a character.
     */
    public void setCharacterUnitFirstLineIndent(double value) {
        paraAttributes.setParaAttr(1175, (int)(value * 100));
    }

    /**
     * Specifies whether automatic spacing before the paragraph is used rather than the value
     * specified by the getSpaceBefore property.
     */
    public boolean getSpaceBeforeAuto() {
        return (Boolean) paraAttributes.fetchParaAttr(1210);
    }

    /**
     * Specifies whether automatic spacing before the paragraph is used rather than the value
     * specified by the getSpaceBefore property.
     */
    public void setSpaceBeforeAuto(boolean value) {
        paraAttributes.setParaAttr(1210, value);
    }

    /**
     * Specifies whether automatic spacing after the paragraph is used rather than the value
     * specified by the getSpaceAfter property.
     */
    public boolean getSpaceAfterAuto() {
        return (Boolean) paraAttributes.fetchParaAttr(1230);
    }

    /**
     * Specifies whether automatic spacing after the paragraph is used rather than the value
     * specified by the getSpaceAfter property.
     */
    public void setSpaceAfterAuto(boolean value) {
        paraAttributes.setParaAttr(1230, value);
    }

    /** Specifies the amount of spacing before the paragraph in points. */
    public double getSpaceBefore() {
        return (int)paraAttributes.fetchParaAttr(1200) / 20.0;
    }

    /** Specifies the amount of spacing before the paragraph in points. */
    public void setSpaceBefore(double value) {
        // The bounds are 0 and 22 * 72 = 1584 points. The check runs before 1205 is removed, so if
        // it throws, the line-unit spacing is left as it was.
        CollectionUtil.checkRange(value, 0, 0, 22 * 72, 22 * 72, true, "SpaceBefore");
        paraAttributes.removeParaAttr(1205);
        paraAttributes.setParaAttr(1200, CollectionUtil.toTwips(value));
    }

    /** Specifies the spacing before the paragraph in line units (1/100 of a line). */
    public double getLineUnitBefore() {
        // Hundredths of a line, e.g. 120 reads back as 1.2 lines.
        return (int)paraAttributes.fetchParaAttr(1205)/ 100.0;
    }

    /** Specifies the spacing before the paragraph in line units (1/100 of a line). */
    public void setLineUnitBefore(double value) {
        paraAttributes.setParaAttr(1205, (int)(value * 100));
    }

    /** Specifies the amount of spacing after the paragraph in points. */
    public double getSpaceAfter() {
        return (int)paraAttributes.fetchParaAttr(1220) / 20.0;
    }

    /** Specifies the amount of spacing after the paragraph in points. */
    public void setSpaceAfter(double value) {
        CollectionUtil.checkRange(value, 0.0, 0.0, 22.0 * 72.0, 22.0 * 72.0, true, "SpaceAfter");
        // As with space before, the range check comes first, and a point value then clears the
        // line-unit spacing 1225.
        paraAttributes.removeParaAttr(1225);
        paraAttributes.setParaAttr(1220, CollectionUtil.toTwips(value));
    }

    /** Specifies the spacing after the paragraph in line units (1/100 of a line). */
    public double getLineUnitAfter() {
        return (int)paraAttributes.fetchParaAttr(1225) / 100.0;
    }

    /** Specifies the spacing after the paragraph in line units (1/100 of a line). */
    public void setLineUnitAfter(double value) {
        paraAttributes.setParaAttr(1225, (int)(value * 100));
    }

    /**
     * Specifies the method by which the line spacing is calculated.
     *
     * @see LineSpacingRule
     */
    public int getLineSpacingRule() {
        // Attribute 1650 holds the rule and the amount together as one pair object.
        IntPair2 lineSpacing =
                (IntPair2) paraAttributes.fetchParaAttr(1650);

        return lineSpacing.getKind();
    }

    /**
     * Specifies the method by which the line spacing is calculated.
     *
     * @see LineSpacingRule
     */
    public void setLineSpacingRule(int value) {
        // Writes go to a direct pair, never to the shared default object. With no direct pair, the
        // copy starts from the inherited value, including any style value, and the amount comes
        // with it.
        IntPair2 lineSpacing = (IntPair2) getOrCloneComplexAttr(1650);
        lineSpacing.setKind(value);
    }

    /**
     * Specifies the line height of the paragraph in points.
     * It is interpreted according to the value of {@link #getLineSpacingRule()} rule.
     */
    public double getLineSpacing() {
        IntPair2 lineSpacing =
                (IntPair2) paraAttributes.fetchParaAttr(1650);

        // The amount is in twips, e.g. 240 reads back as 12.0 points.
        return lineSpacing.getValue() / 20.0;
    }

    /**
     * Specifies the line height of the paragraph in points.
     * It is interpreted according to the value of {@link #getLineSpacingRule()} rule.
     */
    public void setLineSpacing(double value) {
        IntPair2 lineSpacing = (IntPair2) getOrCloneComplexAttr(1650);
        lineSpacing.setValue(CollectionUtil.toTwips(value));
    }

    /** Gets a value indicating whether this paragraph is formatted with a heading style. */
    public boolean isHeading() {
        // getStyle returns null when there is no style collection, and this call then throws
        // NullPointerException. getStyleName and getStyleIdentifier behave the same way.
        return getStyle().isHeading();
    }

    /** Gets a value indicating whether this paragraph represents a list item. */
    public boolean isListItem() {
        // List id 0 means the paragraph belongs to no list. Any other id, including a negative
        // one, counts as a list item.
        if (getListId() != 0) {
            return true;
        }
        return false;
    }

    /** Sets the level in the list for this paragraph. */
    final void setListLevel(int listLevel) {
        paraAttributes.setParaAttr(1110, listLevel);
    }

    /** Returns the unique list identifier of the list to which this paragraph belongs. */
    final int getListId() {
        return (Integer) paraAttributes.fetchParaAttr(1120);
    }

    /** Sets the identifier of the list to which this paragraph belongs. */
    final void setListId(int listId) {
        paraAttributes.setParaAttr(1120, listId);
    }

    /** Specifies the paragraph's outline level. */
    public int getOutlineLevel() {
        return (Integer) paraAttributes.fetchParaAttr(1280);
    }

    /** Specifies the paragraph's outline level. */
    public void setOutlineLevel(int value) {
        // Levels 0 through 9 inclusive are accepted. Others throw before anything is stored.
        if (value < 0 || value > 9)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values." +
                    "\r\n" + "Parameter name: value");

        paraAttributes.setParaAttr(1280, value);
    }

    /** Specifies the width of the frame. */
    final double getFrameWidth() {
        // Frame width is stored in twips like the indents.
        return (int)paraAttributes.fetchParaAttr(1310) / 20.0;
    }

    /**
     * Sets the width of the frame to zero; the argument is not used.
     */
    final void setFrameWidth(double frameWidth) {

        paraAttributes.setParaAttr(1310, CollectionUtil.toTwips(0));
    }

    /**
     * Specifies how the height of the frame is interpreted.
     *
     * @see HeightRule
     */
    final int getFrameHeightRule() {
        LengthValue3 frameHeight =
                (LengthValue3) paraAttributes.fetchParaAttr(1430);

        return frameHeight.getKind();
    }

    /** Specifies the height of the frame in points. */
    final double getFrameHeight() {
        LengthValue3 frameHeight = (LengthValue3) paraAttributes.fetchParaAttr(
                1430);
        return frameHeight.getValue() / 20.0;
    }

    /**
     * Sets the height value of the frame to zero; the argument is not used.
     */
    final void setFrameHeight(double frameHeight) {
        // Only the height amount is reset. The height rule kept in the same object is left
        // unchanged.
        LengthValue3 heightValue = (LengthValue3) getOrCloneComplexAttr(1430);
        heightValue.setValue(CollectionUtil.toTwips(0));
    }

    /**
     * Specifies the horizontal anchor of the frame.
     */
    final int getFrameAnchor() {
        return (Integer) paraAttributes.fetchParaAttr(1480);
    }

    /**
     * Specifies the horizontal anchor of the frame.
     */
    final void setFrameAnchor(int frameAnchor) {
        paraAttributes.setParaAttr(1480, frameAnchor);
    }

    /**
     * Specifies the number of lines for the drop cap to span.
     */
    public int getLinesToDrop() {
        return (Integer) paraAttributes.fetchParaAttr(1450);
    }

    /**
     * Specifies the number of lines for the drop cap to span.
     */
    public void setLinesToDrop(int value) {
        // Zero is allowed. Only negative counts are rejected.
        if (value < 0)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values." +
                    "\r\n" + "Parameter name: value");

        paraAttributes.setParaAttr(1450, value);
    }


    /**
     * Specifies the drop cap position of the paragraph. 0 means no drop cap.
     */
    public int getDropCapPosition() {
        return (Integer) paraAttributes.fetchParaAttr(1440);
    }

    /**
     * Specifies the drop cap position of the paragraph. 0 means no drop cap.
     */
    public void setDropCapPosition(int value) {
        // Do not create frame for paragraph if it has already "no drop cap".
        if (paraAttributes.getDirectParaAttr(1440) == null
                && value == 0) {
            return;
        }

        // The position is stored before the matching frame spacing is applied.
        paraAttributes.setParaAttr(1440, value);
        applyDropCapFrame(value);
    }

    /** Sets the frame spacing attributes that match the drop cap position. */
    private void applyDropCapFrame(int dropCapPosition) {
        // Only positions 1 and 2 write frame attributes 1320 and 1330. Position 0 and any other
        // value write none.
        switch (dropCapPosition) {
            case 0: // No drop cap.
                break;

            case 1:
                paraAttributes.setParaAttr(1320, 2);
                paraAttributes.setParaAttr(1330, 2);
                break;

            case 2:
                paraAttributes.setParaAttr(1320, 1);
                paraAttributes.setParaAttr(1330, 2);
                break;
        }
    }

    /**
     * Provides access to paragraph shading properties.
     */
    public Shading getShading() {
        // The first call creates and stores direct shading, so even a read-only access adds a
        // direct attribute to the paragraph.
        Shading shading = (Shading) paraAttributes.getDirectParaAttr(1460);
        if (shading == null) {
            shading = new Shading(this, 1460);
            paraAttributes.setParaAttr(1460, shading);
        }

        return shading;
    }

    /**
     * Provides access to paragraph borders.
     */
    public BorderCollection getBorders() {
        // The collection is created once per ParagraphFormat and reused. Its values are stored as
        // ordinary paragraph attributes through setBorderAttr.
        if (borders == null) {
            borders = new BorderCollection(this);
        }

        return borders;
    }

    /**
     * Gets the paragraph style used in the document.
     *
     * @return null if there is no style collection.
     */
    public Style getStyle()
    {
        if (styles != null) {
            return styles.getByIstd(getStyleId(), 0);
        }
        return null;
    }

    /**
     * Sets the paragraph style used in the document.
     */
    public void setStyle(Style value) {
        // The checks run in order: null, then owning document, then style type 1, which the
        // message identifies as a paragraph style. The id is set only if all three pass.
        if (value == null) {
            throw new NullPointerException("value");
        }

        if (value.getDocument() != styles.getDocument()) {
            throw new IllegalArgumentException("This style belongs to a different document.");
        }

        if (value.getType() != 1) {
            throw new IllegalArgumentException("This style is not a paragraph style.");
        }

        setStyleId(value.getStyleId());
    }

    /** Gets the name of the paragraph style used in the document. */
    public String getStyleName() {
        return getStyle().getName();
    }

    /**
     * Sets the paragraph style used in the document by its name.
     */
    public void setStyleName(String value) {
        // Delegates to setStyle, so the same document and type checks apply to a looked-up style.
        setStyle(styles.getByNameOrThrow(value));
    }

    /** Gets built-in style identifier. */
    public int getStyleIdentifier() {
        return getStyle().getStyleIdentifier();
    }

    /**
     * Sets the paragraph style by its built-in style identifier.
     */
    public void setStyleIdentifier(int value) {
        setStyle(styles.getByIdentifierOrThrow(value));
    }

    /**
     * Determines whether the text of the contained paragraphs is to be snapped to a gridline if a
     * gridline exists on the page.
     */
    public boolean getSnapToGrid() {
        return (Boolean) paraAttributes.fetchParaAttr(1260);
    }

    /**
     * Determines whether the text of the contained paragraphs is to be snapped to a gridline if a
     * gridline exists on the page.
     */
    public void setSnapToGrid(boolean value) {
        paraAttributes.setParaAttr(1260, value);
    }

    /** Specifies the id of the current style. */
    final int getStyleId() {
        // Reads the direct value only. Without one it falls back to the default for attribute
        // 1000, not to any inherited value.
        Object attr = paraAttributes.getDirectParaAttr(1000);
        return attr != null
                ? (Integer) attr
                : (Integer) ParagraphProperties2.getDefaultAttribute(1000);
    }

    private void setStyleId(int value) {
        paraAttributes.setParaAttr(1000, value);
    }

    /**
     * Provides access to the tab stops of the paragraph.
     */
    public TabStopCollection getTabStops() {
        TabStopCollection tabs;
        // Like shading, the tab collection is created and stored directly on first access.
        if ((tabs = (TabStopCollection) paraAttributes.getDirectParaAttr(
                1140)) == null) {
            tabs = new TabStopCollection();
            paraAttributes.setParaAttr(1140, tabs);
        }
        return tabs;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int key) {
        // Border keys are plain paragraph attribute keys and are passed straight through.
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
    public AttributeKeyMap<Integer, Integer> getPossibleBorderKeys() {
        return ParagraphProperties2.borderIndexMap;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedShadingAttr(int key) {
        return paraAttributes.fetchInheritedParaAttr(key);
    }

    /** Returns the direct attribute, or stores and returns a deep clone of the inherited one. */
    private Object getOrCloneComplexAttr(int key)
    {
        // Returns the direct object itself, so callers change it in place.
        Object attr = paraAttributes.getDirectParaAttr(key);
        if (attr != null)
            return attr;

        // The inherited value for key must implement ComplexAttrOwner. A deep clone keeps later
        // edits away from the shared inherited object.
        Object clone = ((ComplexAttrOwner) paraAttributes.fetchParaAttr(key))
                .deepCloneComplexAttr();
        paraAttributes.setParaAttr(key, clone);
        return clone;
    }

    private ParaAttrSource paraAttributes;
    private StyleCollection styles;
    private BorderCollection borders;
}
