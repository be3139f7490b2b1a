/*
 * Keeps a document's numbered lists, the list definitions they point to and the picture-bullet
 * shapes, and copies lists between documents. Lists sit in an ordered array, and listIdMap maps
 * each list id to its one-based position there; the lookup, removal and renumbering methods all
 * rely on that mapping. New ids come from two counters that are filled in lazily from the highest
 * id already present. Import goes from copyListFrom or addCopy into copyListWithStyle and
 * copyListDefinition, which use the ImportContext maps to import each source list or definition at
 * most once.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Iteration follows registration order, which is also the order of the one-based positions in
 * listIdMap.
 */
public class ListCollection implements Cloneable, Iterable<List> {
	private DocumentBase document;

	ListCollection(DocumentBase doc) {
		this.document = doc;
	}

	@Override
	public Iterator<List> iterator() {
		return lists.iterator();
	}

	/**
	 * The list is created by ListTemplateFactory, passing this collection along with the template
	 * number.
	 */
	public List add(int listTemplate) {
		return ListTemplateFactory.createList(this, listTemplate);
	}

	/**
	 * Copies the style's own list into this collection and then gives the copy's definition the
	 * style's index as its style id. That overwrites the fixed style id that copyList writes.
	 */
	public List add(Style listStyle) {
		if (listStyle == null)
			throw new NullPointerException("listStyle");
		if (listStyle.getDocument() != getDocument())
			throw new IllegalArgumentException("The list style belongs to a different document.");
		if (listStyle.getType() != StyleType.LIST)
			throw new IllegalArgumentException("The style is not a list style.");
		List list = addCopy(listStyle.getList());
		list.getListDefinition().setStyleId(listStyle.getIndex());
		return list;
	}

	public List addCopy(List srcList) {
		return copyList(srcList, true);
	}

	/**
	 * With copyToDocument set and a source from another document, the list goes through the full
	 * import path, with no style import. Otherwise the list and its definition are cloned under
	 * fresh numbers. A list from another document is cloned only when no list here already has the
	 * same definition id and equal level overrides.
	 */
	final List copyList(List srcList, boolean copyToDocument) {
		if (srcList == null)
			throw new NullPointerException("srcList");
		boolean isSameDoc = getDocument() == srcList.getDocument();
		List newList = null;
		if (!isSameDoc && copyToDocument) {
			ImportContext merger = new ImportContext(srcList.getDocument(), getDocument(), 0);
			merger.setNumberingId(srcList.getListDefinitionId());
			// copyListWithStyle returns a list id, and getListAt maps it back to the list object.
			newList = getListAt(copyListWithStyle(merger, srcList.getListId(), false));
		} else {
			if (isSameDoc == false) {
				List match = findEquivalentList(srcList);
				if (match != null)
					return match;
			}
			newList = srcList.cloneFor(document, nextListNumber());
			registerList(newList);
			ListDefinition listDef = srcList.getListDefinition().copyForDocument(getDocument(), nextDefinitionNumber());
			registerDefinition(listDef);
			newList.setListDefinitionId(listDef.getListId());
		}
		// Each path ends by giving the definition this fixed style id; callers such as add(Style)
		// replace it afterwards.
		newList.getListDefinition().setStyleId(12287);
		return newList;
	}

	/**
	 * Returns null for unknown ids and for stored positions that fall outside the array, so it
	 * never throws on a bad id.
	 */
	public List getListByListId(int listId) {
		int listIdx = this.listIdMap.get(listId);
		if (IntMap.isMissing(listIdx))
			return null;
		// listIdMap holds one-based positions, because registerList stores the size after
		// appending.
		--listIdx;
		if (listIdx < 0 || listIdx >= getCount())
			return null;
		return get(listIdx);
	}

