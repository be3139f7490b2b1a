package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

/**
 * Provides access to the lists of a document.
 */
public class ListCollection implements Cloneable, Iterable<List> {

    /**
     * Initializes a new instance of the ListCollection class that is owned by the specified document.
     */
    ListCollection(DocumentBase document) {
        this.document = document;
    }

    /**
     * Returns an enumerator that can be used to iterate through the entire collection of lists.
     */
    @Override
    public Iterator<List> iterator() {
        return lists.iterator();
    }

    /**
     * Creates a new list that follows the style of the specified template list.
     */
    public List add(int listTemplate) {
        return NodeUtils.createFromTemplate(this, listTemplate);
    }

    /**
     * Creates a new list that references the specified list style.
     */
    public List add(Style listStyle) {
        if (listStyle == null)
            throw new NullPointerException("listStyle");

        // Styles from another document are rejected rather than imported, because the copied list
        // must point at a style ID that exists in this document.
        if (listStyle.getDocument() != getDocument())
            throw new IllegalArgumentException("The list style belongs to a different document.");

        if (listStyle.getType() != 4)
            throw new IllegalArgumentException("The style is not a list style.");

        List list = addCopy(listStyle.getList());
        // This must run after addCopy, because copyList sets style ID 12287 as its last step and
        // that value would otherwise be kept.
        list.getListDefinition().setStyleId(listStyle.getStyleId());
        return list;
    }

    /**
     * Copies the specified list and adds it to this collection.
     */
    public List addCopy(List srcList) {
        return copyList(srcList, true);
    }

    /**
     * Gets the list with the specified list ID, or null if there is none.
     */
    public List getListByListId(int listId) {
        int index = listIdMap.get(listId);
        if (ChangeSet.isMissing(index))
            return null;

        index = index - 1;
        if (index >= 0 && index < getCount())
            return get(index);

        return null;
    }

    final List copyList(List source, boolean importIfForeign) {
        if (source == null)
            throw new NullPointerException("srcList");

        boolean sameDoc = getDocument() == source.getDocument();

        List list;
        // A foreign list copied with import goes through a StyleDiffer. A foreign list copied
        // without import reuses an equivalent list already here. Otherwise the list and its
        // definition are copied under fresh IDs.
        if (!sameDoc && importIfForeign) {
            StyleDiffer differ = new StyleDiffer(source.getDocument(), getDocument(), 0);
            differ.setSourceNumber(source.getListDefinitionId());

            list = getListClamped(importList(differ, source.getListId(), false));
        } else {
            if (!sameDoc) {
                list = findEquivalentList(source);
                if (list != null) {
                    // This early return skips the style ID reset at the end, so a reused list
                    // keeps its current style ID.
                    return list;
                }
            }

            // Copy the list.
            list = source.copyFor(document, nextListId());
            registerList(list);

            // Copy the list definition.
            ListDefinition definition = source.getListDefinition().copyForDocument(getDocument(), nextDefinitionId());
            registerDefinition(definition);

            // The copied list refers to the copied list definition.
            list.setListDefinitionId(definition.getListDefinitionId());
        }

        list.getListDefinition().setStyleId(12287);
        return list;
    }

    /**
     * Never fails for an unknown ID. When the collection is empty a default list is created first,
     * so there is always a list to return.
     */
    final List getListClamped(int id) {
        if (getCount() == 0)
            createList(2);

        // A mapped ID gives its 1-based position. An unmapped ID is itself used as a 1-based
        // position. Either way the result is then clamped to the valid range. Example: with 3
        // lists, unmapped ID 7 gives index 6, clamped to 2 (the third list), and unmapped ID 0
        // gives -1, clamped to 0.
        int index = listIdMap.get(id);
        if (ChangeSet.isMissing(index))
            index = id - 1;
        else
            index = index - 1;

        if (index < 0)
            index = 0;
        else if (index >= getCount())
            index = getCount() - 1;

        return get(index);
    }

