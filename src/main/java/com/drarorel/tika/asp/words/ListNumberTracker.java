/*
 * Tracks list and outline state paragraph by paragraph while a document is walked. For each
 * outermost list-type field, it builds the numbered result and stores it in the document's field
 * entries, keyed by the field start. Callers choose a list state set with selectList, call
 * startParagraph for each paragraph, and call onFieldStart, onFieldSeparator and onFieldEnd for
 * field nodes. Auto-number fields draw on shared per-level counters and on lists cached by key.
 * FieldListNum fields resolve a list by name or from the current state, then advance a counter
 * held by the selected ListStateCache. Per-paragraph flags reset in startParagraph, while
 * counters, cached lists and list states last for the tracker's life.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;

/**
 * Stores information about lists to be used during list field resolution.
 * <p>
 * As we track the current list information, we also use the opportunity to resolve
 * list counters.
 */
final class ListNumberTracker
{
    /**
     * Contains information used to advance the counters across a list.
     */
    static final class ListState
    {
        private List list;
        /**
         * -1 means no stored level. updateStyleLevel stores the previous paragraph's style level
         * here, and getStartLevel turns it into the next level.
         */
        private int level;

        ListState()
        {
            this.level = -1;
        }

        /**
         * Returns the current list state. May return null.
         */
        final List getList()
        {
            return list;
        }

        /**
         * Sets the current list state. May be null.
         */
        final void setList(List value)
        {
            this.list = value;
        }

        /**
         * Returns the current list level state. May be -1.
         */
        final int getLevel()
        {
            return level;
        }

        /**
         * Sets the current list level state. -1 indicates no state.
         */
        final void setLevel(int value)
        {
            this.level = value;
        }
    }

    /**
     * Identifies a cached auto-number list by list type, end-of-number character, the period flag
     * and the mapped number style; equal keys share one List in listResults.
     */
    private static class ListKey
    {
        ListKey(int type, char sep, boolean dot, int style)
        {
            mLevelId = type;
            mSep = sep;
            mPeriod = dot;
            mStyle = style;
        }

        private int mLevelId;
        private char mSep;
        private boolean mPeriod;
        private int mStyle;
        private boolean Matches(ListKey other)
        {
            if (NodeUtils.referenceEquals(other, null))
                return false;

            if (NodeUtils.referenceEquals(other, this))
                return true;

            if (other.mLevelId == mLevelId &&
                    other.mSep == mSep &&
                    other.mPeriod == mPeriod &&
                    other.mStyle == mStyle)
                return true;

            return false;
        }

        @Override
        public boolean equals(Object obj)
        {
            return Matches(NodeUtils.asType(obj, ListKey.class));
        }

        /**
         * Gets a hash code for the list key ensuring keys that are not equal
         * are more likely to produce different hash codes.
         */
        @Override
        public int hashCode()
        {
            // Packs the separator into the low 16 bits, the flag at bit 16 and the type from bit
            // 17. mStyle is left out, so keys that differ only by style share a hash code but
            // still compare unequal in Matches.
            return mSep | (NodeUtils.toInt(mPeriod) << 16) | (mLevelId << 17);
        }
    }

    private Document document;
    private ListDefinition definition;
    /**
     * Zero-based outline level of the current paragraph, or -1 when it has none; updateStyleLevel
     * sets it in each startParagraph.
     */
    private int currentStyleLevel = -1;

    private boolean mainDocument;
    /**
     * Nesting depth of the fields seen so far; only a field that starts at depth 0 gets a result.
     */
    private int fieldDepth;
    private boolean inNumbering;
    /**
     * Set once a node that is neither a bookmark nor a blank run is found before a FieldListNum
     * field in the paragraph; it stays set until the next startParagraph.
     */
    private boolean hasRevisions;
    /**
     * End node of the last FieldListNum field in this paragraph, where scanPreviousSiblings stops.
     */
    private Node lastEnd;

    private ListState listState;
    private List currentOverride;

    /**
     * Per-paragraph map from a list id to one of the levelSentinels; the index of the stored
     * sentinel is the stored level.
     */
    private IntKeyMap<Object> levelValues = new IntKeyMap<Object>();

