/*
 * Works out, for one paragraph, which list labels are drawn and with which marks. The left Side
 * stands for the original label and the right Side for the revised one, since a Side's reversed
 * flag selects the revised list level and revision label text. The constructor builds both sides
 * and then applyRevisionState sets each side's start mark (label) and end mark (trailing
 * character). The getters read only those results, with swapped choosing the active side.
 */
package com.drarorel.tika.asp.words;

final class ListMarkerState
{
    /**
     * The sides must exist before applyRevisionState runs, because it reads their hasNumbering and
     * trailingSpace.
     */
    public ListMarkerState(Paragraph paragraph, boolean swapped, boolean trackRevisions)
    {
        this.paragraph = paragraph;
        this.swapped = swapped;
        this.trackRevisions = trackRevisions;
        this.leftSide = new Side(this.paragraph, false);
        this.rightSide = new Side(this.paragraph, true);
        this.applyRevisionState();
    }

    /**
     * The first matching case wins. An inserted paragraph uses only the right side, with mark 3. A
     * deleted paragraph uses only the left side, with mark 2. Differing labels use left 2 and
     * right 3, and the left trailing mark is 1 only when swapped. Otherwise only the active side
     * is marked, with 1. For example, with no tracking, swapped false and a left side with
     * numbering and a trailing space, the marks are left 1/1 and right 0/0. getLeftMark and
     * getTrailingMark then both return 1.
     */
    private void applyRevisionState()
    {
        if (this.trackRevisions && this.paragraph.isInsertRevision())
        {
            this.leftSide.startMark = 0;
            this.leftSide.endMark = 0;
            this.rightSide.startMark = this.rightSide.hasNumbering ? 3 : 0;
            this.rightSide.endMark = this.rightSide.trailingSpace ? 3 : 0;
        } else if (this.trackRevisions && this.paragraph.isDeleteRevision())
        {
            this.leftSide.startMark = this.leftSide.hasNumbering ? 2 : 0;
            this.leftSide.endMark = this.leftSide.trailingSpace ? 2 : 0;
            this.rightSide.startMark = 0;
            this.rightSide.endMark = 0;
        } else if (this.trackRevisions && hasDifferentLabels(this.paragraph))
        {
            if (this.swapped)
            {
                this.leftSide.startMark = this.leftSide.hasNumbering ? 2 : 0;
                this.leftSide.endMark = this.leftSide.trailingSpace ? 1 : 0;
                this.rightSide.startMark = this.rightSide.hasNumbering ? 3 : 0;
                this.rightSide.endMark = this.rightSide.trailingSpace ? 3 : 0;
            } else
            {
                this.leftSide.startMark = this.leftSide.hasNumbering ? 2 : 0;
                this.leftSide.endMark = 0;
                this.rightSide.startMark = this.rightSide.hasNumbering ? 3 : 0;
                this.rightSide.endMark = this.rightSide.trailingSpace ? 3 : 0;
            }
        } else
        {
            this.getActiveSide().startMark = this.getActiveSide().hasNumbering ? 1 : 0;
            this.getActiveSide().endMark = this.getActiveSide().trailingSpace ? 1 : 0;
            this.getInactiveSide().startMark = 0;
            this.getInactiveSide().endMark = 0;
        }

    }

