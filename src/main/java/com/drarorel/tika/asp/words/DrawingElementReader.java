/*
 * Reads an extension-list element from the document's current node into a map of DrawingElements
 * keyed by each ext child's uri attribute. For each ext, the inner XML is captured and a new
 * reader is pushed over that fragment. The uri then selects a parser for shape properties, hidden
 * fill, a flag, a picture, a tag table, a class id, lock sizes, a relId, a line or a blip. Unknown
 * uris keep their raw XML and collect embed references. Every helper reads through the shared
 * parser field, which createReader and popReader swap, so helpers always work on the current
 * fragment. All switches use positions in one KeywordTable.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NamespaceHolder;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DrawingElementReader extends ShapeXmlHelper
{
    private AbstractDocumentReader context;
    private XmlReader parser;

    private DrawingElementReader(AbstractDocumentReader context) {
        this.context = context;
        parser = context.getNodeBuilder();
    }

    /**
     * Expects the context's node builder to be positioned on the list element itself.
     */
    public static EndMarkerMap<DrawingElement> read(AbstractDocumentReader context) throws Exception
    {
        DrawingElementReader reader;
        return (reader = new DrawingElementReader(context)).readAll();
    }

    private EndMarkerMap<DrawingElement> readAll() throws Exception
    {
        EndMarkerMap<DrawingElement> map = new EndMarkerMap<DrawingElement>();
        // The container's local name is remembered so the loop can stop at its end tag. A list
        // with no children gives an empty map.
        String localName = parser.getLocalName();
        if (!parser.moveToNextChild(localName)) return map;
        while (!parser.isEndElement(localName)) readElement(map);
        return map;
    }

    private void readElement(EndMarkerMap<DrawingElement> map) throws Exception
    {
        // Only position 0 ("ext") is accepted as a child; anything else goes to
        // unexpectedAttributeError.
        switch (extensionUris.indexOf(parser.getLocalName()))
        {
            case 0:
                // A missing uri attribute becomes the empty string and is used as the key as-is.
                String s = parser.getAttribute("uri", "");
                DrawingElement element = new DrawingElement(s, null);
                // The namespaces gathered while capturing the inner XML are passed to the new
                // reader, so prefixes declared outside the fragment still resolve there.
                NamespaceHolder namespaces = new NamespaceHolder(null);
                String s1 = parser.readInnerXml(namespaces);
                // Re-read the captured extension XML with its own reader
                parser = context.createReader(s1, namespaces.getMap());
                // Positions 1 to 10 of the table hold the known extension identifiers, and each
                // selects one parser below.
                switch (extensionUris.indexOf(s))
                {
                    case 1:
                        element.setShape(readDiagram());
                        break;
                    case 2:
                        element.setFill(readFillExt(element));
                        break;
                    case 3:
                        element.setHidden(readFlagValue());
                        break;
                    case 4:
                        element.setPicture(ChartReaders.readPicture(context));
                        break;
                    case 5:
                        // A readable tag table goes into effects; otherwise the raw fragment is
                        // kept.
                        readImageRef(element, s1);
                        break;
                    case 6:
                        readTarget(element, s1);
                        break;
                    case 7:
                        element.setLocks(readExtLock());
                        break;
                    case 8:
                        element.setRelId(readRelId());
                        break;
                    case 9:
                        element.setDataTable(readExtContent());
                        break;
                    case 10:
                        element.setDataModel(readDataModel());
                        break;
                    default:
                        // An unknown extension keeps its fragment so serialize can write it back,
                        // and every embed id inside it is gathered.
                        element.setRawXml(s1);
                        readEmbeds("ext", element);
                        break;
                }
                map.put(element.getUri(), element);
                // Restores the outer reader. It must follow each createReader, or the outer loop
                // would keep reading the fragment.
                parser = context.popReader();
                break;
            default: unexpectedAttributeError(parser); break;
        }
    }

    /**
     * Returns the relId of the first matching child (position 11), or "" when there is none.
     */
    private String readRelId()
    {
        while (parser.moveToNextChild("ext"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                case 11: return parser.getAttribute("relId", "");
                default: unexpectedAttributeError(parser); break;
            }
        return "";
    }

    private PageSize readExtLock()
    {
        while (parser.moveToNextChild("ext"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                case 12:
                    // A wp15 prefix turns the import extension setting on before the attributes
                    // are read.
                    if ("wp15".equals(parser.getPrefix())) context.getImportSettings().enableExtension(true);
                    return readLockAttributes();
                default: unexpectedAttributeError(parser); break;
            }
        return null;
    }

    /**
     * Walks the current element's attributes: position 13 becomes the name, and positions 14 and
     * 15 are read as doubles for width and height. Unknown attributes only raise a warning, so an
     * object is returned even when no attribute matches.
     */
    private PageSize readLockAttributes()
    {
        PageSize pageSize = new PageSize();
        while (parser.moveToNextAttribute())
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                case 13:
                    pageSize.setName(parser.getValue());
                    break;
                case 14:
                    pageSize.setWidth(parser.getDoubleValue());
                    break;
                case 15:
                    pageSize.setHeight(parser.getDoubleValue());
                    break;
                default:
                    parser.emitWarning(16777216, 14, MessageFormatter.format("Unexpected attribute '{0}' is occurred while reading document, ignored.", parser.getLocalName()));
                    break;
            }
        return pageSize;
    }

    private LineFormat readExtContent() throws Exception
    {
        while (parser.moveToNextChild("ext"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                case 16: return LineStyleParser.parseLine(context);
                default: unexpectedAttributeError(parser); break;
            }
        return null;
    }

    private boolean readFlagValue()
    {
        while (parser.moveToNextChild("ext"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                // A missing val attribute, or a missing child, gives false.
                case 17: return parser.getBooleanAttribute("val", false);
                default: unexpectedAttributeError(parser); break;
            }
        return false;
    }

    private NonVisualDrawingProps readDiagram() throws Exception
    {
        while (parser.moveToNextChild("ext"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                case 18:
                    if ("dgm14".equals(parser.getPrefix())) context.getImportSettings().enableExtension(true);
                    return readShape();
                default: unexpectedAttributeError(parser); break;
            }
        return null;
    }

    private FormatSource readFillExt(DrawingElement element) throws Exception
    {
        while (parser.moveToNextChild("ext"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                // Unlike the prefix checks at the other extensions, this case turns the extension
                // setting on for any prefix.
                case 19: context.getImportSettings().enableExtension(true);
                    return readFillChoice(element);
                default: unexpectedAttributeError(parser); break;
            }
        return null;
    }

    private FormatSource readFillChoice(DrawingElement element) throws Exception
    {
        while (parser.moveToNextChild("hiddenFill"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                // Returns at the first of the six fill kinds. The guard sends a fill to the error
                // branch when the element already carries one.
                case 20:case 21:case 22:case 23:case 24:case 25:
                    if (element.getFill() != null) { unexpectedAttributeError(parser); break; }
                    return FillParser.parseFill(context);
                default: unexpectedAttributeError(parser); break;
            }
        return null;
    }

    private NonVisualDrawingProps readShape() throws Exception
    {
        // id (default 0) and name (default null) come from the element's own attributes before its
        // children are read.
        int id = parser.getIntAttribute("id", 0);
        String s = parser.getAttribute("name", null);
        NonVisualDrawingProps shape = new NonVisualDrawingProps(id, s);
        while (parser.moveToNextChild("cNvPr"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                case 26: shape.setHyperlinkClick(HyperlinkParser.parse(context)); break;
                case 27: shape.setHyperlinkHover(HyperlinkParser.parse(context)); break;
                default: unexpectedAttributeError(parser); break;
            }
        return shape;
    }

    private BlipData readDataModel() throws Exception
    {
        while (parser.moveToNextChild("ext"))
            switch (extensionUris.indexOf(parser.getLocalName()))
            {
                case 28: return FillParser.parseBlip(context);
                default: unexpectedAttributeError(parser); break;
            }
        return null;
    }

    /**
     * Recursively visits every descendant, using each child's local name as the end marker for its
     * own subtree. Each non-empty embed id is recorded with its image bytes, or with null when the
     * context has no content for it, so the id still appears as a key.
     */
    private void readEmbeds(String s, DrawingElement element) throws Exception
    {
        while (parser.moveToNextChild(s))
        {
            String s1;
            if (StringUtil2.isNotEmpty((s1 = parser.getAttribute("embed", ""))))
                element.getEmbedded().put(s1, context.hasContent(s1) ? context.getImageBytes(s1) : null);
            if (!parser.isEmptyElement()) readEmbeds(parser.getLocalName(), element);
            parser.finishElement();
        }
    }

    private void readImageRef(DrawingElement element, String s) throws Exception
    {
        TagTable formatTable;
        if ((formatTable = ChartReaders.readTagTable(context)) != null) element.getEffects().setSource(formatTable);
        else element.setRawXml(s);
    }

    private void readTarget(DrawingElement element, String s)
    {
        // Keeps both the parsed class id and the raw fragment.
        element.setMapping(ChartReaders.readClassId(context));
        element.setRawXml(s);
    }

    /**
     * Switch cases depend on positions in this table: "ext" is 0, the identifiers run 1–10 and the
     * child and attribute names run 11–28. Inserting or reordering entries breaks every switch.
     */
    private static final KeywordTable extensionUris = new KeywordTable("ext",
        "{E40237B7-FDA0-4F09-8148-C483321AD2D9}",
        "{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}",
        "{28A0092B-C50C-407E-A947-70E740481C1C}",
        "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}",
        "{02D57815-91ED-43cb-92C2-25804820EDAC}",
        "{C3380CC4-5D6E-409C-BE32-E72D297353CC}",
        "{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}",
        "http://schemas.microsoft.com/office/drawing/2008/diagram",
        "{91240B29-F687-4F45-9708-019B960494DF}",
        "{96DAC541-7B7A-43D3-8B79-37D633B846F1}",
        "dataModelExt",
        "webVideoPr",
        "embeddedHtml",
        "w", "h",
        "hiddenLine",
        "useLocalDpi",
        "cNvPr",
        "hiddenFill",
        "noFill",
        "grpFill",
        "pattFill",
        "blipFill",
        "gradFill",
        "solidFill",
        "hlinkClick",
        "hlinkHover",
        "svgBlip"
    );
}
