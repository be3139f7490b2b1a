/*
 * A named color scheme holding a list of color elements and an optional LineStyleList, visited
 * through visitRun at level 1. copy builds a separate scheme whose color elements and effects are
 * deep-copied rather than shared.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ColorScheme extends LayoutItemBase implements Cloneable {

    @Override
    final void accept(DocumentVisitor2 visitor) {
        visitor.visitRun(this);
    }

    @Override
    final int getLevel() {
        return 1;
    }

    final String getName() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    private String name;

    final ArrayList<ElementNode> getColors() {
        return colors;
    }

    final void setColors(ArrayList<ElementNode> value) {
        colors = value;
    }

    private ArrayList<ElementNode> colors;

    final LineStyleList getEffects() {
        return effects;
    }

    final void setEffects(LineStyleList value) {
        effects = value;
    }

    private LineStyleList effects;

    @Override
    final LayoutItemBase copy() {
        var copy = (ColorScheme)memberwiseClone();
        // colors must be set before copy, since its size is read here; each element is deep-copied
        // into a new list so edits to the copy leave the source untouched.
        copy.colors = new ArrayList<ElementNode>(colors.size());
        for (var e : colors)
            CollectionUtil.add(copy.colors, e.deepCopy());
        if (effects != null)
            copy.effects = effects.deepCopy();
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

}
