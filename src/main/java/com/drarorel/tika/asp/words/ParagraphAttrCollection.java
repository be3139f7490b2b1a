/*
 * Typed getters and setters for a paragraph's attributes, each tied to one integer key; a getter
 * casts the value found for its key and a setter stores a boxed value on this instance only. Most
 * getters resolve an unset key through the shared DEFAULTS instance, while getListFormat,
 * getTabStops and getDirectParaAttr read local values only. hasStyleChange, hasListIdChange,
 * cloneWithMask and getRunPropsFor compare against, or hand out, the properties from
 * getAttrCollection().getRevisionProps(). The static block seeds DEFAULTS before any getter can
 * run, and the static key arrays drive clearLayoutAttrs and clearAttributes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;

/**
 * Paragraph attributes stored by integer key. A key not set locally resolves through DEFAULTS,
 * which getParent returns, so getValueOrDefault never sees a missing key for the keys seeded in
 * the static block.
 */
class ParagraphAttrCollection extends WordAttrCollection implements ParaAttrSource {

    /**
     * Shared parent of every instance, filled once in the static block. Objects taken from it are
     * shared by all paragraphs, so they must not be edited in place.
     */
    private static ParagraphAttrCollection DEFAULTS;

    /**
     * Maps a border index (0 to 5) to one of the six border keys in borderAttrKeys. For example,
     * index 3 maps to 1350, the key read by getTopBorder.
     */
    static ChangeMap<Integer, Integer> attrIndexMap;


    final int getStyleIndex() {
        // Each int getter here casts the resolved value and unboxes it, so its key must resolve to
        // an Integer; the static block seeds an Integer for every key the int getters read, and a
        // Boolean for every key the boolean getters read.
        return ((Integer) getValueOrDefault(1000)).intValue();
    }

    final void setStyleIndex(int value) {
        // The value goes onto this instance only and DEFAULTS is untouched, so other paragraphs
        // still resolve the seeded 0.
        setLocal(1000, Integer.valueOf(value));
    }

    final int getAlignment() {
        return ((Integer) getValueOrDefault(1020)).intValue();
    }

    final void setAlignment(int alignment) {
        setLocal(1020, Integer.valueOf(alignment));
    }

    final void setKeepTogether(boolean keepTogether) {
        setLocal(1040, Boolean.valueOf(keepTogether));
    }

    final void setKeepWithNext(boolean keepWithNext) {
        setLocal(1050, Boolean.valueOf(keepWithNext));
    }

    final int getListLevel() {
        return ((Integer) getValueOrDefault(1110)).intValue();
    }

    final void setListLevel(int level) {
        // ListLevel.normalizeLevel runs on the level before it is stored, so getListLevel returns
        // the normalized level rather than the raw argument.
        setLocal(1110, Integer.valueOf(ListLevel.normalizeLevel(level)));
    }

    final int getListId() {
        return ((Integer) getValueOrDefault(1120)).intValue();
    }

    final void setListId(int value) {
        setLocal(1120, Integer.valueOf(value));
    }

    /**
     * True only when a list id of 0 is stored locally. The default is also 0, so a paragraph that
     * merely inherits it does not count.
     */
    final boolean hasNoList() {
        return containsKey(1120) && getListId() == 0;
    }

    /**
     * Reads the local value only, so this returns null unless a list format was set on this
     * instance.
     */
    final ListLevelProperties getListFormat() {
        return (ListLevelProperties) getOwn(1125);
    }

    final void setListFormat(ListLevelProperties value) {
        setLocal(1125, value);
    }

    final boolean hasListFormat() {
        // Local only: false until setListFormat or ensureListFormat stores a format on this
        // instance.
        return getListFormat() != null;
    }

    final void setSuppressLineNumbers(boolean suppress) {
        setLocal(1130, Boolean.valueOf(suppress));
    }

    /**
     * Reads the local value only. The TabStopCollection in DEFAULTS is never returned here.
     */
    final TabStopCollection getTabStops() {
        return (TabStopCollection) getOwn(1140);
    }

    final void setTabStops(TabStopCollection value) {
        setLocal(1140, value);
    }

    final int getLeftIndent() {
        return ((Integer) getValueOrDefault(1160)).intValue();
    }

    final void setLeftIndent(int value) {
        setLocal(1160, Integer.valueOf(value));
    }

    final int getRightIndent() {
        return ((Integer) getValueOrDefault(1170)).intValue();
    }

