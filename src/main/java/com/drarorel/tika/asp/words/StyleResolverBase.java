package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Base of the style builders of the HTML import: picks the paragraph or character style for the
 * element being read, applies the default styles of the style sheet, and keeps a stack of the
 * character styles of the open elements.
 */
abstract class StyleResolverBase {
    protected Document document;
    protected LayoutStack node;
    protected ParagraphStyler paragraphFormatBuilder;
    protected FontPropertyApplier fontBuilder;

    protected StyleResolverBase(Document document, LayoutStack node, ParagraphStyler paragraphFormatBuilder,
            FontPropertyApplier fontBuilder) {
        this.document = document;
        this.node = node;
        this.paragraphFormatBuilder = paragraphFormatBuilder;
        this.fontBuilder = fontBuilder;
    }

    /**
     * Picks a style of the given type (1 paragraph, 2 character, 3 table) for the current element,
     * or null when none applies.
     */
    abstract Style resolveStyleAt(int styleType) throws Exception;

    /**
     * Creates and applies the default styles the style sheet specifies.
     */
    abstract void applyStyleRules() throws Exception;

    /**
     * The style most recently resolved from the element's class attribute.
     */
    abstract Style getCurrentStyle();

    /**
     * Pushes the element's character style. When nothing resolves, the current top is pushed
     * again, so every push has an entry for popStyle to remove; that entry may be null on an empty
     * stack.
     */
    final void pushStyle() throws Exception {
        Style style;
        if ((style = resolveStyleAt(2)) == null)
            style = peekStyle();
        this.styleStack.push(style);
    }

    /**
     * Removes the style of the element being left.
     */
    final void popStyle() {
        this.styleStack.pop();
    }

    /**
     * The last style pushed, or null when nothing has been pushed.
     */
    protected final Style peekStyle() {
        if (this.styleStack.size() > 0)
            return this.styleStack.peek();
        return null;
    }

    private ObjectStack<Style> styleStack = new ObjectStack<Style>();
}
