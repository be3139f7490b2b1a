/*
 * Keeps a stack of vertical-align holders that follows the nesting of layout boxes:
 * pushVerticalAlign on entering a box, pop on leaving it, and getCurrent reads the holder of the
 * innermost box.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;

final class VerticalAlignStack {

    private ObjectStack<VerticalAlignHolder> stack;

    VerticalAlignStack() {
        this.stack = new ObjectStack<VerticalAlignHolder>();
    }

    final VerticalAlignHolder getCurrent() {
        return this.stack.peek();
    }

    final void pushVerticalAlign(LayoutBox box) {
        CssPropertyValue value = null;
        // Block boxes push a holder built from null without reading their style.
        if (!box.block) {
            PropertyValue valueVal = NodeUtils.castTo(
                    box.getStyle().get("vertical-align"),
                    PropertyValue.class);
            // Only a PropertyValue counts; any other kind of vertical-align entry is treated as
            // absent.
            if (valueVal != null) {
                value = valueVal.getValue();
            }
            // An inline box without its own value takes the source of the enclosing holder; on an
            // empty stack the value stays null.
            if ((value == null) && this.stack.size() > 0) {
                value = this.stack.peek().getSource();
            }
        }
        this.stack.push(new VerticalAlignHolder(value));
    }

    final void pop() {
        this.stack.pop();
    }

}
