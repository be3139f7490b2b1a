/*
 * Lays out one table's cells as plain text into a LineBuilderStack shared with all enclosing
 * tables. Columns are counted at 8 points each, and offset is the current cell's start column.
 * startWidth and maxWidth are line indexes: where the row starts and the lowest line any cell
 * reached. beginCell rewinds to the row's first line, writeText buffers text until a paragraph
 * break, endCell moves past the cell and commitRow starts the next row below the tallest cell.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StreamUtil;

final class TxtTableLevel {
    private TxtSaveOptionsBase saveOptions; private TxtTableLevel parent; private int indent; private StringBuilder textBuffer = new StringBuilder(); private int startWidth;
    private Paragraph paragraph; private int maxWidth; private int pendingHeight; private Cell cell; private int offset; private LineBuilderStack output;
    /**
     * A negative table indent counts as zero; for example, 36 points gives 4 columns after
     * truncation.
     */
    TxtTableLevel(Table table, TxtTableLevel parent, TxtSaveOptionsBase options){this.indent = (int)(Math.max(table.getLeftIndent(), 0.0)/8.0);this.parent = parent;this.saveOptions = options;
        // A nested table starts at the parent's current output line.
        if(parent != null){startWidth = getOutput().getIndex();maxWidth = getOutput().getIndex();}pendingHeight = 0;} 
    final void resetOffset(){this.cell = null; this.offset = indent;}
    /**
     * The parent's next endCell folds this height into its own maxWidth, so the outer row grows to
     * fit the nested table.
     */
    final void commitRow(){this.startWidth = this.maxWidth; if (this.parent != null){ this.parent.pendingHeight = this.maxWidth;}}
    /**
     * A hidden cell returns false and leaves the output position unchanged; endCell then does
     * nothing for it either.
     */
    final boolean beginCell(Cell cell){this.cell = cell; if (isSkipped()){return false;} getOutput().setIndex(startWidth); return true;} 
    final void endCell(){if (isSkipped()){return;} this.offset += getCellWidthChars(); this.maxWidth = Math.max(this.maxWidth, getOutput().getIndex());
        if (this.pendingHeight > 0){flushPending();}}
    private void flushPending(){this.maxWidth = Math.max(this.maxWidth, this.pendingHeight); this.pendingHeight = 0;}
    final void setParagraph(Paragraph para){this.paragraph = para; this.textBuffer.setLength(0);}
    private void flushText(){if (textBuffer.length() <= getLineWidth()){writeLine(textBuffer.toString());}else{writeWrapped(textBuffer.toString());}
        getOutput().advance(); textBuffer.setLength(0);}
    /**
     * Buffered text is flushed when the incoming text contains the paragraph break; any other text
     * is only appended.
     */
    final void writeText(String text){if (MessageFormatter.contains(text, saveOptions.getParagraphBreak())){flushText();}else{NodeUtils.append(this.textBuffer, text);}
    }
    // 1 centers the text, 2 aligns it right; anything else leaves it as is.
    private String alignText(String text, int alignment){
        switch(alignment){
            // Centering with line width 10 and text "abcd": padding is 6 and left is 3, so the
            // text is padded to width 7.
            default: return text; case 1:
                int totalPad = getLineWidth() - text.length(); int left = totalPad / 2; return MessageFormatter.padTo(text, left + text.length()); case 2:
                return MessageFormatter.padTo(text, getLineWidth());
        }
    }
    private boolean isSkipped(){return this.cell.getCellAttributes().isHidden();}
    private void writeLine(String line){
        // If the current line ends before this cell's start column, spaces fill the gap; for
        // example, line length 5 and used width 12 add 7 spaces.
        if (line.length() == 0){return;} if (getRemaining() < 0){
            int deficit = -getRemaining(); StringBuilder builder = output.ensureCurrentBuilder(); NodeUtils.appendRepeated(builder, ' ', deficit);
        }
        String aligned = alignText(line, this.paragraph.getParagraphFormat().getAlignment());
        NodeUtils.append(getOutput().ensureCurrentBuilder(), aligned);
    }
    private void writeWrapped(String text){
        int cursor = 0; while (cursor < text.length()){
            int breakWidth = findBreak(text, cursor);
            writeLine(text.substring(cursor, cursor + breakWidth));
            // A new output line is started only between pieces; flushText advances the output
            // after the last piece.
            cursor += breakWidth; if (cursor < text.length()){getOutput().advance();}
        }
    }
    // Length of the next line piece, cut at the last word start that fits.
    private int findBreak(String text, int start){
        int limit = Math.min(text.length() - start, getLineWidth()); boolean wordStarted = !StringUtil2.isWhitespace(text.charAt(start)); int wordEnd = 0;
        for (int i = 0; i < limit; i++){
            char ch = text.charAt(start + i);
            if (StringUtil2.isWhitespace(ch)){
                if (wordStarted){wordEnd = start + i; wordStarted = false;}
            }else{wordStarted = true;}
        }
        // With no break after a word inside the limit, the piece is cut at the limit. For "hello
        // world foo" with width 8, the pieces start "hello" (5) and then " world" (6), because a
        // leading space does not count as a break.
        return wordEnd == 0 ? limit : wordEnd - start;
    }
    private int getCellWidthChars(){
        // Twips become points and then 8-point columns, with at least 1 column: 2880 twips gives
        // 144 points and 18 columns.
        if (cell == null){return 0;} double points = getCellWidthTwips() / 20.0; return Math.max((int)(points / 8.0), 1);
    }
    // Adds the widths of the following cells merged into this one.
    private int getCellWidthTwips(){
        CellProperties attrs = this.cell.getCellAttributes();
        if (attrs.getHorizontalMerge() == CellMerge.NONE){return attrs.getWidth();} int total = attrs.getWidth();
        Cell cell = (Cell) this.cell.getNextCompositeNode();
        while (cell != null && cell.getCellAttributes().getHorizontalMerge() == CellMerge.PREVIOUS){
            CellProperties parentAttrs = cell.getCellAttributes(); total += parentAttrs.getWidth(); cell = (Cell) cell.getNextCompositeNode();
        }
        return total;
    }
    /**
     * Nested levels resolve to the root level's output, so all tables write into one stack.
     */
    final LineBuilderStack getOutput(){if (output == null){output = parent != null ? parent.getOutput() : new LineBuilderStack();}return this.output;}
    private int getRemaining(){return getOutput().ensureCurrentBuilder().length() - getUsedWidth();}
    private int getFreeSpace(){return Math.max(getRemaining(), 0);}
    /**
     * The line width shrinks by how far the current line already runs past this cell's start
     * column; an 18-column cell with 3 such characters gives 15.
     */
    private int getLineWidth(){return getCellWidthChars() - getFreeSpace();}
    private int getUsedWidth(){return getParentUsed() + offset;}
    private int getParentUsed(){return parent != null ? parent.getUsedWidth() : 0;}
}