    final List getResolvedList(int id) {
        List list = getListClamped(id);
        if (list.isListStyleReference())
            list = list.getStyle().getList();

        return list;
    }

    /**
     * Creates a new list with the specified default format style.
     */
    final List createList(int defaultListStyle) {
        ListDefinition definition = createDefinition(defaultListStyle, nextDefinitionId());
        List list = new List(document, nextListId());
        list.setListDefinitionId(definition.getListDefinitionId());
        registerList(list);

        return list;
    }

    private ListDefinition createDefinition(int defaultListStyle, int id) {
        ListDefinition definition = new ListDefinition(document, id, defaultListStyle, id);
        registerDefinition(definition);

        return definition;
    }

    final void registerList(List list) {
        if (list != null) {
            list.getDocument();
            getDocument();
        }

        // Make sure the same list is not registered twice.
        if (!listIdMap.containsKey(list.getListId())) {
            // The stored value is the count after the add, so the map holds 1-based positions.
            // Example: the third list registered maps to 3. A list whose ID is already mapped is
            // ignored.
            CollectionUtil.add(lists, list);
            listIdMap.put(list.getListId(), lists.size());
        }
    }

    final void registerDefinition(ListDefinition definition) {
        if (definition != null) {
            definition.getDocument();
            getDocument();
        }

        CollectionUtil.add(definitions, definition);
    }

    final ListDefinition getDefinitionAt(int index) {
        return definitions.get(index);
    }

    final ListDefinition findDefinition(int definitionId) {
        int pos = indexOfDefinition(definitionId);
        if (pos != -1)
            return definitions.get(pos);

        return null;
    }

    /**
     * An unknown ID falls back to the first definition. A definition with that ID and style 2 is
     * only created when there are no definitions at all.
     */
    final ListDefinition getOrCreateDefinition(int definitionId) {
        int pos = indexOfDefinition(definitionId);
        if (pos >= 0)
            return getDefinitionAt(pos);

        if (definitions.size() > 0) {
            return getDefinitionAt(0);
        } else {
            return createDefinition(2, definitionId);
        }
    }

    final int indexOfDefinition(int definitionId) {
        for (int i = 0; i < definitions.size(); i++) {
            if (getDefinitionAt(i).getListDefinitionId() == definitionId)
                return i;
        }

        return -1;
    }

    /**
     * Creates a deep copy of this collection and its child content.
     */
    final ListCollection deepCopyTo(DocumentBase owner, NodeCopyOptions options) {
        // The clone shares every field with this collection. The lists, map, definitions and
        // picture bullets are replaced below so the copy owns its own. The counters and tag are
        // carried over.
        ListCollection copy = (ListCollection) memberwiseClone();
        copy.document = owner;
        copy.listIdMap = new ChangeSet();

        copy.lists = new ArrayList<List>();
        for (List list : lists) {
            // Lists keep their IDs and their order, so the rebuilt map gives the same positions as
            // in the source.
            copy.registerList(list.copyFor(owner, list.getListId()));
        }

        copy.definitions = new ArrayList<ListDefinition>();
        for (ListDefinition definition : definitions) {
            copy.registerDefinition(definition.copyForDocument(owner, definition.getListDefinitionId()));
        }

        copy.pictureBullets = new ArrayList<Shape>();
        for (Shape pictureBullet : pictureBullets) {
            Shape newShape = (Shape) pictureBullet.cloneInternal(true, options);
            // The shape must be moved to the new owner before it is added, because
            // addPictureBullet rejects shapes from another document.
            newShape.adoptDocument(owner);
            copy.addPictureBullet(newShape);
        }

        return copy;
    }

    final int importList(StyleDiffer differ, int sourceListId) {
        return importList(differ, sourceListId, true);
    }

