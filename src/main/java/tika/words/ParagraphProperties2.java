/*
 * Typed paragraph attributes stored under integer keys in a WordAttrCollection. Most getters read
 * through fetchAttr, then cast and unbox the value, and the static defaults table has an entry for
 * each key read that way. getNumbering and getTabStops read only the value set directly on this
 * object, so they can return null. The class also compares the layout of framed paragraphs, clears
 * groups of keys, picks the properties to use when copying a style, and implements ParaAttrSource
 * by delegating to the collection.
 */
package tika.words;

import tika.words.internal.AttributeKeyMap;

class ParagraphProperties2 extends WordAttrCollection implements ParaAttrSource
{
    @Override
    final void clearAttributes()
    {
        // Spacing before and after (1160, 1170) is removed only when this paragraph's list id
        // differs from its base's; detachFromCollection then runs with the numbering key for every
        // call.
        if (isListIdOverridden())
        {
            remove(1160);
            remove(1170);
        }

        detachFromCollection(1000, numberingKeys);
    }

    final int getStyleIndex()
    {
        // The cast expects key 1000 to hold an Integer; a value of another type stored there makes
        // the getter throw ClassCastException.
        return ((Integer)fetchAttr(1000)).intValue();
    }

    final void setStyleIndex(int styleIndex)
    {
        setAttr(1000, Integer.valueOf(styleIndex));
    }

    final int getAlignment()
    {
        return ((Integer)fetchAttr(1020)).intValue();
    }

    final void setAlignment(int value)
    {
        setAttr(1020, Integer.valueOf(value));
    }

    final void setKeepTogether(boolean value)
    {
        setAttr(1040, Boolean.valueOf(value));
    }

    final void setKeepWithNext(boolean value)
    {
        setAttr(1050, Boolean.valueOf(value));
    }

    final int getListLevel()
    {
        return ((Integer)fetchAttr(1110)).intValue();
    }

    final void setListLevel(int value)
    {
        // The level is passed through ListLevel.clampLevelIndex before it is stored, so reading it
        // back may give a different number than was set.
        setAttr(1110, Integer.valueOf(ListLevel.clampLevelIndex(value)));
    }

    final int getListId()
    {
        return ((Integer)fetchAttr(1120)).intValue();
    }

    final void setListId(int value)
    {
        setAttr(1120, Integer.valueOf(value));
    }

    final boolean hasNoList()
    {
        // True only when 0 is set directly on this object; a 0 that is only inherited or from
        // defaults does not count as having no list.
        return (hasDirectAttr(1120)) && (getListId() == 0);
    }

    final NumberingAttrs getNumbering()
    {
        // Reads the directly set value only, so the result is null when numbering was never set
        // here; hasNumbering and ensureNumbering rely on that.
        return (NumberingAttrs)getDirectAttr(1125);
    }

    final void setNumbering(NumberingAttrs value)
    {
        setAttr(1125, value);
    }

    final boolean hasNumbering()
    {
        return getNumbering() != null;
    }

    final void setSuppressLineNumbers(boolean value)
    {
        setAttr(1130, Boolean.valueOf(value));
    }

    final TabStopCollection getTabStops()
    {
        // Direct value only: returns null when no tab stops were set here, even though the
        // defaults table holds an empty collection for this key.
        return (TabStopCollection)getDirectAttr(1140);
    }

    final void setTabStops(TabStopCollection value)
    {
        setAttr(1140, value);
    }

    final int getSpacingLeading()
    {
        return ((Integer)fetchAttr(1160)).intValue();
    }

    final void setSpacingLeading(int value)
    {
        setAttr(1160, Integer.valueOf(value));
    }

    final int getSpacingTrailing()
    {
        return ((Integer)fetchAttr(1170)).intValue();
    }

    final void setSpacingTrailing(int value)
    {
        setAttr(1170, Integer.valueOf(value));
    }

    final int getLineIndentMode()
    {
        return ((Integer)fetchAttr(1150)).intValue();
    }

    final void setLineIndentMode(int value)
    {
        setAttr(1150, Integer.valueOf(value));
    }

    final int getLineSpacingValue()
    {
        // Line spacing is a value paired with a rule under one key; the default pair is built from
        // 240 and 2.
        return ((IntPair2)fetchAttr(1650)).getValue();
    }

    final void setLineSpacingValue(int value)
    {
        ((IntPair2)fetchAttrForEdit(1650)).setValue(value);
    }

    final void setLineSpacingRule(int value)
    {
        ((IntPair2)fetchAttrForEdit(1650)).setRule(value);
    }

    final void setLeftIndent(int value)
    {
        setAttr(1200, Integer.valueOf(value));
    }

