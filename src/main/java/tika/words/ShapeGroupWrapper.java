/*
 * Task that moves every child of an ancestor element into a new inline-block div and makes that
 * div the ancestor's content. The ancestor is found by walking up from the given element's parent.
 * run then builds the wrapper style, taking a height from the ancestor's parent when one is set,
 * moves the children over and appends the wrapper. Two wrapper tasks match when they resolve to
 * the same ancestor.
 */
package tika.words;

class ShapeGroupWrapper extends Task {
    private ElementNode5 parentNode;

    /// Creates a wrapping operation for the specified element.
    ShapeGroupWrapper(ElementNode5 parentNode) {
        // The discarded getName call dereferences parentNode, so a null argument fails here with
        // NullPointerException rather than later in run.
        parentNode.getName();

        this.parentNode = parentNode;
    }

    /// <inheritdoc/>
    @Override
    final void run() {
        ElementNode5 topElement = this.findTopElement();

        ElementNode5 wrapper = new ElementNode5("div");

        PropertySet3 style = new PropertySet3();
        style.addLiteral("display", "inline-block");
        style.addLiteral("overflow", "visible");

        // Default height and width of 100.0. When the ancestor's parent has a height property, a
        // scaled height taken from its first value is added after these.
        style.addLength("height", 100.0);
        style.addLength("width", 100.0);

        ElementNode5 parent;
        if ((parent = topElement.getParent()) != null && !"".equals(parent.getName())) {
            parent.getName();
        }

        Segment2D heightProperty = null;

        if ((heightProperty = parent.getStyle().getProperty("height")) != null) {
            heightProperty.getValue().getCount();

            heightProperty.getValue().getFirst().getValueType();
            // The first value of the parent's height is cast to LengthValue2, so its amount and
            // unit feed addScaled.
            LengthValue2 length = (LengthValue2) heightProperty.getValue().getFirst();
            style.addScaled("height", length.getAmount(), length.getUnit());
        }

        wrapper.getAttributeList().add(new StyleAttribute(style.toSheet()));

        // Move all children of the top element into the new wrapper.
        while (topElement.getChildNodes().getCount() != 0) {
            // Taking index 0 on each pass keeps the children in their original order.
            Node3 child = topElement.getChildNodes().get(0);
            topElement.getChildNodes().remove(child);
            wrapper.getChildNodes().add(child);
        }

        // Appended after the loop has emptied the element, so the wrapper becomes its only child.
        topElement.getChildNodes().add(wrapper);
    }

    /// <inheritdoc/>
    @Override
    final boolean matches(Task task) {
        ShapeGroupWrapper other;

        if ((other = tika.words.internal.CollectionUtil.tryCast(task, ShapeGroupWrapper.class)) != null) {
            // Compares the two resolved ancestors by reference. If neither task finds one, both
            // are null and the tasks still match.
            if ((findTopElement() == other.findTopElement())) {
                return true;
            }
        }
        return false;
    }

    /// Walks up from the parent node to the first ancestor with a matching name.
    private ElementNode5 findTopElement() {
        ElementNode5 result = null;
        ElementNode5 current = this.parentNode.getParent();

        // Starts from parentNode's parent, not parentNode itself, and stops at the first ancestor
        // whose name passes the test. Returns null once the top of the tree is passed.
        while (current != null && result == null) {
            if ("".equals(current.getName())
                || "".equals(current.getName())) {
                result = current;
            } else {
                current = current.getParent();
            }
        }
        return result;
    }

}