	/**
	 * Never returns null. An empty collection first gets a new list from template 2. An id missing
	 * from the map is read as a one-based position, and the result is clamped into range. For
	 * example, with three lists and the unknown id 7, idx becomes 6 and is clamped to 2, the last
	 * list.
	 */
	final List getListAt(int listIdx) {
		if (getCount() == 0)
			createList(2);
		int idx = listIdMap.get(listIdx);
		if (IntMap.isMissing(idx))
			idx = listIdx - 1;
		else
			--idx;
		if (idx < 0)
			idx = 0;
		else if (idx >= getCount())
			idx = getCount() - 1;
		return get(idx);
	}

	/**
	 * When a list refers to a list style, it returns the list of that style instead, so the caller
	 * gets the list that carries the levels.
	 */
	final List getResolvedListAt(int listIdx) {
		List findedList = getListAt(listIdx);
		return findedList.isListStyleReference() ? findedList.getStyle().getList() : findedList;
	}

	/**
	 * The definition number is taken before the list number, and the two counters are independent,
	 * so the ids of a new list and its definition can differ.
	 */
	final List createList(int listTemplate) {
		int nextNumber = nextDefinitionNumber();
		ListDefinition listDef = this.createDefinition(listTemplate, nextNumber);
		List newList = new List(document, nextListNumber());
		newList.setListDefinitionId(listDef.getListId());
		registerList(newList);
		return newList;
	}

	private ListDefinition createDefinition(int listTemplate, int number) {
		ListDefinition newListDef = new ListDefinition(document, number, listTemplate, number);
		registerDefinition(newListDef);
		return newListDef;
	}

	/**
	 * A list whose id is already mapped is skipped silently, so registering twice adds nothing.
	 */
	final void registerList(List item) {
		if (listIdMap.containsKey(item.getListId()) == false) {
			NodeUtils.add(lists, item);
			listIdMap.add(item.getListId(), lists.size());
		}
	}

	final void registerDefinition(ListDefinition def) {
		NodeUtils.add(definitions, def);
	}

	final ListDefinition getDefinitionAt(int idx) {
		return definitions.get(idx);
	}

	final ListDefinition findDefinitionById(int definitionId) {
		int idx = indexOfDefinition(definitionId);
		if (idx != -1)
			return definitions.get(idx);
		return null;
	}

	/**
	 * Falls back to the first definition when the id is not found. It creates a new one with
	 * template 2 only when the collection holds no definitions at all.
	 */
	final ListDefinition getOrCreateDefinition(int definitionId) {
		int idx = indexOfDefinition(definitionId);
		if (idx >= 0)
			return getDefinitionAt(idx);
		if (definitions.size() > 0)
			return getDefinitionAt(0);
		return createDefinition(2, definitionId);
	}

	/**
	 * Linear scan by definition id; returns -1 when the id is absent.
	 */
	final int indexOfDefinition(int definitionId) {
		for (int idx = 0; idx < definitions.size(); idx++) {
			ListDefinition def = getDefinitionAt(idx);
			if (def.getListId() == definitionId)
				return idx;
		}
		return -1;
	}

	/**
	 * The member-wise clone shares every field, so the lists, the id map, the definitions and the
	 * bullets are all replaced here. That stops the copy from changing the original. List and
	 * definition ids are kept, while picture bullets are deep-cloned and moved to the new
	 * document. The id counters and the tag carry over unchanged.
	 */
	final ListCollection deepCopy(DocumentBase doc, NodePairListener listener) {
		ListCollection listsCopy = (ListCollection) this.memberwiseClone();
		listsCopy.document = doc;
		listsCopy.listIdMap = new IntMap();
		listsCopy.lists = new ArrayList<>();
		for (List list : lists)
			listsCopy.registerList(list.cloneFor(doc, list.getListId()));
		listsCopy.definitions = new ArrayList<>();
		for (ListDefinition f : definitions)
			listsCopy.registerDefinition(f.copyForDocument(doc, f.getListId()));
		listsCopy.pictureBullets = new ArrayList<>();
		for (Shape bullet : pictureBullets) {
			Shape newShape = (Shape) bullet.deepCloneWith(true, listener);
			newShape.setDocument(doc);
			listsCopy.addPictureBullet(newShape);
		}
		return listsCopy;
	}