    final boolean getSpaceBeforeAuto()
    {
        return ((Boolean)fetchAttr(1210)).booleanValue();
    }

    final void setSpaceBeforeAuto(boolean value)
    {
        setAttr(1210, Boolean.valueOf(value));
    }

    final void setRightIndent(int value)
    {
        setAttr(1220, Integer.valueOf(value));
    }

    final void setSpaceAfterAuto(boolean value)
    {
        setAttr(1230, Boolean.valueOf(value));
    }

    final int getOutlineLevel()
    {
        return ((Integer)fetchAttr(1280)).intValue();
    }

    final void setOutlineLevel(int value)
    {
        setAttr(1280, Integer.valueOf(value));
    }

    final int getFirstLineIndent()
    {
        return ((Integer)fetchAttr(1290)).intValue();
    }

    final void setFirstLineIndent(int value)
    {
        setAttr(1290, Integer.valueOf(value));
    }

    final boolean hasIndentAttrs()
    {
        // Only directly set values count here. Keys 1200 and 1220, which setLeftIndent and
        // setRightIndent write, are not checked.
        return (hasDirectAttr(1430)) ||
            (hasDirectAttr(1310)) || (hasDirectAttr(1292)) || (hasDirectAttr(1302)) ||
            (hasDirectAttr(1290)) || (hasDirectAttr(1300)) ||
            (hasDirectAttr(1320)) || (hasDirectAttr(1330));
    }

    final int getFirstLineCharIndent()
    {
        return ((Integer)fetchAttr(1300)).intValue();
    }

    final void setFirstLineCharIndent(int value)
    {
        setAttr(1300, Integer.valueOf(value));
    }

    final int getLeftIndentChars()
    {
        return ((Integer)fetchAttr(1292)).intValue();
    }

    final int getRightIndentChars()
    {
        return ((Integer)fetchAttr(1302)).intValue();
    }

    final int getSpacingAfterChars()
    {
        return ((Integer)fetchAttr(1310)).intValue();
    }

    final int getFrameType()
    {
        return ((LengthValue3)fetchAttr(1430)).getValue();
    }

    final int getFrameAnchor()
    {
        return ((LengthValue3)fetchAttr(1430)).getType();
    }

    final int getOutlineMode()
    {
        return ((Integer)fetchAttr(1320)).intValue();
    }

    final int getTextDirectionMode()
    {
        return ((Integer)fetchAttr(1330)).intValue();
    }

    final int getSuppressAutoHyphens()
    {
        return ((Integer)fetchAttr(1340)).intValue();
    }

    final boolean isSnapToGrid()
    {
        return ((Boolean)fetchAttr(1660)).booleanValue();
    }

    final Border getTopBorder()
    {
        return (Border)fetchAttr(1350);
    }

    final void setTopBorder(Border value)
    {
        setAttr(1350, value);
    }

    final Border getLeftBorder()
    {
        return (Border)fetchAttr(1360);
    }

    final void setLeftBorder(Border value)
    {
        setAttr(1360, value);
    }

    final Border getBottomBorder()
    {
        return (Border)fetchAttr(1370);
    }

    final void setBottomBorder(Border value)
    {
        setAttr(1370, value);
    }

    final Border getRightBorder()
    {
        return (Border)fetchAttr(1380);
    }

    final void setRightBorder(Border value)
    {
        setAttr(1380, value);
    }

    final Border getBetweenBorder()
    {
        return (Border)fetchAttr(1390);
    }

    final void setBetweenBorder(Border value)
    {
        setAttr(1390, value);
    }

    final Border getBarBorder()
    {
        return (Border)fetchAttr(1400);
    }

    final void setBarBorder(Border value)
    {
        setAttr(1400, value);
    }

    final int getDropCapPosition()
    {
        return ((Integer)fetchAttr(1440)).intValue();
    }

    final void setDropCapPosition(int value)
    {
        setAttr(1450, Integer.valueOf(value));
    }

    final Shading getShading()
    {
        return (Shading)fetchAttr(1460);
    }

    final void setShading(Shading value)
    {
        setAttr(1460, value);
    }

    final int getTextboxOption()
    {
        return ((Integer)fetchAttr(1585)).intValue();
    }

    final int getTextboxTightWrap()
    {
        return ((Integer)fetchAttr(1480)).intValue();
    }

    private int getMirrorIndent()
    {
        return ((Integer)fetchAttr(1500)).intValue();
    }

    private int getSnapRows()
    {
        return ((Integer)fetchAttr(1490)).intValue();
    }

    private boolean isSuppressAutoHyphen()
    {
        return ((Boolean)fetchAttr(1520)).booleanValue();
    }

