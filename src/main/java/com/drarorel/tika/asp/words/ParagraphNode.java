/*
 * Wraps one paragraph container for a layout visitor and measures it against a packed base
 * position whose low 32 bits hold x and high 32 bits y, scaled down by 1000. accept sends the note
 * area at the first child and the footnote and endnote parts between visitField and leaveField.
 * Each part goes out as a row that ends at the part's top over 1000.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;

final class ParagraphNode extends LayoutEntity {

    ParagraphNode(DocumentPart cursor, long base, int text) {
        super(cursor);
        baseOffset = base;
        level = text;

    }

    /**
     * Gives Integer.MIN_VALUE unless the container has a non-empty story and its owning section
     * sets even/odd differing. Otherwise it shifts the left edge by the base x, then by half the
     * width of the column that the next container indexes.
     */
    final int getListIndent() throws Exception {
        ContainerEntity context = (ContainerEntity) source;

        if (!context.hasStory() || context.isEmpty())
            return Integer.MIN_VALUE;

        SectionStory parent = (SectionStory) context.getOwner();

        if (!parent.getSectionProps().getEvenOddDiffer())
            return Integer.MIN_VALUE;

        int offset = source.getLeft() - (int) baseOffset;
        SectionStory paragraph = (SectionStory) context.getOwner();
        int margin = paragraph.getSectionProps().getColumnWidths()[((ContainerEntity) context.getNext()).getColumnIndex()] / 2;

        // Example: left 5000, base x 1000, width 2000 and column width 3000 give a margin of 1500,
        // so 7500 for the first in a row and 2500 otherwise.
        return context.isFirstInRow() ?
                offset + source.getWidth() + margin : offset - margin;
    }


    private long baseOffset = 0;

    final int getLevel() {
        return level;
    }

    private int level;

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        ContainerEntity context = (ContainerEntity) source;
        visitor.visitField(this);

        acceptContainer(visitor, com.drarorel.tika.asp.words.internal.NodeUtils.as(context.getFirstChild(), NoteArea.class));
        acceptContainer(visitor, context.getFootnotePart());
        acceptContainer(visitor, context.getEndnotePart());

        visitor.leaveField(this);
    }

    private static void acceptContainer(LayoutTreeVisitor visitor, NoteArea ec)
            throws Exception {
        if (ec == null || ec.isEmpty())
            return;

        acceptRun(visitor, ec.getFirstPart());
        // The area itself becomes a row between its first part and its second part; the second
        // part is skipped when null or hidden.
        acceptRun(visitor, (ContainerNode) ec);

        if (ec.getSecondPart() != null && !ec.getSecondPart().isHidden())
            acceptRun(visitor, ec.getSecondPart());
    }

    private static void acceptRun(LayoutTreeVisitor visitor,
                                  ContainerNode part) throws Exception {
        LayoutEntity run = new LayoutEntity(part);

        run.setEndOffset((float) part.getTop() / 1000);
        visitor.enterRow(run);

        acceptContainer(visitor, com.drarorel.tika.asp.words.internal.NodeUtils.as(part.getFirstChild(), NoteArea.class));

        visitor.leaveRow(run);
    }

    @Override
    final float getStartOffset() {
        // A left of 3000 with base x 2000 gives 1.0.
        return (float) (this.source.getLeft() - (int) baseOffset) / 1000f;
    }

    @Override
    final float getEndOffset() throws Exception {
        return (float) this.getRelativeHeight() / 1000f;
    }

    final int getRelativeHeight() throws Exception {
        return this.source.getTop() - (int) (baseOffset >> 32);
    }

    final Rect offsetBy(ColumnSource column) throws Exception {
        Rect bb = column.getBounds(false);

        return new Rect(bb.getLeft() - (int) baseOffset,
                bb.getTop() - (int) (baseOffset >> 32),
                bb.getWidth(), bb.getHeight());
    }

}