    final int importListInto(int sourceListId, StyleDiffer differ) {
        List sourceList = differ.getSourceLists().getListByListId(sourceListId);
        if (sourceList == null)
            return 0;

        // Drop an existing definition with the same ID unless it has already been mapped.
        int definitionIndex = indexOfDefinition(sourceList.getListDefinitionId());
        // Removing the clashing definition lets importListRecord import the source definition
        // under its own ID instead of allocating a random one. Definitions already mapped by the
        // differ are left in place.
        if (definitionIndex != -1 && !differ.getParagraphChanges().containsKey(sourceList.getListDefinitionId()))
            definitions.remove(definitionIndex);

        differ.setSourceNumber(sourceList.getListDefinitionId());
        boolean changedFormat = importListRecord(differ, sourceList);
        List targetList = differ.getTargetLists().getListByListId(differ.getRunChanges().get(sourceListId));
        if (!changedFormat)
            return targetList.getListId();

        if (sourceList.getStyle() != null) {
            int targetStyleId = differ.getTargetStyles().mapStyleId(sourceList.getStyle(), differ);
            targetList.getListDefinition().setStyleId(targetStyleId);
        }

        // Update the linked styles of the list levels.
        ListLevelCollection originLevels = sourceList.getListDefinition().getLevels();
        ListLevelCollection finalLevels = targetList.getListDefinition().getLevels();

        for (int i = 0; i < originLevels.getCount(); i++)
            copyLevelLinkedStyle(differ, originLevels.get(i), finalLevels.get(i));

        return targetList.getListId();
    }

    /**
     * Returns a random non-zero list definition ID that is not used in this collection.
     */
    final int allocateDefinitionId() {
        int id = UniqueIdGenerator.newRandomHash();
        // Loops until the random ID is non-zero and not used by any definition here.
        while (id == 0 || findDefinition(id) != null) {
            id = UniqueIdGenerator.newRandomHash();
        }

        return id;
    }

    /**
     * Imports the list with the specified ID from the source document of the differ into this collection.
     *
     * @param differ       An object that helps import nodes between documents.
     * @param id           The id of the list being imported.
     * @param importLevels True if the style of the list is to be imported as well.
     */
    private int importList(StyleDiffer differ, int id, boolean importLevels) {
        List sourceList = differ.getSourceLists().getListByListId(id);
        // A missing source list yields 0 rather than an exception.
        if (sourceList == null)
            return 0;

        boolean changedFormat = importListRecord(differ, sourceList);
        List targetList = differ.getTargetLists().getListByListId(differ.getRunChanges().get(id));
        // No new definition was imported, so the existing target levels are left untouched.
        if (!changedFormat)
            return targetList.getListId();

        if (importLevels && sourceList.getStyle() != null) {
            Style targetStyle = differ.getTargetStyles().mapStyle(differ, sourceList.getStyle());

            // A list style definition whose style the differ does not yet hold is not copied level
            // by level. The target list is pointed at the definition of the mapped style, that
            // mapping is recorded, and the level processing below is skipped.
            if (sourceList.getListDefinition().isListStyleDefinition() && !differ.containsStyle(sourceList.getStyle())) {
                targetList.setListDefinitionId(targetStyle.getList().getListDefinitionId());
                differ.getParagraphChanges().set(sourceList.getListDefinitionId(), targetList.getListDefinitionId());
                return targetList.getListId();
            }

            targetList.getListDefinition().setStyleId(targetStyle.getStyleId());
        }

        // Update the linked styles and picture bullets of the list levels.
        ListLevelCollection originLevels = sourceList.getListDefinition().getLevels();
        ListLevelCollection finalLevels = targetList.getListDefinition().getLevels();

        for (int i = 0; i < originLevels.getCount(); i++) {
            ListLevel originLevel = originLevels.get(i);
            ListLevel finalLevel = finalLevels.get(i);

            copyLevelStyle(differ, originLevel, finalLevel);
            copyLevelPicture(differ, originLevel, finalLevel);
        }

        return targetList.getListId();
    }