    final boolean getBidi()
    {
        return ((Boolean)fetchAttr(1560)).booleanValue();
    }

    final void setBidi(boolean value)
    {
        setAttr(1560, Boolean.valueOf(value));
    }

    final boolean isAdjustRightIndent()
    {
        return ((Boolean)fetchAttr(1670)).booleanValue();
    }

    final int getTextboxSpacing()
    {
        return ((Integer)fetchAttr(1594)).intValue();
    }

    final int getTextboxMargin()
    {
        return ((Integer)fetchAttr(1595)).intValue();
    }

    final int getOverflowControl()
    {
        return ((Integer)fetchAttr(1592)).intValue();
    }

    final int getVerticalAlignment()
    {
        return ((Integer)fetchAttr(1593)).intValue();
    }

    final boolean isLayoutEqualTo(ParagraphProperties2 other)
    {
        // Frame status comes from FrameFormat.hasFrame for each side.
        boolean isFrame  = FrameFormat.hasFrame(this);
        boolean isFrameO = FrameFormat.hasFrame(other);

        if (!isFrame && !isFrameO)
        {
            // Two paragraphs without frames count as equal whatever their other fields hold.
            return true;
        }
        if (isFrame != isFrameO)
        {
            return false;
        }
        // Once both are frames, every listed field must match; the first field that differs
        // returns false.
        if (getOutlineMode() != other.getOutlineMode())
        {
            return false;
        }
        if (getTextDirectionMode() != other.getTextDirectionMode())
        {
            return false;
        }
        if (getLeftIndentChars() != other.getLeftIndentChars())
        {
            return false;
        }
        if (getRightIndentChars() != other.getRightIndentChars())
        {
            return false;
        }
        if (getFirstLineIndent() != other.getFirstLineIndent())
        {
            return false;
        }
        if (getFirstLineCharIndent() != other.getFirstLineCharIndent())
        {
            return false;
        }
        if (getSpacingAfterChars() != other.getSpacingAfterChars())
        {
            return false;
        }
        if (getFrameType() != other.getFrameType())
        {
            return false;
        }
        if (getFrameAnchor() != other.getFrameAnchor())
        {
            return false;
        }
        if (getMirrorIndent() != other.getMirrorIndent())
        {
            return false;
        }
        if (getSnapRows() != other.getSnapRows())
        {
            return false;
        }
        if (getSuppressAutoHyphens() != other.getSuppressAutoHyphens())
        {
            return false;
        }
        if (isSuppressAutoHyphen() != other.isSuppressAutoHyphen())
        {
            return false;
        }
        if (getTextboxTightWrap() != other.getTextboxTightWrap())
        {
            return false;
        }
        return  true;
    }

    final void clearLayoutProperties()
    {
        // Removing a key lets the inherited or default value show through again; border keys are
        // not in layoutKeys, so borders are kept.
        for (int key : layoutKeys)
        {
            remove(key);
        }
    }

    /**
     * Key groups used for bulk clearing: layoutKeys holds the drop-cap, indent, frame, outline,
     * direction and hyphenation keys; borderKeys holds the six border keys.
     */
    static int[] layoutKeys = { 1440, 1450, 1290, 1300, 1292, 1302, 1310, 1430, 1320, 1330, 1340, 1480, 1500, 1490, 1520 };
    static int[] borderKeys = { 1350, 1360, 1370, 1380, 1390, 1400 };

    final void clearTabStopsProperty()
    {
        TabStopCollection tabs = getTabStops();
        // With no tab stops set directly on this object there is nothing to clear, and the call
        // does nothing.
        if (tabs != null)
        {
            tabs.clearTabStopsProperty();
        }
    }

    final void ensureNumbering()
    {
        if (getNumbering() == null)
        {
            setNumbering(new NumberingAttrs());
        }
    }

    /**
     * Swaps 0 and 2 and returns any other value unchanged; for example 1 stays 1.
     */
    static int toggleDirection(int direction)
    {
        switch (direction)
        {
            case 0: return 2;
            case 2: return 0;
            default: return direction;
        }
    }

    @Override
    protected final PropertyCollection getDefaults()
    {
        return defaults;
    }

    static Object getDefaultAttribute(int key)
    {
        // Looks up the shared static defaults, so the result does not depend on any instance's
        // values.
        return defaults.fetchAttr(key);
    }