    /**
     * Nine distinct marker objects, one for each level from 0 to 8; the static block fills them so
     * getLevel can find a level by identity with indexOf.
     */
    private static Object[] levelSentinels = new Object[9];

    private EndMarkerMap<List> namedLists;
    private HashMap<ListStateCache, ListState> listStates = new HashMap<ListStateCache, ListState>();
    private HashMap<ListKey, List> listResults;
    private ListStateCache currentList;

    /**
     * Auto-number counters: slot 0 holds the count for no style level, and slot L+1 holds style
     * level L. The array is allocated on first use in the main document and kept across
     * paragraphs.
     */
    private int[] levelCounters;
    /**
     * Level recorded from a previous numbered main-document paragraph, used when the current
     * paragraph has no style level.
     */
    private int startLevelOverride = -1;

    static
    {
        for (int i = 0; i < levelSentinels.length; i++)
            levelSentinels[i] = new Object();
    }

    ListNumberTracker(Document doc)
    {
        document = doc;
        // Existing entries are cleared, so the document's field results come only from this
        // tracker.
        document.clearFieldEntries();
    }

    /**
     * Initializes the list number tracker for a new paragraph in any document.
     *
     * @param basedOnStyle Indicates if the paragraph has a list.
     * @param inMainDocument True if the parent story is the main document story.
     */
    final void startParagraph(Paragraph para, boolean basedOnStyle, boolean inMainDocument)
    {
        // Runs before the flags below are reset, so updateStyleLevel still sees the previous
        // paragraph's mainDocument and inNumbering.
        updateStyleLevel(para);

        mainDocument = inMainDocument;
        inNumbering = false;
        hasRevisions = false;
        lastEnd = null;

        currentOverride = null;

        clearLevels();

        if (basedOnStyle)
        {
            // A listed paragraph makes its list both the override and the selected state's list,
            // and stores a level one past its level number, so level 2 stores 3.
            currentOverride = para.getListFormat().getList();
            listState.setList(currentOverride);

            if (currentOverride != null)
                setLevel(currentOverride, para.getListFormat().getListLevelNumber() + 1);
        }
    }

    /**
     * Selects the list state set used for the following paragraphs.
     */
    final void selectList(ListStateCache listStateCache)
    {
        selectListState(listStateCache);
    }

    private void updateStyleLevel(Paragraph para)
    {
        // Carries the previous paragraph's style level into the selected state, and into
        // startLevelOverride if that paragraph was numbered in the main document. listState is set
        // only by selectList, so selectList must come first.
        if (currentStyleLevel != -1)
        {
            listState.setLevel(currentStyleLevel);
            if (mainDocument && inNumbering)
                startLevelOverride = currentStyleLevel;
        }

        currentStyleLevel = getStyleLevel(para);
    }

    // Gets the outline level for use with multilevel autonumbered lists.
    // Returns a zero-based index, or -1 when the paragraph has no style level.
    private static int getStyleLevel(Paragraph para)
    {
        Style heading;
        // A heading style on the paragraph or in its based-on chain gives its index minus 1, so
        // index 1 gives level 0; otherwise attribute 1280 is used, where 9 means no level.
        if ((heading = getHeadingStyle(para.getParagraphStyle(1))) != null)
            return heading.getIndex() - 1;

        int level;
        if ((level = ((Integer)para.fetchParaAttrForView(1280, 1)).intValue()) != 9)
            return level;

        return -1;
    }

    private void selectListState(ListStateCache caching)
    {
        // Reselecting the current cache does nothing; otherwise each cache gets its own ListState
        // on first use and reuses it after that.
        if (currentList == caching)
            return;

        if ((listState = NodeUtils.getOrNull(listStates, caching)) == null)
        {
            listState = new ListState();
            listStates.put(caching, listState);
        }

        currentList = caching;
    }

    private void clearLevels()
    {
        if (levelValues.getCount() != 0)
            levelValues.clear();
    }

    private void setLevel(List list, int level)
    {
        // Levels above 8 are clamped to 8, the last sentinel index.
        level = Math.min(level, levelSentinels.length - 1);
        levelValues.set(list.getListId(), levelSentinels[level]);
    }

