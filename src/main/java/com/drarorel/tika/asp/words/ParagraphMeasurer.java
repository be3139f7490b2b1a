/*
 * Estimates a paragraph's size by walking its child nodes and skipping text inside field codes.
 * The width of a SizeAccumulator grows to the widest word or qualifying shape, and its height sums
 * run text widths and shape widths. Horizontal indents are added at the end. Word state lives in
 * two fields and measure commits any open word after each child node, so a word never spans two
 * nodes and an instance holds state during a call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import java.util.Iterator;

final class ParagraphMeasurer
{
    final SizeAccumulator measure(final Paragraph par) {
        final SizeAccumulator result = new SizeAccumulator();
        // Counts open field codes: a start adds one, a separator subtracts one, and an end
        // subtracts one only when its field had no separator. Nodes are measured only at zero.
        int fieldCounter = 0;
        final Iterator<Node> it = par.getChildNodes().iterator();
        while (it.hasNext()) {
            final Node nd = it.next();
            switch (nd.getNodeType()) {
                case NodeType.FIELD_START: {
                    ++fieldCounter;
                    break;
                }
                case NodeType.FIELD_SEPARATOR: {
                    --fieldCounter;
                    break;
                }
                case NodeType.FIELD_END: {
                    final FieldEnd fieldEnd = (FieldEnd)nd;
                    if (!fieldEnd.hasSeparator()) {
                        --fieldCounter;
                        break;
                    }
                    break;
                }
                default: {
                    if (fieldCounter == 0) {
                        this.measureNode(nd, result);
                        break;
                    }
                    break;
                }
            }
            // Committing after every node closes a word that ended with the node's text.
            if (this.inWord) {
                this.commitWord(result);
            }
        }
        final ParagraphFormat paragraphFormat = par.getParagraphFormat();
        // The sum is left plus right indent plus the size of a negative first-line indent: left
        // 36, right 18 and first-line -18 give 72.
        double marginWidth = paragraphFormat.getLeftIndent() + paragraphFormat.getRightIndent();
        if (paragraphFormat.getFirstLineIndent() < 0.0) {
            marginWidth -= paragraphFormat.getFirstLineIndent();
        }
        result.expand(marginWidth);
        return result;
    }
    
    private void measureNode(final Node nd, final SizeAccumulator result) {
        switch (nd.getNodeType()) {
            case NodeType.SHAPE: {
                final ShapeBase shape = (ShapeBase)nd;
                // Only inline shapes, or shapes with wrap type 2 and wrap side 0, contribute;
                // width takes the larger value and height adds the shape's width.
                if (shape.isInline() || (shape.getWrapType() == 2 && shape.getWrapSide() == 0)) {
                    result.setWidth(Math.max(result.getWidth(), shape.getWidth()));
                    result.setHeight(result.getHeight() + shape.getWidth());
                    break;
                }
                break;
            }
            case NodeType.GROUP_SHAPE: {
                final ShapeBase group = (ShapeBase)nd;
                if (group.isInline() || (group.getWrapType() == 2 && group.getWrapSide() == 0)) {
                    result.setWidth(Math.max(result.getWidth(), group.getWidth()));
                    result.setHeight(result.getHeight() + group.getWidth());
                    break;
                }
                break;
            }
            case NodeType.RUN: {
                final Run run = (Run)nd;
                final ScaledFont renderer = getFontMetrics(run.getFont(), run.getMainDocument());
                final String text = run.getText();
                this.measureText(renderer, text, result);
                // Height grows by the width of the whole run text, independent of its words.
                result.setHeight(result.getHeight() + renderer.getTextWidthPoints(text));
                break;
            }
        }
    }
    
    private void measureText(final ScaledFont renderer, final String text, final SizeAccumulator result) {
        int wordStart = 0;
        int wordLength = 0;
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            // Break characters and hyphens end a word, so "well-known" measures "well" and "known"
            // separately and keeps the wider one.
            if (StreamUtil.isBreakChar(ch) || ch == '-') {
                if (this.inWord) {
                    this.measureWord(renderer, text, wordStart, wordLength);
                    this.commitWord(result);
                    wordLength = 0;
                }
            }
            else {
                if (!this.inWord) {
                    this.inWord = true;
                    wordStart = i;
                }
                ++wordLength;
            }
        }
        // A trailing word is measured but left open; measure commits it after the node.
        if (this.inWord) {
            this.measureWord(renderer, text, wordStart, wordLength);
        }
    }
    
    private void measureWord(final ScaledFont renderer, final String text, final int start, final int length) {
        final String wordText = text.substring(start, start + length);
        final double wordSize = renderer.getTextWidthPoints(wordText);
        this.wordWidth += wordSize;
    }
    
    private void commitWord(final SizeAccumulator result) {
        // Width keeps the maximum of all committed words, and the word state is cleared for the
        // next word.
        result.setWidth(Math.max(result.getWidth(), this.wordWidth));
        this.wordWidth = 0.0;
        this.inWord = false;
    }
    
    private static ScaledFont getFontMetrics(final Font font, final Document doc) {
        return doc.getCustomProperties().createGlyphs(font.getName(), (float)font.getSize(), font.getBoldItalicFlags());
    }
    
    private double wordWidth;
    private boolean inWord;
}