	final int copyListFrom(ImportContext merger, int listId) {
		return copyListWithStyle(merger, listId, true);
	}

	/**
	 * Copies a source list into this collection and returns the target list id, or 0 when the
	 * source id is unknown. A definition here that has the source definition's id is removed
	 * first, unless the merger has already mapped that source definition. Linked level styles are
	 * imported by id, and only when a new definition was actually added.
	 */
	final int resolveListIdFrom(int oldID, ImportContext merger) {
		List srcList = merger.getSourceLists().getListByListId(oldID);
		if (srcList == null)
			return 0;
		int posIdx = indexOfDefinition(srcList.getListDefinitionId());
		if (posIdx != -1) {
			if (!merger.getParagraphStyles().containsKey(srcList.getListDefinitionId()))
				definitions.remove(posIdx);
		}
		merger.setNumberingId(srcList.getListDefinitionId());
		boolean newListAdded = copyListDefinition(merger, srcList);
		// getTableStyles is filled by copyListDefinition as a map from source list id to target
		// list id.
		List list = merger.getTargetLists().getListByListId(merger.getTableStyles().get(oldID));
		if (!newListAdded)
			return list.getListId();
		if (srcList.getStyle() != null)
			list.getListDefinition().setStyleId(merger.getTargetStyles().importStyleId(srcList.getStyle(), merger));
		ListLevelCollection srcLevels = srcList.getListDefinition().getLevelCollection();
		ListLevelCollection targetLevels = list.getListDefinition().getLevelCollection();
		for (int i = 0; i < srcLevels.getCount(); i++)
			copyLinkedStyleId(merger, srcLevels.get(i), targetLevels.get(i));
		return list.getListId();
	}

	// 生成一个未被占用的非零定义 id
	final int nextDefinitionId() {
		// Used by copyListDefinition when the source definition id is already taken in this
		// collection.
		int val = UniqueIdAllocator.randomHash();
		while (val == 0 || findDefinitionById(val) != null)
			val = UniqueIdAllocator.randomHash();
		return val;
	}

	/**
	 * Returns 0 when the source list id is unknown; otherwise it returns the id of the target
	 * list. Level styles and picture bullets are copied only when copyListDefinition added a new
	 * definition. copyDefinition decides whether the source list's style is imported as well.
	 */
	private int copyListWithStyle(ImportContext merger, int oldListId, boolean copyDefinition) {
		List srcList = merger.getSourceLists().getListByListId(oldListId);
		if (srcList == null)
			return 0;
		boolean newDefinitionAdded = this.copyListDefinition(merger, srcList);
		List newlist = merger.getTargetLists().getListByListId(merger.getTableStyles().get(oldListId));
		if (newDefinitionAdded == false)
			return newlist.getListId();
		if (copyDefinition && srcList.getStyle() != null) {
			Style otherStyle = merger.getTargetStyles().importStyleWith(merger, srcList.getStyle());
			// When a list-style definition's style was not mapped before, the new list reuses the
			// imported style's definition. The mapping is recorded and the level copying is
			// skipped.
			if (srcList.getListDefinition().isListStyleDefinition() && merger.isStyleMapped(srcList.getStyle()) == false) {
				newlist.setListDefinitionId(otherStyle.getList().getListDefinitionId());
				merger.getParagraphStyles().set(srcList.getListDefinitionId(), newlist.getListDefinitionId());
				return newlist.getListId();
			}
			newlist.getListDefinition().setStyleId(otherStyle.getIndex());
		}
		ListLevelCollection sourceLevels = srcList.getListDefinition().getLevelCollection();
		ListLevelCollection targetLevels = newlist.getListDefinition().getLevelCollection();
		for (int i = 0; i < sourceLevels.getCount(); i++) {
			ListLevel sourceLevel = sourceLevels.get(i);
			ListLevel targetLevel = targetLevels.get(i);
			copyLinkedStyle(merger, sourceLevel, targetLevel);
			copyPictureBullet(merger, sourceLevel, targetLevel);
		}
		return newlist.getListId();
	}