    final void setRightIndent(int value) {
        setLocal(1170, Integer.valueOf(value));
    }

    final int getHangingIndent() {
        return ((Integer) getValueOrDefault(1150)).intValue();
    }

    final void setHangingIndent(int value) {
        setLocal(1150, Integer.valueOf(value));
    }

    final int getLineSpacingValue() {
        // A resolved read: with no local LineSpacing this reads the LineSpacing(240, 2) seeded in
        // DEFAULTS.
        return ((LineSpacing) getValueOrDefault(1650)).getValue();
    }

    /**
     * The LineSpacing is edited in place. Going through getValueOrDefault could hand back the
     * DEFAULTS instance that every paragraph shares.
     */
    final void setLineSpacingValue(int value) {
        LineSpacing spacing =
                (LineSpacing) getOrCloneComplexAttr(1650);
        spacing.setValue(value);
    }

    /**
     * Uses the same route as setLineSpacingValue, because value and rule live in one LineSpacing
     * object under key 1650 and each setter changes only its own field of the local object.
     */
    final void setLineSpacingRule(int rule) {
        LineSpacing spacing =
                (LineSpacing) getOrCloneComplexAttr(1650);
        spacing.setRule(rule);
    }

    final void setSpaceBefore(int points) {
        setLocal(1200, Integer.valueOf(points));
    }

    final boolean getSpaceBeforeAuto() {
        return ((Boolean) getValueOrDefault(1210)).booleanValue();
    }

    final void setSpaceBeforeAuto(boolean auto) {
        setLocal(1210, Boolean.valueOf(auto));
    }

    final void setSpaceAfter(int points) {
        setLocal(1220, Integer.valueOf(points));
    }

    final void setSpaceAfterAuto(boolean auto) {
        setLocal(1230, Boolean.valueOf(auto));
    }

    final int getOutlineLevel() {
        return ((Integer) getValueOrDefault(1280)).intValue();
    }

    final void setOutlineLevel(int level) {
        setLocal(1280, Integer.valueOf(level));
    }

    final int getIndentLeftChars() {
        return ((Integer) getValueOrDefault(1290)).intValue();
    }

    final void setIndentLeftChars(int value) {
        setLocal(1290, Integer.valueOf(value));
    }

    /**
     * True if any frame, drop-cap or character-indent key is stored locally, whatever its value.
     */
    final boolean hasIndentAttr() {
        return containsKey(1430) || containsKey(1310) || containsKey(1292) ||
                containsKey(1302) || containsKey(1290) || containsKey(1300) ||
                containsKey(1320) || containsKey(1330);
    }

    final int getIndentRightChars() {
        return ((Integer) getValueOrDefault(1300)).intValue();
    }

    final void setIndentRightChars(int value) {
        setLocal(1300, Integer.valueOf(value));
    }

    final int getIndentFirstChars() {
        return ((Integer) getValueOrDefault(1292)).intValue();
    }

    final int getIndentStartChars() {
        return ((Integer) getValueOrDefault(1302)).intValue();
    }

    final int getIndentEndChars() {
        return ((Integer) getValueOrDefault(1310)).intValue();
    }

    /**
     * With nothing set, the default pair (2, 0) makes this return 2 and getFrameHeight return 0.
     */
    final int getFrameWidth() {
        return ((IntPairAttr) getValueOrDefault(1430)).getKind();
    }

    final int getFrameHeight() {
        return ((IntPairAttr) getValueOrDefault(1430)).getValue();
    }

    final int getDropCapLines() {
        return ((Integer) getValueOrDefault(1320)).intValue();
    }

    final int getDropCapChars() {
        return ((Integer) getValueOrDefault(1330)).intValue();
    }

    final int getDropCapOffset() {
        return ((Integer) getValueOrDefault(1340)).intValue();
    }

    final boolean isKeepLines() {
        return ((Boolean) getValueOrDefault(1660)).booleanValue();
    }

    final Border getTopBorder() {
        // With no local border this returns the shared Border seeded in DEFAULTS, so set a new
        // Border through setTopBorder instead of changing the returned object; the other border
        // getters and getShading work the same way.
        return (Border) getValueOrDefault(1350);
    }

    final void setTopBorder(Border value) {
        setLocal(1350, value);
    }

    final Border getBottomBorder() {
        return (Border) getValueOrDefault(1360);
    }

    final void setBottomBorder(Border value) {
        setLocal(1360, value);
    }

