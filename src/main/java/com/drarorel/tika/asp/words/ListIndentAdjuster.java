/*
 * Sets the tab position after a list label for a list-item paragraph whose level has flag W set.
 * The target is the paragraph's first-line start plus the larger of IndentB and the measured label
 * width plus IndentA. The trailing character then depends on whether that target lies past the
 * first-line start.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ScaledFont;

/**
 * 通过截取指定列表项与其相邻列表项之间的缩进之差，来缩进指定的段落。
 */

final class ListIndentAdjuster {
    /**
     * List labels are refreshed at most once per adjuster, on the first paragraph that needs a
     * label width.
     */
    private boolean needsListUpdate = true;

    /**
     * 缩进指定段落。
     *
     * @param paragraph 要缩进的段落。
     */

    final void adjustListIndent(Paragraph paragraph) throws Exception {
        if (!paragraph.isListItem()) {
            return;
        }
        ListLevel listLevel = paragraph.getListLevel(false);
        if (!listLevel.getFlagW()) {
            return;
        }
        double paragraphIndent = paragraph.getParagraphFormat().getLeftIndent()
                + paragraph.getParagraphFormat().getFirstLineIndent();
        double nextIndent;
        if (listLevel.getIndentB() == 0 && listLevel.getIndentA() == 0) {
            nextIndent = paragraph.getParagraphFormat().getLeftIndent();
        } else {
            double labelWidth;
            if (listLevel.getIndentA() != 0) {
                if (needsListUpdate) {
                    ((Document) paragraph.getDocument()).updateListLabels();
                }
                needsListUpdate = false;
                labelWidth = computeLabelWidth(paragraph);
            } else {
                labelWidth = 0.0D;
            }
            // IndentB is divided by 20 to match the point widths. Left indent 36 with first-line
            // -18 gives 18; then IndentB 360 gives 18, and if the label width is 12 the target is
            // 18 + 18 = 36.
            nextIndent = paragraphIndent + Math.max((double) listLevel.getIndentB() / 20.0D, labelWidth);
        }
        listLevel.applyTabPosition(nextIndent);
        // Trailing character 0 is used when the target lies past the first-line start, and 2
        // otherwise.
        listLevel.setTrailingCharacter(nextIndent > paragraphIndent ? 0 : 2);
        // Clearing the flag makes later calls return early for this level, but number style 23
        // keeps it.
        if ((paragraph.hasIndentOverride() || listLevel.getIndentA() == 0) && listLevel.getNumberStyle() != 23) {
            listLevel.setFlagW(false);
        }
    }

    private static double computeLabelWidth(Paragraph paragraph) {
        ListLabel listLabel = paragraph.getListLabel();
        ListLevel listLevel = paragraph.getListLevel(false);
        ScaledFont scaledFont = paragraph.getDocument().getCustomProperties().createGlyphs(listLabel.getFont().getName(), (float) listLabel.getFont().getSize(), 0);
        double w = scaledFont.getTextWidthPoints(listLabel.formatLabelText());
        return w + (double) listLevel.getIndentA() / 20.0D;
    }
}