	/**
	 * getCharacterStyles maps a source bullet index to a target bullet index, so each shape is
	 * imported only once. Later levels that use the same bullet reuse the stored index.
	 */
	private static void copyPictureBullet(ImportContext merger, ListLevel sourceLevel, ListLevel targetLevel) {
		if (!sourceLevel.hasShape())
			return;
		int target = merger.getCharacterStyles().get(sourceLevel.getListIndex());
		if (IntMap.isMissing(target) == false) {
			targetLevel.setListIndex(target);
			return;
		}
		Shape shape = sourceLevel.getShape();
		shape = (Shape) merger.getTargetDocument().importNode(shape, true);
		targetLevel.setListIndex(merger.getTargetLists().addPictureBullet(shape));
		merger.getCharacterStyles().add(sourceLevel.getListIndex(), targetLevel.getListIndex());
	}

	/**
	 * Returns true only when a new definition was registered. It returns false when the list was
	 * already imported, or when an equivalent list here is reused because its definition is not
	 * yet a mapping target. It also returns false when the source definition is already mapped, or
	 * when a definition here with the same id is reused. A new definition keeps the source id if
	 * that id is free here, and otherwise gets a random unused id.
	 */
	private boolean copyListDefinition(ImportContext merger, List list) {
		if (merger.getTableStyles().containsKey(list.getListId()))
			return false;
		if (merger.needsNumberingUpdate(list.getListDefinitionId())) {
			List target = findEquivalentList(list);
			if (target != null && !merger.getParagraphStyles().containsValue(target.getListDefinitionId())) {
				merger.getTableStyles().add(list.getListId(), target.getListId());
				return false;
			}
		}
		List newList = list.cloneFor(document, nextListNumber());
		registerList(newList);
		merger.getTableStyles().add(list.getListId(), newList.getListId());
		ListDefinition newListDef;
		ListDefinition definition = list.getListDefinition();
		if (merger.getParagraphStyles().containsKey(definition.getListId())) {
			newList.setListDefinitionId(merger.getParagraphStyles().get(definition.getListId()));
			return false;
		}
		ListDefinition batch;
		if ((batch = findDefinitionById(definition.getListId())) != null && merger.needsNumberingUpdate(definition.getListId())) {
			// getParagraphStyles maps a source definition id to a target definition id for the
			// rest of the import.
			merger.getParagraphStyles().set(definition.getListId(), batch.getListId());
			return false;
		}
		int listDefinitionId = batch == null ? definition.getListId() : nextDefinitionId();
		newListDef = definition.copyForDocument(document, listDefinitionId);
		registerDefinition(newListDef);
		merger.getParagraphStyles().set(definition.getListId(), listDefinitionId);
		newList.setListDefinitionId(listDefinitionId);
		return true;
	}

	/**
	 * Only paragraph styles are imported. A linked style of any other type leaves the target
	 * level's linked style set to null.
	 */
	private static void copyLinkedStyle(ImportContext merger, ListLevel sourceLevel, ListLevel targetLevel) {
		Style targetStyle = null;
		Style sourceStyle = sourceLevel.getLinkedStyle();
		if (sourceStyle != null) {
			if (sourceStyle.getType() == StyleType.PARAGRAPH)
				targetStyle = merger.getTargetStyles().importStyleWith(merger, sourceStyle);
			targetLevel.setLinkedStyle(targetStyle);
		}
	}