    /**
     * Imports the List and ListDefinition records of the specified source list.
     * Returns true if a new list definition was imported.
     *
     * @param differ The differ object between the source and target documents
     * @param list   The source list to copy from.
     */
    private boolean importListRecord(StyleDiffer differ, List list) {
        // Run changes map source list IDs to target list IDs. Paragraph changes map source
        // definition IDs to target definition IDs. A list already mapped is not imported twice.
        if (differ.getRunChanges().containsKey(list.getListId()))
            return false;

        if (differ.needsNumberingReset(list.getListDefinitionId())) {
            List presentList = findEquivalentList(list);
            // An equivalent list is reused only if its definition is not already the target of
            // another mapping.
            if (presentList != null && !differ.getParagraphChanges().hasValue(presentList.getListDefinitionId())) {
                differ.getRunChanges().put(list.getListId(), presentList.getListId());
                return false;
            }
        }

        // Import the list.
        List resultList = list.copyFor(document, nextListId());
        registerList(resultList);
        // The list mapping is recorded before the definition is handled, so later calls for the
        // same list stop at the first check even when this call returns false.
        differ.getRunChanges().put(list.getListId(), resultList.getListId());

        // Import the list definition of the source list.
        ListDefinition definition = list.getListDefinition();
        if (differ.getParagraphChanges().containsKey(definition.getListDefinitionId()))
            return false;

        ListDefinition targetDef = findDefinition(definition.getListDefinitionId());
        if (targetDef != null && differ.needsNumberingReset(definition.getListDefinitionId())) {
            differ.getParagraphChanges().set(definition.getListDefinitionId(), targetDef.getListDefinitionId());
            return false;
        }

        // Allocate a new definition ID if the source ID is already taken.
        int targetId = targetDef == null ? definition.getListDefinitionId() : allocateDefinitionId();
        registerDefinition(definition.copyForDocument(document, targetId));

        differ.getParagraphChanges().set(definition.getListDefinitionId(), targetId);
        resultList.setListDefinitionId(targetId);
        return true;
    }

    private static void copyLevelStyle(StyleDiffer differ, ListLevel listLevel, ListLevel finalLevel) {
        Style style = listLevel.getLinkedStyle();
        if (style != null) {
            Style copyStyle = null;
            // Only type 1 styles are mapped. A linked style of any other type is cleared on the
            // target level.
            if (style.getType() == 1)
                copyStyle = differ.getTargetStyles().mapStyle(differ, style);

            finalLevel.setLinkedStyle(copyStyle);
        }
    }

    private static void copyLevelLinkedStyle(StyleDiffer differ, ListLevel listLevel, ListLevel finalLevel) {
        Style style = listLevel.getLinkedStyle();
        if (style != null) {
            int sourceStyle = differ.getTargetStyles().mapStyleId(style, differ);
            finalLevel.setLinkedStyle(differ.getTargetStyles().getStyleById(sourceStyle, false));
        }
    }

    private static void copyLevelPicture(StyleDiffer differ, ListLevel listLevel, ListLevel finalLevel) {
        if (!listLevel.hasPicture())
            return;

        // Table changes map source picture bullet indices to target indices, so a picture shared
        // by several levels is imported once per differ.
        int correspondingKey = differ.getTableChanges().get(listLevel.getListIndex());
        // If the original picture has not been imported, then import the picture.
        if (ChangeSet.isMissing(correspondingKey)) {
            Shape shape = listLevel.getPictureShape();
            Shape importedShape = (Shape) differ.getTargetDocument().importNode(shape, true);
            int listIndex = differ.getTargetLists().addPictureBullet(importedShape);

            finalLevel.setListIndex(listIndex);
            differ.getTableChanges().put(listLevel.getListIndex(), finalLevel.getListIndex());
        } else {
            finalLevel.setListIndex(correspondingKey);
        }
    }

    final int nextDefinitionId() {
        // Lazily find the highest used definition ID.
        if (maxDefinitionId == 0) {
            for (ListDefinition definition : definitions) {
                maxDefinitionId = Math.max(maxDefinitionId, definition.getListDefinitionId());
            }
        }

        maxDefinitionId += 1;
        return maxDefinitionId;
    }

