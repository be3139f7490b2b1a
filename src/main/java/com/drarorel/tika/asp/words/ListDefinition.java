/*
 * Holds one list definition: its id, type, template code, name, restart flag, linked style index
 * and level collection. The linked style is looked up in the owning document on each call. Through
 * that style's list the code decides whether this definition defines or refers to a list style,
 * and resolveDefinition finds which definition really holds the levels. copyForDocument moves a
 * definition to another document, while isSameAs, equals and hashCode compare definitions by
 * content rather than by id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectPair;
import com.drarorel.tika.asp.words.internal.ObjectSet;

/**
 * The definition of a list: its levels, its type (0 single level, 1 multilevel, 2 hybrid), its
 * template code, and the list style it defines or refers to. Lists (List) point at a definition by
 * its id.
 *
 * A definition linked to a style (style index other than 12) either defines that list style,
 * when the style's list leads back to this definition, or refers to it, and then takes its levels
 * from the definition of the style's list.
 */
class ListDefinition implements Cloneable, Comparable<ListDefinition>
{
    /** Style index that links no style. */
    private static final int NO_STYLE = 12;

    ListDefinition(DocumentBase document)
    {
        // Id 0, type 1 and template code 0, so a new definition starts with the levels
        // ListLevelCollection builds for type 1.
        this(document, 0, 1, 0);
    }

    ListDefinition(DocumentBase document, int listId, int listType, int templateCode)
    {
        this.document = document;
        this.listId = listId;
        this.listType = listType;
        this.templateCode = templateCode;
        this.levels = new ListLevelCollection(document, listType);
    }

    final DocumentBase getDocument()
    {
        return document;
    }

    final int getListId()
    {
        return listId;
    }

    final void setListId(int value)
    {
        listId = value;
    }

    final int getTemplateCode()
    {
        return templateCode;
    }

    final void setTemplateCode(int value)
    {
        templateCode = value;
    }

    /**
     * The list type: 0 single level, 1 multilevel, 2 hybrid.
     */
    final int getLevelCount()
    {
        return listType;
    }

    /**
     * Changes the list type and adds or removes levels to match it.
     */
    final void setLevelCount(int value)
    {
        listType = value;
        // Unlike resetLevels, this resizes the existing collection rather than replacing it.
        levels.resizeTo(value, document);
    }

    final ListLevelCollection getLevelCollection()
    {
        return levels;
    }

    /**
     * Replaces the levels by fresh default levels of the list type.
     */
    final void resetLevels()
    {
        // The old collection is dropped, so any changes made to its levels are lost.
        levels = new ListLevelCollection(document, listType);
    }

    final String getName()
    {
        return name;
    }

    final void setName(String value)
    {
        name = value;
    }

    final int getStyleId()
    {
        return styleId;
    }

    final void setStyleId(int value)
    {
        styleId = value;
    }

    /**
     * The linked list style, or null when none is linked or the document lacks it.
     */
    final Style getStyle()
    {
        // Looked up on every call, so the result follows the document's current styles; without a
        // document there is none.
        if (styleId == NO_STYLE || document == null)
        {
            return null;
        }

        return document.getStyles().getByIndex(styleId, false);
    }

    final boolean isRestartAtEachSection()
    {
        return restartAtEachSection;
    }

    final void isRestartAtEachSection(boolean value)
    {
        restartAtEachSection = value;
    }

    /**
     * True when this definition defines its linked list style: the style's list leads back here.
     */
    final boolean isListStyleDefinition()
    {
        ListDefinition styleDefinition = getStyleDefinition();
        // Reference equality: the style's list must point at this very object, not at an equal
        // definition.
        return styleDefinition == this;
    }

    /**
     * True when this definition refers to a list style defined by another definition.
     */
    final boolean isListStyleReference()
    {
        ListDefinition styleDefinition = getStyleDefinition();
        return styleDefinition != null && styleDefinition != this;
    }

    /**
     * The definition that holds the levels: for a list style reference the definition of the
     * referenced style's list (followed further while that one is a reference too), else this one.
     * A chain of references that runs in a circle ends at the definition where it would repeat.
     */
    final ListDefinition resolveDefinition()
    {
        ListDefinition current = this;
        ObjectSet<ListDefinition> visited = new ObjectSet<ListDefinition>();
        // Stops once current is no longer a reference or is already in visited. Example: A's style
        // leads to B and B's leads back to A. A is added and B is unseen, so current becomes B.
        // Then B is added, its next A has been seen, and B is returned.
        while (current.isListStyleReference() && visited.add(current))
        {
            ListDefinition next = current.getStyleDefinition();
            if (visited.contains(next))
            {
                break;
            }
            current = next;
        }

        return current;
    }

    /**
     * Copies the definition and its levels for another document, under the given list id.
     */
    final ListDefinition copyForDocument(DocumentBase document, int listId)
    {
        // The clone shares every field with the original, including the level collection, so the
        // levels are replaced by a copy below.
        ListDefinition copy = (ListDefinition)memberwiseClone();
        copy.document = document;
        copy.listId = listId;
        copy.levels = levels.copyFor(document);
        return copy;
    }

    /**
     * Compares the type, the restart flag, the linked styles and the levels. Ids, names and
     * template codes are not compared.
     */
    final boolean isSameAs(ListDefinition other, ObjectSet<ObjectPair> visited)
    {
        if (other == null)
        {
            return false;
        }

        if (other == this)
        {
            return true;
        }

        if (listType != other.listType || restartAtEachSection != other.restartAtEachSection)
        {
            return false;
        }

        // The style test is skipped only when neither side links a style.
        if ((getStyle() != null || other.getStyle() != null)
                && !Style.isEquivalentBase(getStyle(), other.getStyle(), visited))
        {
            return false;
        }

        if (levels.getCount() != other.levels.getCount())
        {
            return false;
        }

        // Levels are compared pairwise by position, with visited passed on as in the style test.
        for (int i = 0; i < levels.getCount(); i++)
        {
            if (!levels.get(i).isEquivalent(other.levels.get(i), visited))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Exact class test, so an instance of a subclass never equals a ListDefinition.
        if (obj == null || obj.getClass() != ListDefinition.class)
        {
            return false;
        }

        // Each call starts with a fresh visited set.
        return isSameAs((ListDefinition)obj, new ObjectSet<ObjectPair>());
    }

    @Override
    public int hashCode()
    {
        // Hashes only the type, the restart flag and the levels, a subset of what isSameAs
        // compares, combining each part as (result * 397) ^ part.
        int result = listType;
        result = (result * 397) ^ (restartAtEachSection ? 1 : 0);
        for (ListLevel level : levels)
        {
            result = (result * 397) ^ level.hashCode();
        }

        return result;
    }

    /**
     * Orders definitions by list id.
     */
    @Override
    public int compareTo(ListDefinition other)
    {
        // Compares ids only, so definitions with equal ids order as equal even when equals is
        // false.
        return Integer.compare(listId, other.listId);
    }

    /**
     * The definition of the linked style's list, or null without a linked list style.
     */
    private ListDefinition getStyleDefinition()
    {
        Style style = getStyle();
        if (style == null)
        {
            return null;
        }

        List styleList = style.getList();
        // Null when the style has no list.
        return (styleList != null) ? styleList.getListDefinition() : null;
    }

    protected Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private DocumentBase document;
    private int listId;
    private int listType;
    private int templateCode;
    private String name;
    /**
     * Starts at NO_STYLE, so a new definition links no style and getStyle returns null.
     */
    private int styleId = NO_STYLE;
    private boolean restartAtEachSection;
    private ListLevelCollection levels;
}