    private int getLevel(List list)
    {
        Object value;
        if ((value = levelValues.get(list.getListId())) == null)
            return -1;
        // Maps the stored sentinel back to its index, or returns -1 when the list has no stored
        // level.
        return ArrayUtil.indexOf(levelSentinels, value, 0, levelSentinels.length);
    }

    final void onFieldStart(FieldStart fieldStart) throws Exception{
        if (fieldStart.isDeleteRevision())
            return;

        // Only the outermost field is resolved, but the post-increment counts nested fields too.
        // Deleted-revision nodes are skipped here and in the separator and end handlers, so the
        // depth stays balanced.
        if ((fieldDepth++ == 0) && AutoNumHelper.isListFieldType(fieldStart.getFieldType()))
            document.putFieldEntry(fieldStart, buildFieldResult(fieldStart));
    }

    private FieldResult buildFieldResult(FieldStart start) throws Exception{
        switch (start.getFieldType())
        {
            // Auto-number types advance the shared counters before their result is built;
            // FieldListNum fields use per-list state instead.
            case 52:
            case 53:
            case 54:
            incrementCounters();
            break;

            default:
            break;
        }

        switch (start.getFieldType())
        {
            // For the flag, type 54 always passes true, 53 passes the inverse of
            // getRemoveTrailingPeriod, and 52 uses '.', true and style 0; for 53 and 54 the first
            // general format code becomes the style.
            case 54:
            {
                FieldAutoNum field = (FieldAutoNum)start.getField();
                int style = field.getFormat().getGeneralFormats().get(0);
                return buildNumberResult(1, AutoNumHelper.firstSeparatorChar(field.getSeparatorCharacter()), true, style);
            }

            case 53:
            {
                FieldAutoNumLgl field = (FieldAutoNumLgl)start.getField();
                int style = field.getFormat().getGeneralFormats().get(0);
                return buildNumberResult(3, AutoNumHelper.firstSeparatorChar(field.getSeparatorCharacter()), !field.getRemoveTrailingPeriod(), style);
            }

            case 52:
            return buildNumberResult(2, '.', true, 0);

            case 90:
            return buildListNumResult((FieldListNum)start.getField());

            default:
            throw new IllegalStateException();
        }
    }

    private void incrementCounters()
    {
        // Counts at most once per paragraph, because only startParagraph resets inNumbering;
        // outside the main document the flag is set but no counter moves.
        if (inNumbering)
            return;

        inNumbering = true;

        if (!mainDocument)
            return;

        // The slot index is the style level plus one, so a paragraph with no style level (-1)
        // counts in slot 0.
        if (levelCounters == null)
            levelCounters = new int[10];

        // Increment the current level.
        ++levelCounters[currentStyleLevel + 1];

        // Reset the counters of the lower levels.
        if (currentStyleLevel != -1)
        {
            // At style level L, slot 0 and all slots deeper than L are zeroed. For example, at L =
            // 1 slot 2 goes up, slots 0 and 3 to 9 return to 0, and slot 1 keeps level 0's count.
            levelCounters[0] = 0;
            for (int i = currentStyleLevel + 1; i < 9; i++)
                levelCounters[i + 1] = 0;
        }
    }

    private FieldResult buildNumberResult(int type, char endOfNumberChar, boolean restartHeader, int numberStyle)
    {
        // Outside the main document, an error result with no list information is returned.
        if (!mainDocument)
            return createErrorResult("Main Document Only.");

        return createResult(createListInfo(getOrCreateList(type, endOfNumberChar, restartHeader, numberStyle)));
    }

    private List getOrCreateList(int type, char endOfNumberChar, boolean restartHeader, int numberStyle)
    {
        //Only if there is no outline style defined do we use the numbered list.
        if (type == 2 && currentStyleLevel == -1)
            type = 1;

        // A mapped code of 255 falls back to style 0.
        if ((numberStyle = NumberFormats.mapCode(numberStyle)) == 255)
            numberStyle = 0;

        ListKey key = new ListKey(type, endOfNumberChar, restartHeader, numberStyle);
        List list = null;
        // Lists are cached by key for the tracker's life. Each new list is created from the
        // current definition, and definition then takes the new list's definition for the next
        // one.
        if (listResults != null)
            list = NodeUtils.getOrNull(listResults, key);

        if (list != null)
            return list;

        list = NodeUtils.createAutoNumList(document, definition, type, endOfNumberChar, restartHeader, numberStyle);
        definition = list.getListDefinition();

        if (listResults == null)
            listResults = new HashMap<ListKey, List>();

        listResults.put(key, list);

        return list;
    }

