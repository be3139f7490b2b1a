/*
 * A leaf text node. The constructor parses the given text from position 0, and its leading-space,
 * trailing-space, marker and trailer hooks all return empty strings, so the whole input is kept as
 * content.
 */
package com.drarorel.tika.asp.words;

final class PlainTextNode extends MarkdownNode
{
    PlainTextNode(String text) {
        this.parse(text, 0);
    }

    @Override
    final boolean matches(final String s, final int n) {
        return this.parse(s, n);
    }

    /**
     * Never absorbs another node, so this node stays a leaf.
     */
    @Override
    final boolean accepts(final MarkdownNode node4) {
        return false;
    }

    @Override
    protected final String parseLeadingSpace(final String s, final int n) {
        return "";
    }

    @Override
    protected final String parseTrailingSpace(final String s, final int n) {
        return "";
    }

    @Override
    protected final String parseMarker(final String s, final int n) {
        return "";
    }

    @Override
    protected final String parseTrailer(final String s, final int n, final int n2) {
        return "";
    }

    @Override
    final byte getType() {
        return 1;
    }

    @Override
    final int getKind() {
        return 1;
    }
}