    final ParagraphProperties2 copyForStyle(int flags)
    {
        // Without an attribute collection, or when neither flag is set, this same object is
        // returned, so changes to the result change this object.
        ParagraphProperties2 paraProps = this;

        if (getAttrCollection() != null)
        {
            // Flag 0x10 wins over 0x20: with flags 0x30 the result is a clone with clearAttributes
            // applied, and the base is not used.
            if ((flags & 0x10) != 0)
            {
                paraProps = (ParagraphProperties2)cloneAttrs();
                paraProps.clearAttributes();
            }
            else if ((flags & 0x20) != 0)
            {
                // Returns the collection's base object itself, not a copy.
                paraProps = ((ParagraphProperties2)getAttrCollection().getBaseAttrs());
            }
        }

        return paraProps;
    }

    // A set indent value overrides its character-based counterpart in the target, and vice versa.
    final void clearRedundantIn(ParagraphProperties2 target)
    {
        // Each pair is checked in order. Example: with first-line char indent 0 and right indent
        // chars 150, the target loses key 1300. With first-line indent 0 and left indent chars
        // 200, the target loses key 1290.
        if (getFirstLineCharIndent() != 0)
        {
            target.remove(1302);
        }
        else if (getRightIndentChars() > 0)
        {
            target.remove(1300);
        }

        if (getFirstLineIndent() != 0)
        {
            target.remove(1292);
        }
        else if (getLeftIndentChars() > 0)
        {
            target.remove(1290);
        }
    }

    /**
     * Only keys 10 and 30 are range-checked. Key 10 has just an upper bound, so -40000 passes; key
     * 30 bounds the magnitude, so -40000 fails. Every other key accepts any value.
     */
    static boolean isValidValue(int value, int key)
    {
        switch (key)
        {
            case 10: return value <= 31679;
            case 30: return Math.abs(value) <= 31681;
        }

        return true;
    }

    static boolean isSpacingKey(int key)
    {
        // Besides leading (1160) and trailing (1170), keys 1165 and 1175 also count as spacing.
        return (key == 1160) || (key == 1170) || (key == 1165) || (key == 1175);
    }

    final boolean isStyleIndexOverridden()
    {
        if (getAttrCollection() == null)
        {
            return false;
        }

        // Compares the style index this object reads with the one its base reads; with no
        // collection it reports no override.
        return ((Integer)fetchAttr(1000)).intValue() != ((Integer)getAttrCollection().getBaseAttrs().fetchAttr(1000)).intValue();
    }

    // A missing list id counts as 0 when compared with the base value.
    final boolean isListIdOverridden()
    {
        if (getAttrCollection() == null)
        {
            return false;
        }

        // When the base gives no list id, there is nothing to override and the result is false.
        // Example: base 5 and nothing set here gives 0 != 5, which is true.
        Object fromStyle = getAttrCollection().getBaseAttrs().get(1120);
        if (fromStyle == null)
        {
            return false;
        }

        int attributeValue = (get(1120) == null) ? 0 : ((Integer)get(1120)).intValue();

        return attributeValue != ((Integer)fromStyle).intValue();
    }

    @Override
    public Object getDirectParaAttr(int key)
    {
        return getDirectAttr(key);
    }

    @Override
    public Object fetchInheritedParaAttr(int key)
    {
        return fetchInheritedAttr(key);
    }

    @Override
    public Object fetchParaAttr(int key)
    {
        // The direct value is tried first, then fetchInheritedParaAttr. A subclass that overrides
        // that method changes the fallback.
        Object value;
        if ((value = getDirectAttr(key)) != null)
        {
            return value;
        }

        return fetchInheritedParaAttr(key);
    }

    @Override
    public void setParaAttr(int key, Object value)
    {
        setAttr(key, value);
    }

    @Override
    public void removeParaAttr(int key)
    {
        remove(key);
    }

    @Override
    public void clearParaAttrs()
    {
        // Clears every entry on this object, unlike clearAttributes, which removes only selected
        // keys.
        clear();
    }

    /**
     * Maps a border side index to its key, filled in the static block below.
     */
    static AttributeKeyMap<Integer, Integer> borderIndexMap = new AttributeKeyMap<>();
    /**
     * Declared before the static block, so the defaults table exists by the time the block fills
     * it.
     */
    private static ParagraphProperties2 defaults = new ParagraphProperties2();
    private static int[] numberingKeys = { 1125 };

