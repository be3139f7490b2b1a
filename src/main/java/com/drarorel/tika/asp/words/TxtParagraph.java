/*
 * Collects one text paragraph: its text, with appended lines joined by single spaces, its leading
 * indent, its detected list level if any, and whether a form feed ended it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TxtParagraph {
    private StringBuilder text = new StringBuilder(); private int lineCount = 0; private int indent;
    private NumberingLevel listInfo; private boolean pageBreak;
    final int getIndent(){return this.indent;}
    final void setIndent(int value){this.indent = value;}
    final NumberingLevel getListInfo(){return this.listInfo;}
    final void setListInfo(NumberingLevel info){this.listInfo = info;}
    final boolean isPageBreak(){return this.pageBreak;}
    final void setPageBreak(boolean flag){this.pageBreak = flag;}
    final String getText(){return text.toString();}
    /**
     * A space is inserted only between lines, never before the first line.
     */
    final void appendLine(String content){if (text.length() != 0){NodeUtils.append(text, " ");}NodeUtils.append(text, content);lineCount++;}
}