    final int nextListId() {
        // Lazily find the highest used list ID.
        if (maxListId == 0) {
            for (List list : lists) {
                maxListId = Math.max(maxListId, list.getListId());
            }
        }

        maxListId += 1;
        return maxListId;
    }

    private List findEquivalentList(List list) {
        // Avoid copying the list multiple times.
        for (List listFormat : lists) {
            // The first list with the same definition ID and matching overrides wins.
            if (listFormat.getListDefinitionId() == list.getListDefinitionId()
                    && listFormat.getOverrides().sameAs(list.getOverrides())) {
                return listFormat;
            }
        }

        return null;
    }

    /**
     * Gets the number of members in the collection.
     */
    public int getCount() {
        return lists.size();
    }

    /**
     * Gets the list at the specified index in the collection.
     */
    public List get(int index) {
        return lists.get(index);
    }

    /**
     * Finds the list whose list definition has the specified name.
     */
    final List findListByName(String name) {
        // A null or empty name yields null.
        if (!StringUtil.hasText(name))
            return null;

        for (ListDefinition definition : definitions) {
            if (StringUtil.equalsIgnoreCase(definition.getName(), name)) {
                for (List listFormat : lists) {
                    if (listFormat.getListDefinitionId() == definition.getListDefinitionId())
                        return listFormat;
                }

                // A named definition that no list refers to is treated as a broken collection
                // rather than as "not found".
                throw new IllegalStateException("ListCollection has invalid state.");
            }
        }

        return null;
    }

    /**
     * Gets the document that is the owner of this collection.
     */
    public DocumentBase getDocument() {
        return document;
    }

    /**
     * Gets the number of list definitions in this collection.
     */
    final int getDefinitionCount() {
        return definitions.size();
    }

    /**
     * Returns the total number of picture bullets.
     */
    final int getPictureBulletCount() {
        return pictureBullets.size();
    }

    /**
     * Internal storage for an additional data object.
     */
    final Object getTag() {
        return tag;
    }

    final void setTag(Object value) {
        tag = value;
    }

    /**
     * For internal use. Returns a table which maps List IDs to 1-based indices in the List collection.
     */
    final ChangeSet getListIdMap() {
        return listIdMap;
    }

    /**
     * For internal use. List of all the list definitions belonging to this collection.
     */
    final ArrayList<ListDefinition> getDefinitionList() {
        return definitions;
    }

    /**
     * Adds a shape used as a picture bullet and returns its index.
     */
    final int addPictureBullet(Shape shape) {
        if (shape == null)
            throw new NullPointerException("shape");

        if (shape.getParentNode() != null)
            throw new IllegalArgumentException("The picture bullet shape must have no parent node.");

        if (shape.getDocument() != document)
            throw new IllegalArgumentException("The picture bullet shape must belong to this document.");

        shape.markAsPictureBullet(true);
        CollectionUtil.add(pictureBullets, shape);
        // The returned index is the 0-based position of the shape in the picture bullets.
        return pictureBullets.size() - 1;
    }

    final Shape getPictureBullet(int index) {
        return pictureBullets.get(index);
    }

    final void setPictureBullet(int index, Shape shape) {
        // An index equal to the count appends. A larger index makes ArrayList.set throw.
        if (pictureBullets.size() == index) {
            CollectionUtil.add(pictureBullets, shape);
        } else {
            pictureBullets.set(index, shape);
        }
    }

