/*
 * Holds a level-3 layout item with a name, label, settable level, text and child items, and is
 * dispatched to a visitor's visitStyle. copy clones the fields shallowly, then gives the copy its
 * own child list filled with each child's copy, so copies never share child objects.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class ElementNode3 extends LayoutItemBase implements Cloneable {

    @Override
    final void accept(DocumentVisitor2 visitor) {
        visitor.visitStyle(this);
    }

    @Override
    final int getLevel() {
        return 3;
    }

    final String getName() {
        return name;
    }

    final void setName(String value) {
        this.name = value;
    }

    private String name;

    final String getLabel() {
        return label;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    private String label;

    final int getLevel2() {
        return level;
    }

    final void setLevel(int level) {
        this.level = level;
    }

    private int level = 0;

    final String getText() {
        return text;
    }

    final void setText(String text) {
        this.text = text;
    }

    private String text;

    final ArrayList<LayoutItemBase> getChildren() {
        return children;
    }

    final void setChildren(ArrayList<LayoutItemBase> children) {
        this.children = children;
    }

    private ArrayList<LayoutItemBase> children;

    /**
     * The children list must be set before copying, since its size is read directly.
     */
    @Override
    final LayoutItemBase copy() {
        ElementNode3 that = (ElementNode3)memberwiseClone();
        that.children = new ArrayList<LayoutItemBase>(children.size());
        for (LayoutItemBase item : children) {
            CollectionUtil.add(that.children, item.copy());
        }

        return that;
    }

    /**
     * The class implements Cloneable, so clone does not throw here; the catch only covers the
     * checked exception.
     */
    @Override
    protected final Object memberwiseClone() {
        try {
            return clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