	private static void copyLinkedStyleId(ImportContext merger, ListLevel sourceLevel, ListLevel targetLevel) {
		Style sourceStyle = sourceLevel.getLinkedStyle();
		if (sourceStyle != null) {
			int targetStyleID = merger.getTargetStyles().importStyleId(sourceStyle, merger);
			targetLevel.setLinkedStyle(merger.getTargetStyles().getByIndex(targetStyleID, false));
		}
	}

	/**
	 * A counter of zero triggers a scan for the highest existing id. For example, with definitions
	 * 3 and 9 the first call returns 10 and the next returns 11.
	 */
	final int nextDefinitionNumber() {
		if (lastDefinitionId == 0)
			for (ListDefinition definition : definitions)
				lastDefinitionId = Math.max(lastDefinitionId, definition.getListId());
		return ++lastDefinitionId;
	}

	/**
	 * Works like nextDefinitionNumber, but for list ids.
	 */
	final int nextListNumber() {
		if (lastListId == 0)
			for (List list : lists)
				lastListId = Math.max(lastListId, list.getListId());
		return ++lastListId;
	}

	// 只允许方案一样且lsid一样的通过
	private List findEquivalentList(List list) {
		for (List candidate : lists)
			if (candidate.getListDefinitionId() == list.getListDefinitionId() && candidate.getLevelOverrides().equalsLevels(list.getLevelOverrides()))
				return candidate;
		return null;
	}

	/**
	 * Walks over the definitions and detaches their styles. A definition whose style is already
	 * collected is handled directly; for any other, only the definitions in the style-link cycle
	 * it reaches are handled.
	 */
	final void unlinkListStyles() {
		ArrayList<Style> styles = new ArrayList<Style>();
		ArrayList<ListDefinition> definitionChain = new ArrayList<ListDefinition>();
		for (ListDefinition definition : definitions)
			if (styles.contains(definition.getStyle())) {
				collectStyles(definition, styles);
			} else {
				definitionChain.clear();
				definitionChain = collectDefinitionChain(definitionChain, definition);
				for (ListDefinition paperDefinition : definitionChain)
					collectStyles(paperDefinition, styles);
			}
	}

	/**
	 * Each definition handled here loses attribute 1120 from its style's paragraph attributes,
	 * gets style id 12 and has its levels reset.
	 */
	private static void collectStyles(ListDefinition definition, ArrayList<Style> styles) {
		Style style = definition.getStyle();
		if (styles.contains(style) == false)
			NodeUtils.add(styles, style);
		style.getParagraphProps().remove(1120);
		definition.setStyleId(12);
		definition.resetLevels();
	}

	/**
	 * Follows the links from definition to style, to that style's list, to that list's definition.
	 * It stops at a null style or a list-style definition, and in that case returns an empty
	 * chain. When a definition repeats, the chain is cut to the cycle: for A→B→C→B, A is removed
	 * and [B, C] is returned.
	 */
	private static ArrayList<ListDefinition> collectDefinitionChain(ArrayList<ListDefinition> definitionChain,
			ListDefinition definition) {
		while (definition != null && definition.getStyle() != null && definition.isListStyleDefinition() == false) {
			if (definitionChain.contains(definition)) {
				// 去掉循环起点之前的定义
				Iterator<ListDefinition> iterator = definitionChain.iterator();
				ListDefinition previous;
				while (iterator.hasNext() && (previous = iterator.next()) != definition)
					iterator.remove();
				return definitionChain;
			}
			NodeUtils.add(definitionChain, definition);
			definition = definition.getStyle().getList().getListDefinition();
		}
		definitionChain.clear();
		return definitionChain;
	}

	/**
	 * Only definitions that reference a list style lose their levels; the rest keep them.
	 */
	final void clearListStyleReferences() {
		for (ListDefinition def : definitions)
			if (def.isListStyleReference())
				def.getLevelCollection().clear();
	}

