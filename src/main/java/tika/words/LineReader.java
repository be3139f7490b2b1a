/*
 * Parses a DrawingML line element (ln, textOutline, uLn or hiddenLine) into a LineFormat. readLine
 * checks the element name, reads the element's attributes, then walks its children. Each child is
 * dispatched by its position in ELEMENT_NAMES to fill, dash, arrow, join or extension parsing.
 * Absent attributes leave their slots unset, so the defaults apply.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class LineReader extends ShapeTagUtil {
    private DocumentReaderBase reader;

    private LineReader(DocumentReaderBase reader)
    {
        this.reader = reader;
    }

    /**
     * Returns null for any other element name without reading it.
     */
    static LineFormat readLine(DocumentReaderBase reader)
        throws Exception
    {
        LineReader jg = new LineReader(reader);
        String s = reader.getElementReader().getLocalName();
        if (!"ln".equals(s) && !"textOutline".equals(s) &&
            !"uLn".equals(s) && !"hiddenLine".equals(s))
            return null;
        LineFormat n = new LineFormat();
        // Attributes must be read before readChildren moves the reader onto child elements.
        jg.readAttributes(n);
        jg.readChildren(n);
        return n;
    }

    /**
     * Each child element overwrites its slot, so a later fill or dash element replaces an earlier
     * one.
     */
    private void readChildren(LineFormat n)
        throws Exception
    {
		LineReader self = this;
        String s = reader.getElementReader().getLocalName();
		// Walks the child elements until the enclosing line element ends
		while (self.reader.getElementReader().readNextChild(s))
        {
			self = this;
            KeywordTable hashTable = ELEMENT_NAMES;
            LineReader jg = this;
            // Case numbers are positions in ELEMENT_NAMES; ds (12) is accepted only inside
            // custDash, so at this level it is reported.
            switch (hashTable.indexOf(self.reader.getElementReader().getLocalName()))
            {
            default:
				self = this;
                self.reportUnexpectedTag(self.reader.getElementReader());
                break;

            case 0:
            case 1:
            case 2:
            case 3:
                // gradFill, pattFill, noFill and solidFill all go through FillParser.
                n.setFill(FillParser.parseFill(reader));
                break;

            case 4:
                n.setDashObj(readSolidFill());
                break;

            case 5:
                n.setDashObj(readCustomDash());
                break;

            case 6:
                n.setStartArrow(new DefaultTextRun());
                readArrowSize(n.getStartArrow());
                break;

            case 7:
                n.setEndArrow(new ValueNode());
                readArrowSize(n.getEndArrow());
                break;

            case 8:
                // Join codes are bevel 0, miter 1 and round 2; toJoinCode later turns round into
                // outline count 1.
                n.setJoinRaw(0);
                break;

            case 9:
                readMiter(n);
                break;

            case 10:
                n.setJoinRaw(2);
                break;

            case 11:
                n.setExtensions(ExtensionReader.read(reader));
                break;
            }
        }
    }

    /**
     * Sets the miter join and reads lim through PercentUtil; a missing lim is passed as an empty
     * string.
     */
    private void readMiter(LineFormat n)
    {
        n.setJoinRaw(1);
		LineReader self = this;
        String s = self.reader.getElementReader().getAttribute("lim", "");
        n.setMiterLimit(PercentUtil.parse(s, self.reader.getParseContext()));
    }

    /**
     * Used for both headEnd and tailEnd: the len, type and w attributes are each passed as an
     * empty string when absent.
     */
    private void readArrowSize(ArrowSpec a)
    {
        a.setLength(parseLength("len"));
        a.setType(parseArrowType());
        a.setSize(parseWidth("w"));
    }

    private int parseLength(String above)
    {
		return BwModeParser.parseArrowLength(reader.getElementReader().getAttribute(above, ""));

    }

    private int parseWidth(String above)
    {
		return BwModeParser.parseArrowWidth(reader.getElementReader().getAttribute(above, ""));

    }

    private int parseArrowType()
    {
        return BwModeParser.parseArrowType(reader.getElementReader().getAttribute("type", ""));
    }

    /**
     * Reads a preset dash; a missing val counts as solid.
     */
    private DashPattern readSolidFill()
    {
        DashStyle ee = new DashStyle();
        ee.setDashType(BwModeParser.parseDashStyle(reader.getElementReader().getAttribute("val", "solid")));
        return ee;
    }

    /**
     * Collects each ds child of custDash as a dash and gap segment, in document order; other
     * children are reported.
     */
    private DashPattern readCustomDash()
    {
        DashedStroke ek = new DashedStroke();
		LineReader self = this;
        String s = "custDash";
		while (self.reader.getElementReader().readNextChild(s))
        {
			self = this;
            KeywordTable hashTable = ELEMENT_NAMES;
            LineReader jg = this;
            switch (hashTable.indexOf(self.reader.getElementReader().getLocalName()))
            {
            default:
				self = this;
                self.reportUnexpectedTag(self.reader.getElementReader());
					break;

				case 12:
						CollectionUtil.add(ek.getDashes(), readDashStop());
					break;

            }
        }

        return ek;
    }

    /**
     * d gives the dash length and sp the gap, both parsed with PercentUtil.
     */
    private DashSegment readDashStop()
    {
        DashSegment cw = new DashSegment();
		LineReader self = this;
        ElementReader2 z = self.reader.getElementReader();
        String s = "d";
        String s1 = z.getAttribute(s, "");
        cw.setDash(PercentUtil.parse(s1, reader.getParseContext()));
		self = this;
        z = self.reader.getElementReader();
        s = "sp";
        s1 = z.getAttribute(s, "");
        cw.setGap(PercentUtil.parse(s1, reader.getParseContext()));
        return cw;
    }

    private void readAttributes(LineFormat n)
    {
        readWidth(n);
        readCompound(n);
        readEndCap(n);
        readAlignment(n);
    }

    /**
     * Only "in" selects inside alignment; any other non-empty value sets it false, and an absent
     * attribute leaves the slot unset.
     */
    private void readAlignment(LineFormat n)
    {
		String s;
		LineReader self = this;
        if (StringUtil.isNotEmpty(s = self.reader.getElementReader().getAttribute("algn", "")))
        {
            n.setAlignInside("in".equals(s));

        }
    }

    private void readEndCap(LineFormat n)
    {
		String s;
		LineReader self = this;
        if (StringUtil.isNotEmpty(s = self.reader.getElementReader().getAttribute("cap", "")))
        {
            n.setEndCap(BwModeParser.parseLineCap(s));
        }
    }

    private void readCompound(LineFormat n)
    {
		String s;
		LineReader self = this;
        if (StringUtil.isNotEmpty(s = self.reader.getElementReader().getAttribute("cmpd", "")))
        {
            n.setLineStyleRaw(BwModeParser.parseCompoundLine(s));
        }
    }

    /**
     * NaN marks a missing w, so an explicit 0 is still stored; the value is stored unconverted as
     * the EMU width.
     */
    private void readWidth(LineFormat n)
    {
		double width;
		LineReader self = this;
        if (!Double.isNaN(width = self.reader.getElementReader().getDoubleAttribute("w", Double.NaN)))
        {
            n.setWidthRaw(width);
        }
    }

    /**
     * Order matters: each name's position is the case number used in readChildren and
     * readCustomDash.
     */
    private static final KeywordTable ELEMENT_NAMES;
    static
    {
        ELEMENT_NAMES = new KeywordTable("gradFill", "pattFill", "noFill", "solidFill", "prstDash", "custDash", "headEnd", "tailEnd", "bevel", "miter", "round", "extLst", "ds");
    }
}