    /**
     * For internal use. Applies list paragraph properties to the list level of the paragraph and to its level override.
     * If the paragraph has no list level, list indents and tab stops are cleared instead.
     *
     * @param format             A local paragraph formatting.
     * @param listParagraphProps A list level paragraph properties.
     */
    final void setParagraphListFormat(FrameProperties format, FrameProperties listParagraphProps) {
        // This is the caller's object, so the changes below, including any added tab stop, are
        // visible to the caller.
        FrameProperties listParagraphPropsFinal = listParagraphProps;
        ListLevel listLevel = getParagraphLevel(format, 0);

        if (listLevel != null) {
            // The matching tab stop is added before copying, so both the level and its override
            // receive it.
            ensureMatchingTabStop(listParagraphPropsFinal);

            listLevel.getParagraphProps().copyFrom(listParagraphPropsFinal);

            // Apply the properties to the level override as well.
            List list = getListClamped(format.getListId());
            ListLevelFormat levelFormat = list.findLevelOverride(format.getListLevel());
            if (levelFormat != null) {
                levelFormat.getListLevel().getParagraphProps().copyFrom(listParagraphPropsFinal);
            }
        } else {
            if (format.hasNoList()) {
                listParagraphPropsFinal.setSpacingTrailing(0);
                listParagraphPropsFinal.setSpacingLeading(0);

                if (listParagraphPropsFinal.hasProperty(1140)) {
                    for (int i = 0; i < listParagraphPropsFinal.getTabStops().getCount(); i++) {
                        TabStop tabStop = listParagraphPropsFinal.getTabStops().get(i);
                        // Alignment 6 tab stops are switched to 7 before removeDeleted runs.
                        if (tabStop.getAlignment() == 6) {
                            tabStop.setAlignment(7);
                        }
                    }

                    listParagraphPropsFinal.getTabStops().removeDeleted();
                }
            }
        }
    }

    /**
     * For internal use. Gets the list level for a paragraph, or null if the paragraph is not in a list.
     */
    final ListLevel getParagraphLevel(FrameProperties paragraphFormat, int level) {
        Object listId = paragraphFormat.getProperty(1120, level);
        if (listId == null)
            return null;

        // A list ID of 0 is treated the same as no list.
        if ((Integer) listId == 0)
            return null;

        // A list that references a list style takes its levels from that style's list.
        List list = getResolvedList((Integer) listId);

        Object levelNumber = paragraphFormat.getProperty(1110, level);
        // A missing level number defaults to level 0.
        return list.getLevel(levelNumber != null ? (Integer) levelNumber : 0);
    }

    final void removeList(int id) {
        // The map holds 1-based positions. Entries after the removed one shift down by one.
        // Example: IDs at positions 1, 2 and 3; removing the one at 2 moves the one at 3 to 2. An
        // unknown ID throws before anything is changed.
        ChangeSet updatedListIdMap = new ChangeSet(listIdMap.getCount() - 1);
        int index = listIdMap.get(id);
        if (ChangeSet.isMissing(index))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: listId");

        listIdMap.remove(id);

        // Shift the indices of the lists that follow the removed one.
        ChangeSet.Cursor cur = listIdMap.entries();
        while (cur.moveNext()) {
            int listId = cur.getKey();
            int target = cur.getValue();

            if (target < index) {
                updatedListIdMap.set(listId, target);
            } else if (target > index) {
                updatedListIdMap.set(listId, target - 1);
            }
        }

        // This converts the 1-based map value to the 0-based list index.
        lists.remove(index - 1);
        listIdMap = updatedListIdMap;
    }

    final int resolveListId(int id) {
        int index = listIdMap.get(id);
        if (ChangeSet.isMissing(index))
            return id;

        return index;
    }

    final void renumberLists() {
        // Set the ListID of each List to match their position.
        for (int i = 0; i < lists.size(); i++) {
            get(i).setListId(i + 1);
        }

        // Rebuild the map of List IDs.
        listIdMap.clear();

        for (int i = 0; i < lists.size(); i++) {
            listIdMap.put(i + 1, i + 1);
        }
    }

    final void clearListStyleReferences() {
        for (ListDefinition definition : definitions) {
            if (definition.isListStyleReference()) {
                definition.getLevels().clear();
            }
        }
    }