    final Border getLeftBorder() {
        return (Border) getValueOrDefault(1370);
    }

    final void setLeftBorder(Border value) {
        setLocal(1370, value);
    }

    final Border getRightBorder() {
        return (Border) getValueOrDefault(1380);
    }

    final void setRightBorder(Border value) {
        setLocal(1380, value);
    }

    final Border getBoxBorder() {
        return (Border) getValueOrDefault(1390);
    }

    final void setBoxBorder(Border value) {
        setLocal(1390, value);
    }

    final Border getBarBorder() {
        return (Border) getValueOrDefault(1400);
    }

    final void setBarBorder(Border value) {
        setLocal(1400, value);
    }

    final int getDropCapPosition() {
        return ((Integer) getValueOrDefault(1440)).intValue();
    }

    final void setDropCapPosition(int value) {
        setLocal(1450, Integer.valueOf(value));
    }

    final Shading getShading() {
        return (Shading) getValueOrDefault(1460);
    }

    final void setShading(Shading value) {
        setLocal(1460, value);
    }

    final int getTableDepth() {
        return ((Integer) getValueOrDefault(1585)).intValue();
    }

    final int getLayoutFlag() {
        return ((Integer) getValueOrDefault(1480)).intValue();
    }

    private int getAutoSpaceDe() {
        return ((Integer) getValueOrDefault(1500)).intValue();
    }

    private int getAutoSpaceDn() {
        return ((Integer) getValueOrDefault(1490)).intValue();
    }

    private boolean isFontAlignFlag() {
        return ((Boolean) getValueOrDefault(1520)).booleanValue();
    }

    final boolean getBidi() {
        return ((Boolean) getValueOrDefault(1560)).booleanValue();
    }

    final void setBidi(boolean value) {
        setLocal(1560, Boolean.valueOf(value));
    }

    final boolean isOverflowPunct() {
        return ((Boolean) getValueOrDefault(1670)).booleanValue();
    }

    final int getFontSizeHint() {
        return ((Integer) getValueOrDefault(1594)).intValue();
    }

    final int getFontSizeAltHint() {
        return ((Integer) getValueOrDefault(1595)).intValue();
    }

    final int getTabCountHint() {
        return ((Integer) getValueOrDefault(1592)).intValue();
    }

    final int getTabCountAltHint() {
        return ((Integer) getValueOrDefault(1593)).intValue();
    }

    /**
     * Two paragraphs that are both outside a frame always match. A frame paragraph never matches a
     * non-frame one. Two frame paragraphs match only if every resolved layout value below is
     * equal.
     */
    final boolean equalsFormat(ParagraphAttrCollection second) {
        // Frame status of both sides is found before any comparison, so the two early exits depend
        // on it alone.
        boolean isFrame = FrameFormat.checkFrame(this);
        boolean isFrame2 = FrameFormat.checkFrame(second);


        if (!isFrame && !isFrame2) return true;


        if (isFrame != isFrame2) return false;


        // Each comparison uses resolved values, so a key left unset on one side equals the same
        // value set locally on the other; for example, 1320 unset (default 2) matches a local 2.
        if (getDropCapLines() != second.getDropCapLines())
            return false;

        if (getDropCapChars() != second.getDropCapChars())
            return false;

        if (getIndentFirstChars() != second.getIndentFirstChars())
            return false;

        if (getIndentStartChars() != second.getIndentStartChars())
            return false;

        if (getIndentLeftChars() != second.getIndentLeftChars())
            return false;

        if (getIndentRightChars() != second.getIndentRightChars())
            return false;

        if (getIndentEndChars() != second.getIndentEndChars())
            return false;

        if (getFrameWidth() != second.getFrameWidth())
            return false;

        if (getFrameHeight() != second.getFrameHeight())
            return false;

        if (getAutoSpaceDe() != second.getAutoSpaceDe())
            return false;

        if (getAutoSpaceDn() != second.getAutoSpaceDn())
            return false;

        if (getDropCapOffset() != second.getDropCapOffset())
            return false;

        if (isFontAlignFlag() != second.isFontAlignFlag())
            return false;

        if (getLayoutFlag() != second.getLayoutFlag())
            return false;

        return true;
    }

    /**
     * Removes only local values, so afterwards each getter for these keys returns the DEFAULTS
     * value.
     */
    final void clearLayoutAttrs() {
        for (int key : layoutAttrKeys) {
            remove(key);
        }
    }