    private ListCounter createListInfo(List list)
    {
        list.getListLevels().getCount();
        // Relies on levelCounters already being allocated, which incrementCounters does in the
        // main document before buildNumberResult reaches this point.
        int startLevel = getStartLevel(startLevelOverride);
        int currLevel = Math.min(startLevel, 8);

        // Copy the counters of the current level and all levels above it.
        int[] resultLevels = new int[9];
        // The current slot goes to the result level, and the levels above it take slots 1 to
        // currLevel. For example, style level -1 with startLevelOverride 2 gives level 3, with
        // levelCounters[0] at index 3 and slots 1 to 3 at indexes 0 to 2.
        resultLevels[currLevel] = levelCounters[currentStyleLevel + 1];
        for (int i = 0; i < currLevel; i++)
            resultLevels[i] = levelCounters[i + 1];

        return new ListCounter(list, currLevel, resultLevels);
    }

    private int getStartLevel(int startLevel)
    {
        // The style level wins; otherwise the level after the given one, or the first level.
        if (currentStyleLevel != -1)
            return currentStyleLevel;
        else if (startLevel != -1)
            return startLevel + 1;
        else
            return 0;
    }

    private FieldResult createErrorResult(String errorText)
    {
        RunAttrCollection properties;

        properties = new RunAttrCollection();
        // The error text gets attribute 60, plus attribute 250 when bidirectional text is
        // supported on update.
        properties.set(60, BoolEx.TRUE);

        if (document.getFieldOptions().isBidiTextSupportedOnUpdate())
            properties.set(250, BoolEx.TRUE);

        return new FieldResult(errorText, properties);
    }

    private static FieldResult createResult(ListCounter info)
    {
        // The label text comes from the counter. For number style 23, the level's bullet run
        // attributes are copied into the result, which FieldInfo.getRunProperties later merges
        // over the field start's properties.
        String text = ListNumberingProcessor.buildLabelTextWithFilter(info, null);

        RunAttrCollection properties = null;

        ListLevel level;
        if ((level = info.getListLevel()).getNumberStyle() == 23)
        {
            properties = new RunAttrCollection();
            level.getRunAttrs().copyAttrsTo(properties, RunAttrCollection.BULLET_KEYS);
        }

        return new FieldResult(text, properties, info);
    }

    private FieldResult buildListNumResult(FieldListNum field) throws Exception{
        // Order matters: the sibling scan sets hasRevisions, which buildListInfo and setEndList
        // then read.
        scanPreviousSiblings(field.getStart());

        List list = resolveListByName(field.getListName());
        ListCounter info = buildListInfo(field, list);

        setEndList(field.getEnd(), list);
        return createResult(info);
    }

    private void scanPreviousSiblings(FieldStart start)
    {
        if (hasRevisions)
            return;

        Node sibling = start.getPreviousSibling();
        // Walks back to the previous FieldListNum field's end, or past the first sibling when
        // lastEnd is null; bookmarks and blank runs do not count.
        while (sibling != lastEnd)
        {
            if (isContentNode(sibling))
            {
                hasRevisions = true;
                break;
            }

            sibling = sibling.getPreviousSibling();
        }
    }

    private static boolean isContentNode(Node node)
    {
        switch (node.getNodeType())
        {
            case NodeType.BOOKMARK_START:
            case NodeType.BOOKMARK_END:
            return false;

            case NodeType.RUN:
            String text = node.getText();
            return !MessageFormatter.isBlank(text);

            default:
            return true;
        }
    }

    private List resolveListByName(String listName)
    {
        // Precedence runs from an explicit name, to the paragraph's override, to the selected
        // state's list, and finally to NumberDefault.
        if (StringUtil2.isNotEmpty(listName))
            return getNamedList(listName);

        if (currentOverride != null)
            return currentOverride;

        List list;
        if ((list = listState.getList()) != null)
            return list;

        return getNamedList("NumberDefault");
    }

