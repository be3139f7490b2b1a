/*
 * Groups four BorderEdge objects, one per side, each built from the shared CSS declarations with
 * its padding property name and a side index. setBorders and readBorders pass the matching side of
 * a BorderCollection to each edge.
 */
package tika.words;

final class BorderSet {
    BorderSet(CssDeclarations styles) {
        top = new BorderEdge(styles, 3, "padding-top");
        right = new BorderEdge(styles, 2, "padding-right");
        bottom = new BorderEdge(styles, 0, "padding-bottom");
        left = new BorderEdge(styles, 1, "padding-left");
    }

    BorderEdge top;
    BorderEdge right;
    BorderEdge bottom;
    BorderEdge left;

    final void setBorders(BorderCollection value) throws Exception {
        top.copyVisibleBorder(value.getTop());
        right.copyVisibleBorder(value.getRight());
        bottom.copyVisibleBorder(value.getBottom());
        left.copyVisibleBorder(value.getLeft());
    }

    final void readBorders(BorderCollection value) throws Exception {
        top.applySpacing(value.getTop());
        right.applySpacing(value.getRight());
        bottom.applySpacing(value.getBottom());
        left.applySpacing(value.getLeft());
    }

    final boolean isVisible() {
         if (!top.isVisible() && !right.isVisible() && !bottom.isVisible() && !left.isVisible()) return false;
        return true;
    }

    /**
     * True when any edge is visible or any edge reports spacing; false only when all four edges
     * fail both checks.
     */
    final boolean hasAnyVisibility() {
        if (!isVisible() && !top.hasSpacing() && !right.hasSpacing() && !bottom.hasSpacing() && !left.hasSpacing()) {
            return false;
        }
        return true;
    }
}