    /**
     * Keys cleared by clearLayoutAttrs: the thirteen keys compared in equalsFormat, plus 1440 and
     * 1450.
     */
    static int[] layoutAttrKeys = new int[]{1440, 1450, 1290, 1300, 1292, 1302, 1310, 1430, 1320, 1330, 1340, 1480, 1500, 1490, 1520};


    /**
     * Border keys in getter order: top, bottom, left, right, box, bar. The array index is not the
     * attrIndexMap index, since attrIndexMap maps 0 to 1370 while borderAttrKeys[0] is 1350.
     */
    static int[] borderAttrKeys = new int[]{1350, 1360, 1370, 1380, 1390, 1400};

    /**
     * The list format key, which clearAttributes hands to removeUnlinkedAttrs.
     */
    private static int[] listAttrKeys = new int[]{1125};


    /**
     * The list check must run before removeUnlinkedAttrs, because it compares the local list id
     * 1120 with the original's.
     */
    @Override
    final void clearAttributes() {
        if (hasListIdChange()) {
            // Indents are tied to the list, so drop them when the list changed.
            remove(1160);
            remove(1170);
        }

        removeUnlinkedAttrs(1000, listAttrKeys);
    }

    final void resetTabStops() {
        TabStopCollection tabStops = getTabStops();
        // A paragraph without local tab stops is left alone, and the TabStopCollection shared
        // through DEFAULTS cannot be reached from here.
        if (tabStops != null)
            tabStops.removeClearTabs();
    }

    final void ensureListFormat() {
        // Creates a format only when none is stored, so a format already present keeps its
        // settings and repeat calls keep the first object.
        if (getListFormat() == null)
            setListFormat(new ListLevelProperties());
    }

    /**
     * Swaps 0 and 2 and leaves every other value as it is. For example, 0 gives 2, 2 gives 0 and 1
     * gives 1.
     */
    static int swapDirection(int direction) {
        switch (direction) {
            case 2:
                return 0;
            case 0:
                return 2;
        }
        return direction;
    }

    @Override
    protected final AttrCollection getParent() {
        // Every instance, DEFAULTS included, names the same static DEFAULTS as its parent.
        return DEFAULTS;
    }

    static Object getDefaultAttr(int attr) {
        // Returns the value held by DEFAULTS; for example, getDefaultAttr(1320) gives Integer 2
        // and getDefaultAttr(1280) gives 9. Object values such as borders come back as the shared
        // instances.
        return DEFAULTS.getValueOrDefault(attr);
    }

    /**
     * Bit 0x10 takes precedence over 0x20. With neither bit set, or with no attribute collection,
     * the same instance is returned rather than a copy.
     */
    final ParagraphAttrCollection cloneWithMask(int mask) {
        ParagraphAttrCollection result = this;

        if (getAttrCollection() != null) {
            if ((mask & 0x10) != 0) {
                // clearAttributes runs on the deep clone, so this instance keeps its own values; a
                // mask of 0x30 also takes this path.
                result = (ParagraphAttrCollection) deepClone();
                result.clearAttributes();
            } else if ((mask & 0x20) != 0) {
                // No clone is made here: the result is whatever getRevisionProps returns, cast to
                // this type, and clearAttributes is not run on it.
                result = (ParagraphAttrCollection) getAttrCollection().getRevisionProps();
            }
        }


        return result;
    }

    /**
     * Removes keys from src, not from this instance. For example, if this instance has 1300
     * nonzero, key 1302 is dropped from src. Key 1300 is dropped only when 1300 is zero and 1302
     * is positive.
     */
    final void stripInheritedAttrs(ParagraphAttrCollection src) {
        // The tests read resolved values on this instance, so an unset key counts as its default
        // 0. For example, 1290 at 0 and 1292 at 3 send the second pair into its else branch, which
        // removes 1290 from src.
        if (getIndentRightChars() != 0) {
            src.remove(1302);
        } else if (getIndentStartChars() > 0) {
            src.remove(1300);
        }

        if (getIndentLeftChars() != 0) {
            src.remove(1292);
        } else if (getIndentFirstChars() > 0) {
            src.remove(1290);
        }
    }

    /**
     * Only keys 10 and 30 have bounds; any other key accepts every value. For example, key 30
     * accepts -31681 but rejects 31682, and key 10 rejects 31680 while it accepts any negative
     * value.
     */
    static boolean isValidValue(int value, int key) {
        switch (key) {
            case 30:
                return (Math.abs(value) <= 31681);
            case 10:
                return (value <= 31679);
        }
        return true;
    }