    private List getNamedList(String name)
    {
        StringUtil2.isNotEmpty(name);

        List list = null;
        if (namedLists != null)
            list = namedLists.get(name);

        if (list != null)
            return list;

        int type;
        // The three default names build a fresh list of type 1, 2 or 3 from the shared definition.
        // Any other name is looked up in the document and falls back to NumberDefault, which does
        // not recurse again because it has type 1.
        if ((type = namedListType(name)) == 0)
        {
            list = (list = document.getLists().getListByName(name)) != null ? list : getNamedList("NumberDefault");
        }
        else
        {
            list = NodeUtils.createDefaultList(document, definition, type);
            definition = list.getListDefinition();
        }

        if (namedLists == null)
            namedLists = new EndMarkerMap<List>(false);

        // The result is cached under the requested name, so an unknown name keeps mapping to the
        // NumberDefault list.
        namedLists.put(name, list);
        return list;
    }

    private static int namedListType(String name)
    {
        if (MessageFormatter.areEqual(name, "NumberDefault"))
            return 1;
        if (MessageFormatter.areEqual(name, "OutlineDefault"))
            return 2;
        if (MessageFormatter.areEqual(name, "LegalDefault"))
            return 3;

        return 0;
    }

    private ListCounter buildListInfo(FieldListNum field, List list) throws Exception{
        // The counter state for this list comes from the selected ListStateCache, so it carries
        // across paragraphs.
        ListCounter info = currentList.getOrCreateState(list);

        boolean noDirection;
        int level;
        if ((level = getLevel(list)) == -1)
            noDirection = true;
        else
            noDirection = false;

        int targetLevel;
        // A negative index means the field gives no level. A stored level is used first. Next, for
        // a list with id -1 that is named, or when the state has no list, the level after the
        // saved state level is used. Otherwise the counter's restart level applies.
        if ((targetLevel = field.getListLevelIndex()) < 0)
        {
            // The field specifies no level.
            if (!noDirection)
            {
                targetLevel = level;
            }
            else if ((list.getListId() == -1) && (field.hasListName() || (listState.getList() == null)))
            {
                targetLevel = getStartLevel(listState.getLevel());
            }
            else
            {
                targetLevel = info.getRestartLevel();
            }
        }

        // Without hasRevisions, the next level down is stored: target 0 stores 1, so a following
        // field with no level lands one deeper. With hasRevisions, a level is stored only if none
        // was, and advance gets false as its third argument.
        if (!hasRevisions || noDirection)
            setLevel(list, hasRevisions ? targetLevel : (targetLevel + 1));

        info.advance(list, targetLevel, !hasRevisions);

        int listNum;
        // A non-negative starting value replaces the advanced number.
        if ((listNum = field.getStartingNumberValue()) >= 0)
            info.setCurrentNumber(listNum);

        return info;
    }

    private void setEndList(FieldEnd end, List list)
    {
        lastEnd = end;

        // lastEnd bounds the next sibling scan; with hasRevisions, an existing override and the
        // state's list are kept.
        if (!hasRevisions || currentOverride == null)
            currentOverride = list;

        if (!hasRevisions)
            listState.setList(list);
    }

    final void onFieldSeparator(FieldSeparator separator)
    {
        if (separator.isDeleteRevision())
            return;

        decrementDepth();
    }

    private void decrementDepth()
    {
        --fieldDepth;
    }


    final void onFieldEnd(FieldEnd end)
    {
        if (end.isDeleteRevision())
            return;

        // A field with a separator already lowered the depth in onFieldSeparator, so the end
        // lowers it only when there was no separator.
        if (!end.hasSeparator())
            decrementDepth();
    }

    private static Style getHeadingStyle(Style style)
    {
        // Walks the based-on chain until a heading style is found, returning null at the end of
        // the chain; the starting style must not be null.
        while (!style.isHeading())
        {
            if ((style = style.getBasedOnStyle()) == null)
                return null;
        }
        return style;
    }
}
