package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Method;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

/** The display-order chain that RunLayout links through a line's spans. */
class RunLayoutTest {
    @Test
    void groupEndKeepsLinkToFollowingSpan() throws Exception {
        LineNode line = new LineNode();
        line.setOwner(new LineBoxNode());
        TextEntity a = new TextEntity("a"), b = new TextEntity("b"), c = new TextEntity("c");
        // a span keeps the span after it in previous and the one before it in next
        a.setPrevious(b);
        b.setNext(a);
        b.setPrevious(c);
        c.setNext(b);
        line.appendChild(a);
        line.appendChild(b);
        line.appendChild(c);
        ArrayList<SpanEntity> group = new ArrayList<>();
        group.add(a);
        group.add(b);
        Method link = RunLayout.class.getDeclaredMethod("linkNodes", ArrayList.class, LineNode.class, SpanEntity.class);
        link.setAccessible(true);
        link.invoke(null, group, line, b);
        assertSame(c, b.getNextNode());
    }
}