    static boolean isIndentAttr(int key) {
        // Covers the two indent keys that have getters here (1160 and 1170) and two more keys,
        // 1165 and 1175, that only the static block sets.
        return (key == 1160 || key == 1170 || key == 1165 || key == 1175);
    }

    /**
     * Compares resolved values, so an original with no local style still counts as style 0 from
     * DEFAULTS.
     */
    final boolean hasStyleChange() {
        if (getAttrCollection() == null)
            return false;

        return ((Integer) getValueOrDefault(1000)).intValue() != ((Integer) getAttrCollection().getRevisionProps().getValueOrDefault(1000)).intValue();
    }

    /**
     * False when the original has no local list id. A missing local id on this instance counts as
     * 0. For example, original 3 and no local value gives true.
     */
    final boolean hasListIdChange() {
        if (getAttrCollection() == null)
            return false;

        // get reads the revision's own value, unlike hasStyleChange, which resolves through
        // defaults.
        Object value = getAttrCollection().getRevisionProps().get(1120);
        if (value == null)
            return false;

        int parentValue = ((Integer) value).intValue();
        // Starting at 0 lets an unset local id match an original of 0; for example, original 0
        // with nothing set here gives false.
        int currentValue = 0;
        value = get(1120);
        if (value != null)
            currentValue = ((Integer) value).intValue();

        return currentValue != parentValue;
    }

    /**
     * The attributes that the expand flags select: with bit 0x10 the ones held by the formatting
     * revision, when there is one, otherwise this collection itself.
     */
    final ParagraphAttrCollection getRunPropsFor(int flags) {
        if ((flags & 0x10) != 0 && hasAttrCollection())
            return (ParagraphAttrCollection) getAttrCollection().getRevisionProps();
        return this;
    }

    @Override
    public Object getDirectParaAttr(int key) {
        // The ParaAttrSource view of the same store: direct reads use getOwn, inherited reads use
        // getDefault, and the write methods forward to setLocal, remove and clear.
        return getOwn(key);
    }

    @Override
    public Object fetchInheritedParaAttr(int key) {
        return getDefault(key);
    }

    /**
     * A local value wins. Only when there is none does the lookup fall back to the inherited one.
     */
    @Override
    public Object fetchParaAttr(int key) {
        Object value = getOwn(key);
        return (value != null) ? value : fetchInheritedParaAttr(key);
    }

    @Override
    public void setParaAttr(int key, Object value) {
        setLocal(key, value);
    }

    @Override
    public void removeParaAttr(int key) {
        remove(key);
    }

    @Override
    public void clearParaAttrs() {
        clear();
    }

