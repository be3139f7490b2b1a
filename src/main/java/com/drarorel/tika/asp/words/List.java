package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectPair;
import com.drarorel.tika.asp.words.internal.ObjectSet;

/**
 * "Represents an instance of a list."
 * 
 * A list refers to a list definition and may carry level overrides.
 */
public class List implements Cloneable, Comparable<List> {
	/**
	 * Creates a new instance.
	 */
	List(DocumentBase doc, int listId) {
		this.document = doc;
		this.listId = listId;
	}

	/**
	 * Creates a new instance.
	 */
	List(ListDefinition listDefinition, int listId) {
		this.listDefinition = listDefinition;
		this.document = listDefinition.getDocument();
		this.listDefinitionId = listDefinition.getListId();
		this.listId = listId;
	}

	final List cloneFor(DocumentBase document, int listId) {
		List clone = ((List) memberwiseClone());
		clone.document = document;
		clone.listId = listId;
		clone.listDefinition = null;
		clone.levelOverrides = new ListLevelOverrideCollection();
		for (ListLevelOverride o : levelOverrides) {
			clone.levelOverrides.addLevel(o.deepCopy(document));
		}

		return clone;
	}

	/**
	 * "Compares this object to another object."
	 */
	public boolean equals(List obj) {
		return deepEquals(obj, new ObjectSet<ObjectPair>());
	}

	@Override
	public boolean equals(Object obj) {
		if (NodeUtils.referenceEquals(null, obj)) {
			return false;
		}

		if (NodeUtils.referenceEquals(this, obj)) {
			return true;
		}

		if (List.class != obj.getClass()) {
			return false;
		}

		return equals((List) obj);
	}

	@Override
	public int hashCode() {
		int result = getListDefinition().hashCode();
		result = (result * 397) ^ levelOverrides.hashCode();
		return result;
	}

	/**
	 * "Compares two list instances for deep equality."
	 */
	final boolean deepEquals(List exptList, ObjectSet<ObjectPair> visited) {
		if (exptList == null) {
			return false;
		} else {
			if (!this.getListDefinition().isSameAs(
					exptList.getListDefinition(), visited)) {
				return false;
			}

			if (!this.levelOverrides.equalsLevelsWith(exptList.levelOverrides,
					visited)) {
				return false;
			}

			return true;
		}
	}

	private int listId;

	final void setListId(int value) {
		listId = value;
	}

	final ListLevelOverrideCollection getLevelOverrides() {
		return levelOverrides;
	}

	/**
	 * Gets the identifier of this List.
	 */
	public int getListId() {
		return listId;
	}

	private DocumentBase document;

	/**
	 * The document to which this List belongs.
	 */
	public DocumentBase getDocument() {
		return document;
	}

	/**
	 * Gets a value indicating whether this list is multi-level.
	 */
	public boolean isMultiLevel() {
		return getListDefinition().getLevelCount() != 0;
	}

	/**
	 * Provides access to a collection of list levels.
	 */
	public ListLevelCollection getListLevels() {
		return getListDefinition().resolveDefinition().getLevelCollection();
	}

	private int listDefinitionId;
	private ListDefinition listDefinition;

	/**
	 * Returns the list definition, looking it up by id on first use.
	 */
	final ListDefinition getListDefinition() {
		if (listDefinition == null) {
			listDefinition = document.getLists().findDefinitionById(listDefinitionId);
		}

		return listDefinition;
	}

	/**
	 * Specifies whether the list restarts at each section.
	 */
	public boolean isRestartAtEachSection() {
		return getListDefinition().isRestartAtEachSection();
	}

	public void isRestartAtEachSection(boolean value) {
		getListDefinition().isRestartAtEachSection(value);
	}

	/**
	 * Returns a value indicating whether this list is a list style
	 * definition.
	 */
	public boolean isListStyleDefinition() {
		return getListDefinition().isListStyleDefinition();
	}

	/**
	 * Returns a value indicating whether this list is a reference to a list
	 * style.
	 */
	public boolean isListStyleReference() {
		return getListDefinition().isListStyleReference();
	}

	/**
	 * Gets the style associated with this list, or null when the style id
	 * is 12.
	 */
	public Style getStyle() {
		return getListDefinition().getStyleId() != 12 ? getListDefinition()
				.getStyle() : null;
	}

	private ListLevelOverride[] unused;

	private ListLevelOverrideCollection levelOverrides = new ListLevelOverrideCollection();

	/**
	 * Points this list at the given definition and takes over its id.
	 */
	final void setListDefinition(ListDefinition value) {
		listDefinition = value;
		listDefinitionId = value.getListId();
	}

	final int getListDefinitionId() {
		return listDefinitionId;
	}

	final void setListDefinitionId(int listDefinitionId) {
		this.listDefinitionId = listDefinitionId;
	}

	private ListLevelOverride findStartOverride(int levelIndex) {
		for (ListLevelOverride lo : levelOverrides) {
			if (lo.getListLevel().getLevelIndex() == levelIndex
					&& lo.hasStartOverride) {
				return lo;
			}
		}
		return null;
	}

	final ListLevelOverride findFormatOverride(int levelIndex) {
		// Single-level lists only have overrides on level 0.
		if (!this.isMultiLevel()) {
			levelIndex = 0;
		}

		for (ListLevelOverride lo : levelOverrides) {
			if (lo.getListLevel().getLevelIndex() == levelIndex
					&& lo.linkedToList) {
				return lo;
			}
		}
		return null;
	}

	final boolean hasStartOverride(int levelIndex) {
		return findStartOverride(levelIndex) != null;
	}

	final int getStartAt(int levelIndex) {
		ListLevelOverride levelOverride = findStartOverride(levelIndex);
		if (levelOverride != null) {
			return levelOverride.getEffectiveStartAt();
		}

		ListLevelCollection levels = getListDefinition().getLevelCollection();
		if (levels.getCount() == 0) {
			levels = getListDefinition().resolveDefinition()
					.getLevelCollection();
		}

		return levels.getLevelClamped(levelIndex).getStartAt();
	}

	final ListLevel getListLevelOrOverride(int levelIndex) {
		ListLevelOverride levelOverride = findFormatOverride(levelIndex);
		if (levelOverride != null) {
			return levelOverride.getListLevel();
		}

		return getListLevels().getLevelClamped(levelIndex);
	}

	@Override
	public int compareTo(List obj) {
		return NodeUtils.compare(this.getListId(), obj.getListId());
	}

	protected Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
