/*
 * Parses an SVG path with relative lines and a close, and checks where the last subpath ends.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.Subpath;
import org.junit.jupiter.api.Test;

/** SVG path data read into subpaths (pixels become points: 40 px is 30 pt). */
class SvgPathParserTest {
    @Test
    void closeAfterAnAbsoluteMoveReturnsToTheSubpathStart() throws Exception {
        Path path = new Path();
        // From 40,40 the lines reach 80,40 and 80,80; z returns to 40,40, so l 20 20 ends at 60,60
        // px, which is 45 pt.
        new SvgPathParser(path).parse("M 40 40 l 40 0 l 0 40 z l 20 20", new SvgContext(null, null, null, null));

        ArrayList<Subpath> subpaths = path.getSubpaths();
        // The end position is packed into a long: its low 32 bits hold the x as float bits, and
        // FixedPoint.getY takes the y.
        long end = subpaths.get(subpaths.size() - 1).getEndPosition();
        assertEquals(45f, Float.intBitsToFloat((int) end));
        assertEquals(45f, FixedPoint.getY(end));
    }
}
