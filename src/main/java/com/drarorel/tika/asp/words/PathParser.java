/*
 * Reads one path element from an XmlReader into a new ShapeExtent. Its fill attribute is read
 * first, then the remaining attributes, then the child segments in document order. Each segment
 * kind has its own reader, and all of them take their coordinates from pt children as x and y
 * strings. When a coordinate or arc radius is a measure string, the optional listener is asked to
 * ensure basic compliance. The static parse method is the only entry point.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class PathParser extends ShapeXmlHelper
{
    private PathParser(XmlReader reader, DocumentCompliance listener)
    {
        this.reader = reader;
        this.listener = listener;
        this.path = new ShapeExtent();
    }

    static ShapeExtent parse(XmlReader reader, DocumentCompliance listener)
    {
        // The method returns null when the reader is not positioned on a path element.
        if (!"path".equals(reader.getLocalName()))
        {
            return null;
        }
        PathParser parser = new PathParser(reader, listener);
        parser.readPathElements();
        return parser.path;
    }

    private void readPathElements()
    {
        path.setFlags(parseFillMode());

        // Each attribute is matched by its index in TAG_NAMES (0 h, 1 w, 2 stroke, 3 extrusionOk),
        // and any other name is passed to unexpectedTagOrAttrError.
        while (reader.moveToNextAttribute()) {
            switch (TAG_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    path.setHeight(reader.getDoubleValue());
                    continue;
                case 1:
                    path.setWidth(reader.getDoubleValue());
                    continue;
                case 2:
                    path.setVisible(reader.getValueAsBoolean());
                    continue;
                case 3:
                    path.setLocked(reader.getValueAsBoolean());
                    continue;
            }
            unexpectedTagOrAttrError(reader);
        }

        // Segments are added in document order, which matters because the renderer starts a new
        // subpath at each close or move.
        while (reader.moveToNextChild("path")) {
            switch (TAG_NAMES.indexOf(reader.getLocalName())) {
                case 4:
                    path.addItem(new CloseElement());
                    continue;
                case 5:
                    PathSegment lineTo = parseLineTo();
                    path.addItem(lineTo);
                    continue;
                case 6:
                    PathSegment moveTo = parseMoveTo();
                    path.addItem(moveTo);
                    continue;
                case 7:
                    PathSegment arcTo = parseArc();
                    path.addItem(arcTo);
                    continue;
                case 8:
                    PathSegment cubicBezier = parseCubicBezier();
                    path.addItem(cubicBezier);
                    continue;
                case 9:
                    PathSegment quadBezier = parseQuadBezier();
                    path.addItem(quadBezier);
                    continue;
            }
            unexpectedTagError(reader);
        }
    }

    private int parseFillMode()
    {
        int result;
        String fill = reader.getAttribute("fill", "");
        result = ValueParser.parseFillMode(fill);
        return result;
    }

    private PathSegment parseQuadBezier()
    {
        // Up to two pt children are read, and a third is reported as unexpected; slots that no pt
        // fills stay null.
        NumPair[] pts = new NumPair[2];
        int i = 0;

        while (reader.moveToNextChild("quadBezTo")) {
            switch (TAG_NAMES.indexOf(reader.getLocalName())) {
                case 10:
                    if (i < 2) {
                        pts[i++] = parsePoint();
                    } else {
                        unexpectedTagError(reader);
                    }
                    continue;
            }
            unexpectedTagError(reader);
        }

        return new QuadBezierTo(pts);
    }

    private PathSegment parseCubicBezier()
    {
        // This reader works like the quadratic one but takes up to three control points.
        NumPair[] pts = new NumPair[3];
        int i = 0;
        while (reader.moveToNextChild("cubicBezTo"))
        {
            switch (TAG_NAMES.indexOf(reader.getLocalName())) {
                case 10:
                    if (i < 3) {
                        pts[i++] = parsePoint();
                    } else {
                        unexpectedTagError(reader);
                    }
                    continue;
            }
            unexpectedTagError(reader);
        }

        return new CubicBezierSegment(pts);
    }

    private PathSegment parseArc()
    {
        ArcToPath arc = new ArcToPath();
        // Missing attributes fall back to an empty string. Only the two radii go through
        // noteFormula; the angles do not.
        String hR = reader.getAttribute("hR", "");
        noteFormula(hR);
        arc.setHeight(new NumValue(hR));
        String wR = reader.getAttribute("wR", "");
        noteFormula(wR);
        arc.setWidth(new NumValue(wR));
        arc.setStartAngle(new NumberValue(reader.getAttribute("stAng", "")));
        arc.setSweepAngle(new NumberValue(reader.getAttribute("swAng", "")));
        return arc;
    }

    /**
     * No compliance is requested when there is no listener or when the value is not a measure
     * string.
     */
    private void noteFormula(String value)
    {
        if (this.listener != null && XmlReader.isMeasureString(value))
            this.listener.ensureBasicCompliance();
    }

    private PathSegment parseLineTo() {
        // Any number of pt children are added to the segment as points, in order.
        MoveToSegment line = new MoveToSegment();
        while (this.reader.moveToNextChild("lnTo")) {
            switch (TAG_NAMES.indexOf(this.reader.getLocalName())) {
                case 10:
                    line.addPoint(parsePoint());
                    continue;
            }
            unexpectedTagError(this.reader);
        }

        return line;
    }

    private NumPair parsePoint() {
        // The method throws IllegalStateException unless the reader is on a pt element.
        if (!"pt".equals(this.reader.getLocalName()))
            throw new IllegalStateException("Cannot read a point from the '{0}' tag. The 'pt' tag is required.");

        String x = this.reader.getAttribute("x", "");
        noteFormula(x);
        String y = this.reader.getAttribute("y", "");
        noteFormula(y);
        return new NumPair(x, y);
    }

    private PathSegment parseMoveTo() {
        MoveTo moveTo = new MoveTo();
        // The method returns right after the first pt, so this loop reads no later children of
        // moveTo. If there is no pt, the MoveTo is returned with no point set.
        while (this.reader.moveToNextChild("moveTo")) {
            switch (TAG_NAMES.indexOf(this.reader.getLocalName())) {
                case 10:
                    NumPair toPoint = parsePoint();
                    moveTo.setPoint(toPoint);
                    return moveTo;
            }
            unexpectedTagError(this.reader);
        }

        return moveTo;
    }

    private ShapeExtent path;
    private DocumentCompliance listener;
    private XmlReader reader;
    /**
     * The switch cases depend on these positions (0–3 attributes, 4–9 segments, 10 pt), so
     * reordering the list changes what matches.
     */
    private static final KeywordTable TAG_NAMES = new KeywordTable(
            "h",
            "w",
            "stroke",
            "extrusionOk",
            "close",
            "lnTo",
            "moveTo",

            "arcTo",
            "cubicBezTo",
            "quadBezTo",
            "pt"
    );
}