    static {
        // Every key that a getter casts must be seeded here. Otherwise getValueOrDefault yields
        // nothing to cast on an instance that never set the key.
        DEFAULTS = new ParagraphAttrCollection();
        DEFAULTS.setLocal(1000, Integer.valueOf(0));
        DEFAULTS.setLocal(1020, Integer.valueOf(0));
        DEFAULTS.setLocal(1022, Boolean.FALSE);
        DEFAULTS.setLocal(1030, Boolean.FALSE);
        DEFAULTS.setLocal(1040, Boolean.FALSE);
        DEFAULTS.setLocal(1050, Boolean.FALSE);
        DEFAULTS.setLocal(1060, Boolean.FALSE);
        DEFAULTS.setLocal(1130, Boolean.FALSE);
        DEFAULTS.setLocal(1410, Boolean.FALSE);
        DEFAULTS.setLocal(1470, Boolean.valueOf(true));
        DEFAULTS.setLocal(1145, Boolean.FALSE);
        DEFAULTS.setLocal(1070, Boolean.valueOf(true));
        DEFAULTS.setLocal(1080, Boolean.valueOf(true));
        DEFAULTS.setLocal(1090, Boolean.valueOf(true));
        DEFAULTS.setLocal(1100, Boolean.FALSE);
        DEFAULTS.setLocal(1240, Boolean.valueOf(true));
        DEFAULTS.setLocal(1250, Boolean.valueOf(true));
        DEFAULTS.setLocal(1270, Boolean.valueOf(true));
        DEFAULTS.setLocal(1510, Integer.valueOf(4));
        DEFAULTS.setLocal(1260, Boolean.valueOf(true));
        DEFAULTS.setLocal(1560, Boolean.FALSE);
        DEFAULTS.setLocal(1530, Integer.valueOf(0));
        DEFAULTS.setLocal(1580, Integer.valueOf(0));
        DEFAULTS.setLocal(1110, Integer.valueOf(0));
        DEFAULTS.setLocal(1120, Integer.valueOf(0));
        DEFAULTS.setLocal(1280, Integer.valueOf(9));
        DEFAULTS.setLocal(1160, Integer.valueOf(0));
        DEFAULTS.setLocal(1150, Integer.valueOf(0));
        DEFAULTS.setLocal(1170, Integer.valueOf(0));
        DEFAULTS.setLocal(1210, Boolean.FALSE);
        DEFAULTS.setLocal(1230, Boolean.FALSE);
        DEFAULTS.setLocal(1200, Integer.valueOf(0));
        DEFAULTS.setLocal(1220, Integer.valueOf(0));
        DEFAULTS.setLocal(1205, Integer.valueOf(0));
        DEFAULTS.setLocal(1225, Integer.valueOf(0));
        DEFAULTS.setLocal(1165, Integer.valueOf(0));
        DEFAULTS.setLocal(1155, Integer.valueOf(0));
        DEFAULTS.setLocal(1175, Integer.valueOf(0));
        // Getters of unset keys hand out the objects seeded here: tab stops, borders, shading, the
        // frame pair and line spacing. The only setters in this class that edit such an object are
        // setLineSpacingValue and setLineSpacingRule, and they work on a local object.
        DEFAULTS.setLocal(1140, new TabStopCollection());
        DEFAULTS.setLocal(1350, new Border());
        DEFAULTS.setLocal(1360, new Border());
        DEFAULTS.setLocal(1370, new Border());
        DEFAULTS.setLocal(1380, new Border());
        DEFAULTS.setLocal(1390, new Border());
        DEFAULTS.setLocal(1400, new Border());
        DEFAULTS.setLocal(1460, new Shading());
        DEFAULTS.setLocal(1310, Integer.valueOf(0));
        DEFAULTS.setLocal(1430, new IntPairAttr(2, 0));
        DEFAULTS.setLocal(1292, Integer.valueOf(0));
        DEFAULTS.setLocal(1302, Integer.valueOf(0));
        DEFAULTS.setLocal(1290, Integer.valueOf(0));
        DEFAULTS.setLocal(1300, Integer.valueOf(0));
        DEFAULTS.setLocal(1520, Boolean.FALSE);
        DEFAULTS.setLocal(1320, Integer.valueOf(2));
        DEFAULTS.setLocal(1330, Integer.valueOf(0));
        DEFAULTS.setLocal(1340, Integer.valueOf(0));
        DEFAULTS.setLocal(1500, Integer.valueOf(0));
        DEFAULTS.setLocal(1490, Integer.valueOf(0));
        DEFAULTS.setLocal(1450, Integer.valueOf(0));
        DEFAULTS.setLocal(1440, Integer.valueOf(0));
        DEFAULTS.setLocal(1480, Integer.valueOf(0));
        DEFAULTS.setLocal(1660, Boolean.FALSE);
        DEFAULTS.setLocal(1585, Integer.valueOf(0));
        DEFAULTS.setLocal(1590, Integer.valueOf(0));
        DEFAULTS.setLocal(1592, Integer.valueOf(0));
        DEFAULTS.setLocal(1593, Integer.valueOf(0));
        DEFAULTS.setLocal(1594, Integer.valueOf(0));
        DEFAULTS.setLocal(1595, Integer.valueOf(0));
        DEFAULTS.setLocal(1650, new LineSpacing(240, 2));
        DEFAULTS.setLocal(1610, Integer.valueOf(0));
        DEFAULTS.setLocal(1640, Integer.valueOf(0));
        DEFAULTS.setLocal(1620, Integer.valueOf(0));
        DEFAULTS.setLocal(1630, Integer.valueOf(0));
        DEFAULTS.setLocal(1670, Boolean.FALSE);
        // attrIndexMap is filled after DEFAULTS; its six values are exactly the keys in
        // borderAttrKeys, each reached from one index between 0 and 5.
        attrIndexMap = new ChangeMap<>();
        attrIndexMap.put(3, 1350);
        attrIndexMap.put(1, 1360);
        attrIndexMap.put(0, 1370);
        attrIndexMap.put(2, 1380);
        attrIndexMap.put(4, 1390);
        attrIndexMap.put(5, 1400);
    }
}
