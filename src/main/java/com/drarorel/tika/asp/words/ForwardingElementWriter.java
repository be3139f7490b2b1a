/*
 * Adapts MarkupWriter calls onto a TreeBuilder, so markup written through this interface builds a
 * tree instead of text. Each method forwards straight to the builder given at construction. The
 * writer keeps no state of its own beyond that reference, and isWritable always reports true.
 */
package com.drarorel.tika.asp.words;

final class ForwardingElementWriter
        implements MarkupWriter {
    ForwardingElementWriter(TreeBuilder treeBuilder) {
        targetBuilder = treeBuilder;
    }

    @Override
    public final void startInlineElement(String text) {
        targetBuilder.openElement(text, 0);
    }

    /**
     * Closes only the current element, exactly as endElement does.
     */
    @Override
    public final void endDocument() {
        targetBuilder.closeElement();
    }

    @Override
    public final void writeStartElement(String name) {
        TreeBuilder builder = targetBuilder;
        String elementName = name;
        builder.openElement(elementName, 0);
    }

    @Override
    public final void endElement() {
        targetBuilder.closeElement();
    }

    @Override
    public final void closeElementNamed(String name) {
        targetBuilder.endElement(name);
    }

    /**
     * Opens the element with flag 1 rather than the 0 used by the other start methods, then closes
     * it by name at once, so nothing can be nested inside it.
     */
    @Override
    public final void writeEmptyElement(String name) {
        targetBuilder.openElement(name, 1);
        targetBuilder.endElement(name);
    }

    @Override
    public final void writeComment(String text) {
        targetBuilder.addComment(text);
    }

    @Override
    public final void writeText(String content) {
        targetBuilder.addText(content);
    }

    @Override
    public final void writeRawString(String content) {
        targetBuilder.addRawText(content, false);
    }

    @Override
    public final void writeAttribute(String name, String value) {
        targetBuilder.addAttribute(name, value);
    }

    @Override
    public final void addStyle(PropertySet styles) {
        targetBuilder.addStyle(styles);
    }

    @Override
    public final boolean isWritable() {
        return true;
    }

    /**
     * The only target of every call; it is set once in the constructor.
     */
    private TreeBuilder targetBuilder;
}
