/*
 * Walks a section's cells for a layout visitor, wrapping each in a ParagraphNode that gets the
 * section's absolute position and a level computed once and cached, all between visitFrame and
 * visitFrameEnd.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ParagraphGroupNode extends LayoutEntity {

    ParagraphGroupNode(DocumentPart cursor) {
        super(cursor);
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        ContainerEntity section = (ContainerEntity) source;

        visitor.visitFrame(this);

        ArrayList<ContainerEntity> paragraphs = section.getCells();

        for (ContainerEntity paragraph : paragraphs) {
            ParagraphNode node = new ParagraphNode(
                    paragraph, source.getAbsolutePosition(), getCachedLevel());

            node.accept(visitor);
        }

        visitor.visitFrameEnd();
    }

    private int getCachedLevel() throws Exception {
        // Integer.MIN_VALUE marks the level as not yet computed.
        if (cachedLevel == Integer.MIN_VALUE)
            cachedLevel = ContainerEntity.computeLevel((ContainerEntity) source);

        return cachedLevel;
    }


    private int cachedLevel = Integer.MIN_VALUE;
}
