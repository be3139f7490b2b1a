/*
 * Visits a page column whose endnote area holds one child and both separator parts, and records
 * the row enter and leave callbacks.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

/** Visiting a column of a page layout. */
class ParagraphNodeTest {
    @Test
    void entersEachRowBeforeLeavingIt() throws Exception {
        ContainerEntity column = new ContainerEntity();
        EndnoteArea endnotes = new EndnoteArea();
        column.setEndnotePart(endnotes);
        endnotes.appendChild(new ContainerEntity());
        // The separator parts are set directly, as no page layout holds their templates here.
        set(endnotes, "firstPart", new ContainerEntity());
        set(endnotes, "secondPart", new LineNode());
        StringBuilder events = new StringBuilder();

        new ParagraphNode(column, 0, 0).accept(new LayoutTreeVisitor() {
            @Override void enterRow(LayoutEntity row) { events.append("enter "); }
            @Override void leaveRow(LayoutEntity row) { events.append("leave "); }
        });

        // Two pairs that strictly alternate mean no row is entered while another is still open,
        // and each row entered is left.
        assertEquals("enter leave enter leave ", events.toString());
    }

    /**
     * getDeclaredField on NoteArea finds only fields declared in that class, and setAccessible
     * lets the private fields be written.
     */
    private static void set(NoteArea area, String name, Object value) throws Exception {
        Field field = NoteArea.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(area, value);
    }
}