	/**
	 * For a paragraph in a list, it adds a clear tab stop for the list tab, then copies the
	 * level's paragraph attributes. The attributes of a matching level override are copied after
	 * that, so they win. An explicit no-list paragraph instead gets zero indents, and its list tab
	 * stops are turned into clear stops, which are then merged.
	 */
	final void applyParagraphList(ParagraphAttrCollection fromPr, ParagraphAttrCollection toPr) {
		ListLevel listLevel = getParagraphListLevel(fromPr, 0);
		if (listLevel != null) {
			addMatchingTabStop(toPr);
			listLevel.getParagraphAttrs().copyAllWithDefaultsTo(toPr);
			List listNode = getListAt(fromPr.getListId());
			ListLevelOverride lvlOverride = listNode.findFormatOverride(fromPr.getListLevel());
			if (lvlOverride != null)
				lvlOverride.getListLevel().getParagraphAttrs().copyAllWithDefaultsTo(toPr);
		} else if (fromPr.hasNoList()) {
			toPr.setRightIndent(0);
			toPr.setLeftIndent(0);
			if (toPr.containsKey(1140)) {
				for (int i = 0; i < toPr.getTabStops().getCount(); ++i) {
					TabStop tabStop = toPr.getTabStops().get(i);
					if (tabStop.getAlignment() == TabAlignment.LIST)
						tabStop.setAlignment(TabAlignment.CLEAR);
				}
				toPr.getTabStops().mergeRedundantClears();
			}
		}
	}

	/**
	 * Attribute 1120 is read as the list id and attribute 1110 as the level, both at fromIndex. A
	 * missing or zero list id gives null, and a missing level defaults to 0. The list is resolved
	 * through any list-style reference first.
	 */
	final ListLevel getParagraphListLevel(ParagraphAttrCollection fromPr, int fromIndex) {
		Integer listIdValue = (Integer) fromPr.getRawValue(1120, fromIndex);
		if (listIdValue == null)
			return null;
		if (listIdValue.intValue() == 0)
			return null;
		List listNode = getResolvedListAt(listIdValue);
		Integer listLevelValue = (Integer) fromPr.getRawValue(1110, fromIndex);
		int listLevel = listLevelValue != null ? listLevelValue.intValue() : 0;
		return listNode.getListLevelOrOverride(listLevel);
	}

	/**
	 * Removes the list, and every entry above its one-based position moves down by one. For
	 * example, removing the list at position 2 of 4 makes positions 3 and 4 into 2 and 3. An
	 * unknown id throws before anything changes.
	 */
	final void removeListById(int listId) {
		IntMap newListIdMap = new IntMap(listIdMap.getCount() - 1);
		int idx = listIdMap.get(listId);
		if (IntMap.isMissing(idx))
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: listId");
		listIdMap.remove(listId);
		IntMap.CollectionEnumerator enumerator = listIdMap.getEnumerator();
		while (enumerator.moveNext()) {
			int key = enumerator.getKey();
			int val = enumerator.getValue();
			if (val < idx)
				newListIdMap.set(key, val);
			else if (val > idx)
				newListIdMap.set(key, val - 1);
		}
		lists.remove(idx - 1);
		listIdMap = newListIdMap;
	}

	/**
	 * Returns the one-based position for a known id, and returns the id unchanged when it is
	 * unknown.
	 */
	final int mapListId(int listId) {
		int val = listIdMap.get(listId);
		return IntMap.isMissing(val) ? listId : val;
	}

	/**
	 * Sets list ids to 1..n in array order, so afterwards every id equals its own position in
	 * listIdMap.
	 */
	final void renumberLists() {
		for (int i = 0; i < this.lists.size(); ++i)
			this.get(i).setListId(i + 1);
		listIdMap.clear();
		for (int i = 0; i < this.lists.size(); ++i)
			listIdMap.add(i + 1, i + 1);
	}

	public int getCount() {
		return lists.size();
	}

	public List get(int index) {
		return lists.get(index);
	}

