/*
 * Supplies text operations to SequenceVisitor: lengths and rounded font widths of text, merging of
 * adjacent text or space entities, and splitting them at an index.
 */
package com.drarorel.tika.asp.words;

final class TextSegmentOps extends SequenceVisitor {

    @Override
    final void prepareItem(SpanEntity container) {
    }

    @Override
    final int measureNode(TextEntity node) throws Exception {
        return node.getText().length();
    }

    @Override
    final int measureItem(SpanEntity container) throws Exception {
        return container.getContext().getResolvedFont().getTextWidthRounded(container.getText());
    }

    @Override
    final int measureNodeRange(TextEntity node, int length, int offset) throws Exception {
        // Takes the characters from index length through offset inclusive; e.g. length 2 and
        // offset 4 give substring(2, 5), which is three characters.
        String text = node.getText().substring(length, length + (offset - length + 1));
        int geometry;
        geometry = node.getContext().getResolvedFont().getTextWidthRounded(text);
        return geometry;
    }

    @Override
    final int measureItemAt(SpanEntity container, int length) throws Exception {
        // Width of the single character at index length.
        char character = container.getText().charAt(length);
        return container.getContext().getResolvedFont().getCharWidthRounded(character);
    }

    @Override
    final char charAtItem(SpanEntity container, int index) throws Exception {
        return container.getText().charAt(index);
    }

    @Override
    final void mergeNodePair(TextEntity newNode, TextEntity oldNode) throws Exception {
        // Appends oldNode's text to newNode and leaves oldNode unchanged.
        newNode.setText(newNode.getText() + oldNode.getText());
    }

    @Override
    final void mergeFramePair(SpacesEntity newFrame, SpacesEntity oldFrame) throws Exception {
        newFrame.setLength(newFrame.getLength() + oldFrame.getLength());
    }

    /**
     * Splits at index, so leftNode keeps the suffix and rightNode receives the prefix; e.g.
     * "abcdef" at 2 leaves "cdef" and "ab".
     */
    @Override
    final void mergeNodes(TextEntity leftNode, TextEntity rightNode, int index) throws Exception {
        String text = leftNode.getText();

        String leftText = text.substring(0, index + 0);
        leftNode.setText(text.substring(index, index + (text.length() - index)));
        rightNode.setText(leftText);
    }

    /**
     * Applies the same split to lengths: a length of 5 split at index 2 leaves 3 in leftFrame and
     * 2 in rightFrame.
     */
    @Override
    final void mergeFrames(SpacesEntity leftFrame, SpacesEntity rightFrame, int index) throws Exception {
        leftFrame.setLength(leftFrame.getLength() - index);
        rightFrame.setLength(index);
    }
}