    /**
     * Detaches the list definitions from the styles they inherit their formatting from.
     */
    final void normalizeStyles() {
        ArrayList<Style> appliedStyles = new ArrayList<Style>();
        ArrayList<ListDefinition> inheritanceChain = new ArrayList<ListDefinition>();

        for (ListDefinition definition : definitions) {
            // A definition whose style was already detached through an earlier chain is detached
            // directly, without walking its chain again.
            if (appliedStyles.contains(definition.getStyle())) {
                detachStyle(definition, appliedStyles);
                continue;
            }

            inheritanceChain.clear();
            // The chain comes back empty when it ends at a list style definition or a missing
            // style, and then nothing is detached.
            inheritanceChain = collectDefinitionChain(inheritanceChain, definition);
            for (ListDefinition link : inheritanceChain) {
                ListDefinition current = link;
                detachStyle(current, appliedStyles);
            }
        }
    }

    /**
     * Detach the specified list definition from its Style object.
     */
    private static void detachStyle(ListDefinition definition, ArrayList<Style> appliedStyles) {
        Style style = definition.getStyle();
        if (!appliedStyles.contains(style)) {
            CollectionUtil.add(appliedStyles, style);
        }

        // Detach the style from the list definition.
        style.getParaProps().remove(1120);
        definition.setStyleId(12);

        definition.resetLevels();
    }

    /**
     * Collects the chain of list definitions linked through their styles, starting at the specified one.
     * Returns an empty list if the chain does not end at a list style definition.
     */
    private static ArrayList<ListDefinition> collectDefinitionChain(ArrayList<ListDefinition> chain, ListDefinition current) {
        while (true) {
            if (current == null || current.getStyle() == null || current.isListStyleDefinition()) {
                chain.clear();
                return chain;
            }

            // On a cyclic link keep only the cycle.
            if (chain.contains(current)) {
                // Entries before the first occurrence of the repeated definition are dropped.
                // Example: A to B to C to B leaves [B, C].
                Iterator<ListDefinition> iter = chain.iterator();
                while (iter.hasNext()) {
                    ListDefinition link = iter.next();
                    if (link == current) {
                        break;
                    }
                    iter.remove();
                }

                break;
            }

            // The passed list is filled and returned, so the caller's list object is reused.
            CollectionUtil.add(chain, current);
            current = current.getStyle().getList().getListDefinition();
        }

        return chain;
    }

    /**
     * Adds a tab stop of alignment 7 at the position of the first tab stop of alignment 6
     * that has no tab stop of alignment 7 at the same position.
     */
    private static void ensureMatchingTabStop(FrameProperties paraProps) {
        if (!paraProps.hasProperty(1140))
            return;

        // Only the alignment 7 tab stops that existed before this call count as matches.
        TabStopCollection listTabs = new TabStopCollection();
        for (int i = 0; i < paraProps.getTabStops().getCount(); i++) {
            if (paraProps.getTabStops().get(i).getAlignment() == 7) {
                listTabs.add(paraProps.getTabStops().get(i).copy());
            }
        }

        for (int i = 0; i < paraProps.getTabStops().getCount(); i++) {
            if (paraProps.getTabStops().get(i).getAlignment() == 6
                    && listTabs.findByPosition(paraProps.getTabStops().get(i).getPositionTwips()) == null) {
                TabStop tabStop = new TabStop(paraProps.getTabStops().get(i).getPosition(), 7, 0);
                paraProps.getTabStops().add(tabStop);
                // Only the first unmatched alignment 6 tab stop gets a partner.
                return;
            }
        }
    }

    private DocumentBase document;
    private ArrayList<List> lists = new ArrayList<List>();
    private ArrayList<ListDefinition> definitions = new ArrayList<ListDefinition>();
    private ArrayList<Shape> pictureBullets = new ArrayList<Shape>();
    private ChangeSet listIdMap = new ChangeSet();
    private int maxListId;
    private int maxDefinitionId;
    private Object tag;

    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException exception) {
            // The class implements Cloneable, so this only wraps the checked exception.
            throw new IllegalStateException(exception);
        }
    }
}