	/**
	 * An empty or absent name gives null. A definition with that name returns the first list that
	 * uses it; if no list uses it, the collection is treated as inconsistent and an exception is
	 * thrown.
	 */
	final List getListByName(String listName) {
		if (!StringUtil2.isNotEmpty(listName))
			return null;
		for (ListDefinition definition : definitions)
			if (MessageFormatter.areEqual(definition.getName(), listName)) {
				for (List list : lists)
					if (list.getListDefinitionId() == definition.getListId())
						return list;
				throw new IllegalStateException("ListCollection has invalid state.");
			}
		return null;
	}

	public DocumentBase getDocument() {
		return document;
	}

	final int getDefinitionCount() {
		return definitions.size();
	}

	final int getPictureBulletCount() {
		return pictureBullets.size();
	}

	final Object getTag() {
		return tag;
	}

	final void setTag(Object value) {
		tag = value;
	}

	final IntMap getListIdMap() {
		return listIdMap;
	}

	final ArrayList<ListDefinition> getDefinitions() {
		return definitions;
	}

	/**
	 * The shape must have no parent and must belong to this document. It is locked, and its
	 * zero-based index is returned, which list levels store as their bullet index.
	 */
	final int addPictureBullet(Shape shape) {
		if (shape == null)
			throw new NullPointerException("shape");
		if (shape.getParentNode() != null)
			throw new IllegalArgumentException("The picture bullet shape must have no parent node.");
		if (shape.getDocument() != document)
			throw new IllegalArgumentException("The picture bullet shape must belong to this document.");
		shape.setLockedFlag(true);
		NodeUtils.add(pictureBullets, shape);
		return (pictureBullets.size() - 1);
	}

	final Shape getPictureBullet(int index) {
		return pictureBullets.get(index);
	}

	/**
	 * An index equal to the count appends the shape; any smaller index replaces the shape at that
	 * index.
	 */
	final void setPictureBullet(int index, Shape value) {
		if (pictureBullets.size() == index)
			NodeUtils.add(pictureBullets, value);
		else
			pictureBullets.set(index, value);
	}

	/**
	 * Does nothing unless attribute 1140 is present. Only the first list-aligned stop that has no
	 * clear stop at its position gets one, and the method stops after adding it.
	 */
	private static void addMatchingTabStop(ParagraphAttrCollection props) {
		if (!props.containsKey(1140))
			return;
		TabStopCollection clearStops = new TabStopCollection();
		for (int i = 0; i < props.getTabStops().getCount(); i++) {
			if (props.getTabStops().get(i).getAlignment() == TabAlignment.CLEAR)
				clearStops.add(props.getTabStops().get(i).copy());
		}
		for (int i = 0; i < props.getTabStops().getCount(); i++) {
			if (props.getTabStops().get(i).getAlignment() == TabAlignment.LIST
					&& clearStops.getByPositionTwips(props.getTabStops().get(i).getPositionTwips()) == null) {
				props.getTabStops().add(new TabStop(props.getTabStops().get(i).getPosition(), TabAlignment.CLEAR, TabLeader.NONE));
				return;
			}
		}
	}

	/**
	 * Object.clone gives a shallow copy. The class implements Cloneable, so the exception branch
	 * is not expected to run.
	 */
	protected Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lists in registration order; positions in listIdMap are one-based indexes into this array.
	 */
	private ArrayList<List> lists = new ArrayList<List>();
	private ArrayList<ListDefinition> definitions = new ArrayList<ListDefinition>();
	private ArrayList<Shape> pictureBullets = new ArrayList<Shape>();
	/**
	 * Maps a list id to its one-based position in lists. Every method that adds, removes or
	 * renumbers lists keeps the two in step.
	 */
	private IntMap listIdMap = new IntMap();
	/**
	 * Zero means not yet computed; nextListNumber then scans the lists for the highest id.
	 */
	private int lastListId;
	/**
	 * Zero means not yet computed; nextDefinitionNumber then scans the definitions for the highest
	 * id.
	 */
	private int lastDefinitionId;
	private Object tag;
}
