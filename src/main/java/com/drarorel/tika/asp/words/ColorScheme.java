/*
 * Holds a named colour scheme of the diagram layout, with its colour nodes and an optional
 * extension list; visitors reach it through visitField, and copy builds a clone whose colour list
 * and extension list are fresh copies while the name string is shared.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class ColorScheme extends DiagramLayoutItem implements Cloneable {

    @Override
    final void accept(LayoutDefVisitor visitor) {
        visitor.visitField(this);
    }

    @Override
    final int getKind() {
        return 1;
    }

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final ArrayList<CloneableNode> getColors() {
        return colors;
    }

    final void setColors(ArrayList<CloneableNode> colors) {
        this.colors = colors;
    }

    final NamedStyle getExtLst() {
        return extLst;
    }

    final void setExtLst(NamedStyle extLst) {
        this.extLst = extLst;
    }

    /**
     * colors must be non-null here, since its size sizes the new list; each colour's deepCopy goes
     * into the clone's own list, so edits to the copy leave this scheme's colours alone.
     */
    @Override
    final DiagramLayoutItem copy() {
        ColorScheme copy = (ColorScheme) memberwiseClone();

        ArrayList<CloneableNode> nodes = new ArrayList<CloneableNode>(
                colors.size());

        copy.colors = nodes;

        for (CloneableNode color : colors) {
            NodeUtils.addItem(copy.colors, color.deepCopy());
        }

        if (extLst != null) {
            copy.extLst = extLst.copy();
        }

        return copy;
    }

    @Override
    protected final Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private String name;
    private ArrayList<CloneableNode> colors;
    private NamedStyle extLst;
}