    /**
     * Returns true when neither label exists, when only one exists, when only one level has a
     * shape, or when both have shapes with different list indexes. Two empty texts count as equal;
     * otherwise the formatted texts are compared.
     */
    private static boolean hasDifferentLabels(Paragraph paragraph)
    {
        if (!paragraph.hasOriginalListLabel() && !paragraph.hasRevisedListLabel())
        {
            return true;
        } else if (paragraph.hasOriginalListLabel() != paragraph.hasRevisedListLabel())
        {
            return true;
        } else
        {
            ListLabel listLabel = paragraph.getListLabel();
            String labelText = listLabel.formatLabelText();
            String revisionLabelText = listLabel.formatRevisionLabelText();
            ListLevel originalLevel = paragraph.getListLevel(false);
            ListLevel revisedLevel = paragraph.getListLevel(true);
            if (originalLevel.hasShape() != revisedLevel.hasShape())
            {
                return true;
            } else if (originalLevel.hasShape() && originalLevel.getListIndex() != revisedLevel.getListIndex())
            {
                return true;
            } else if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(labelText) && !com.drarorel.tika.asp
                    .words.internal.StringUtil2.isNotEmpty(revisionLabelText))
            {
                return false;
            } else
            {
                return !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(labelText, revisionLabelText);
            }
        }
    }

    final int getLeftMark()
    {
        return this.leftSide.startMark;
    }

    final int getRightMark()
    {
        return this.rightSide.startMark;
    }

    /**
     * Uses the active side's end mark, or the inactive side's when that is 0 and revisions are
     * tracked; otherwise 0.
     */
    final int getTrailingMark()
    {
        if (this.getActiveSide().endMark != 0)
        {
            return this.getActiveSide().endMark;
        } else
        {
            return this.trackRevisions ? this.getInactiveSide().endMark : 0;
        }
    }

    /**
     * Reads the side chosen the same way as in getTrailingMark. Returns 2 when that side has no
     * end mark; otherwise it returns the trailing character of that side's list level.
     */
    final int getTrailingCharacter()
    {
        Object side = this.getActiveSide().endMark == 0 ? this.getInactiveSide() : this.getActiveSide();
        if (((Side) side).endMark == 0)
        {
            return 2;
        } else
        {
            ListLevel level = this.paragraph.getListLevel(((Side) side).reversed);
            return level.getTrailingCharacter();
        }
    }

    /**
     * The list level for the chosen side must exist; null is returned when it has no shape.
     */
    final Shape getShape(boolean revised)
    {
        ListLevel level = this.paragraph.getListLevel(revised);
        if (!level.hasShape())
        {
            return null;
        } else
        {
            return level.getShape();
        }
    }

    final String[] getLabelStrings(boolean revised)
    {
        return revised ? this.paragraph.getListLabel().getRevisionLabelText() : this.paragraph.getListLabel().getPrimaryLabelText();
    }

    private static boolean hasLabel(Paragraph paragraph, boolean revised)
    {
        return revised ? paragraph.hasRevisedListLabel() : paragraph.hasOriginalListLabel();
    }

    private Side getActiveSide()
    {
        return this.swapped ? this.rightSide : this.leftSide;
    }

    private Side getInactiveSide()
    {
        return this.swapped ? this.leftSide : this.rightSide;
    }

    private Side leftSide;
    private Side rightSide;
    private boolean trackRevisions;
    private boolean swapped;
    private Paragraph paragraph;

    /**
     * A Side whose label is absent keeps every field at false or 0, so applyRevisionState gives it
     * no marks.
     */
    static final class Side
    {
        Side(Paragraph paragraph, boolean reversed)
        {
            this.reversed = reversed;
            if (ListMarkerState.hasLabel(paragraph, reversed))
            {
                ListLevel level = paragraph.getListLevel(reversed);
                boolean hasText = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(reversed ? paragraph.getListLabel()
                        .formatRevisionLabelText() : paragraph.getListLabel().formatLabelText());
                boolean hasShape = level.hasShape();
                // Either non-empty label text or a picture bullet counts as numbering.
                this.hasNumbering = hasText || hasShape;
                this.trailingSpace = level.getTrailingCharacter() != 2;
                // An empty label of number style 0 (arabic) loses its trailing space when the
                // document is laid out like a Word version before 2013 (its compatibility mode).
                if (!this.hasNumbering && level.getNumberStyle() == 0 && paragraph.getDocument() instanceof Document
                        && ((Document) paragraph.getDocument()).getCompatibilityOptions().usesLegacyLayout())
                {
                    this.trailingSpace = false;
                }

            }
        }

        boolean reversed;
        boolean hasNumbering;
        boolean trailingSpace;
        /**
         * Both marks are set only by applyRevisionState; 0 means nothing is drawn.
         */
        int startMark;
        int endMark;
    }
}