    static
    {
        // Each key that a getter in this class reads through fetchAttr has an entry here, so those
        // getters have a value even when none was set.
        defaults.putAttr(1000, Integer.valueOf(0));
        defaults.putAttr(1020, Integer.valueOf(0));
        defaults.putAttr(1022, Boolean.valueOf(false));
        defaults.putAttr(1030, Boolean.valueOf(false));
        defaults.putAttr(1040, Boolean.valueOf(false));
        defaults.putAttr(1050, Boolean.valueOf(false));
        defaults.putAttr(1060, Boolean.valueOf(false));
        defaults.putAttr(1130, Boolean.valueOf(false));
        defaults.putAttr(1410, Boolean.valueOf(false));
        defaults.putAttr(1470, Boolean.valueOf(true));
        defaults.putAttr(1145, Boolean.valueOf(false));
        defaults.putAttr(1070, Boolean.valueOf(true));
        defaults.putAttr(1080, Boolean.valueOf(true));
        defaults.putAttr(1090, Boolean.valueOf(true));
        defaults.putAttr(1100, Boolean.valueOf(false));
        defaults.putAttr(1240, Boolean.valueOf(true));
        defaults.putAttr(1250, Boolean.valueOf(true));
        defaults.putAttr(1270, Boolean.valueOf(true));
        defaults.putAttr(1510, Integer.valueOf(4));
        defaults.putAttr(1260, Boolean.valueOf(true));
        defaults.putAttr(1560, Boolean.valueOf(false));
        defaults.putAttr(1580, Integer.valueOf(0));
        defaults.putAttr(1110, Integer.valueOf(0));
        defaults.putAttr(1120, Integer.valueOf(0));
        defaults.putAttr(1280, Integer.valueOf(9));
        defaults.putAttr(1160, Integer.valueOf(0));
        defaults.putAttr(1150, Integer.valueOf(0));
        defaults.putAttr(1170, Integer.valueOf(0));
        defaults.putAttr(1210, Boolean.valueOf(false));
        defaults.putAttr(1230, Boolean.valueOf(false));
        defaults.putAttr(1200, Integer.valueOf(0));
        defaults.putAttr(1220, Integer.valueOf(0));
        defaults.putAttr(1205, Integer.valueOf(0));
        defaults.putAttr(1225, Integer.valueOf(0));
        defaults.putAttr(1165, Integer.valueOf(0));
        defaults.putAttr(1155, Integer.valueOf(0));
        defaults.putAttr(1175, Integer.valueOf(0));
        defaults.putAttr(1140, new TabStopCollection());
        defaults.putAttr(1350, new Border());
        defaults.putAttr(1360, new Border());
        defaults.putAttr(1370, new Border());
        defaults.putAttr(1380, new Border());
        defaults.putAttr(1390, new Border());
        defaults.putAttr(1400, new Border());
        defaults.putAttr(1460, new Shading());
        defaults.putAttr(1310, Integer.valueOf(0));
        defaults.putAttr(1430, new LengthValue3(2, 0));
        defaults.putAttr(1292, Integer.valueOf(0));
        defaults.putAttr(1302, Integer.valueOf(0));
        defaults.putAttr(1290, Integer.valueOf(0));
        defaults.putAttr(1300, Integer.valueOf(0));
        defaults.putAttr(1520, Boolean.valueOf(false));
        defaults.putAttr(1320, Integer.valueOf(2));
        defaults.putAttr(1330, Integer.valueOf(0));
        defaults.putAttr(1340, Integer.valueOf(0));
        defaults.putAttr(1500, Integer.valueOf(0));
        defaults.putAttr(1490, Integer.valueOf(0));
        defaults.putAttr(1450, Integer.valueOf(0));
        defaults.putAttr(1440, Integer.valueOf(0));
        defaults.putAttr(1480, Integer.valueOf(0));
        defaults.putAttr(1660, Boolean.valueOf(false));
        defaults.putAttr(1585, Integer.valueOf(0));
        defaults.putAttr(1590, Integer.valueOf(0));
        defaults.putAttr(1592, Integer.valueOf(0));
        defaults.putAttr(1593, Integer.valueOf(0));
        defaults.putAttr(1594, Integer.valueOf(0));
        defaults.putAttr(1595, Integer.valueOf(0));
        defaults.putAttr(1650, new IntPair2(240, 2));
        defaults.putAttr(1610, Integer.valueOf(0));
        defaults.putAttr(1640, Integer.valueOf(0));
        defaults.putAttr(1620, Integer.valueOf(0));
        defaults.putAttr(1630, Integer.valueOf(0));
        defaults.putAttr(1670, Boolean.valueOf(false));

        // Side index 3 maps to the key read by getTopBorder, 1 to left, 0 to bottom, 2 to right, 4
        // to between and 5 to bar.
        borderIndexMap.put(3, 1350);
        borderIndexMap.put(1, 1360);
        borderIndexMap.put(0, 1370);
        borderIndexMap.put(2, 1380);
        borderIndexMap.put(4, 1390);
        borderIndexMap.put(5, 1400);
    }
}
