/*
 * Mutable node with a name, a value, an index, a level, flags, a text-format object and a list of
 * child layout items. deepCopy gives a copy whose child list and children are new objects, while
 * the remaining references stay shared with the original.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

/**
 * A named element with a value and child items.
 */
final class ElementNode extends AbstractExtensible implements Cloneable
{
    final String getName() { return name; }
    final void setName(String value) { name = value; }
    private String name;

    /**
     * Created eagerly and has no setter, so the instance lives as long as the node; deepCopy
     * shares this same instance with the copy.
     */
    final SolverArrays getTextFormat() { return textFormat; }
    private SolverArrays textFormat = new SolverArrays();

    final int getIndex() { return index; }
    final void setIndex(int value) { index = value; }
    private int index;

    final int getLevel() { return level; }
    final void setLevel(int value) { level = value; }
    private int level;

    final int getFlags() { return flags; }
    final void setFlags(int value) { flags = value; }
    private int flags = 0;

    final String getValue() { return value; }
    final void setValue(String value) { this.value = value; }
    private String value;

    /** Child items of this element. */
    final ArrayList<LayoutItemBase> getChildren() { return children; }
    final void setChildren(ArrayList<LayoutItemBase> value) { children = value; }
    private ArrayList<LayoutItemBase> children;

    /** Creates a copy of this element holding copies of its children. */
    final ElementNode deepCopy()
    {
        // Object.clone copies every field, including the children reference, so the list must be
        // replaced next or both nodes would share one list.
        ElementNode result = (ElementNode)memberwiseClone();

        // children must be set before deepCopy is called, since size() is read from it. Each child
        // is copied through its own copy method, so how deep that goes depends on LayoutItemBase.
        result.children = new ArrayList<LayoutItemBase>(children.size());
        for (LayoutItemBase child : children)
            CollectionUtil.add(result.children, child.copy());

        return result;
    }
    
    private Object memberwiseClone()
    {
        try { return clone(); }
        catch (CloneNotSupportedException cnse) { throw new IllegalStateException(cnse); }
    }
}
