/*
 * Parses the children of an extension-list element into ElementProperties keyed by uri. For each
 * ext child, the element's outer XML is captured and a fresh reader over that text is pushed. The
 * uri's position in extensionIds then picks a helper that fills one property of the entry. Entries
 * with unknown uris keep the raw XML, plus the data of every embedded part, so the writer can emit
 * them again. The pushed reader is popped after each entry, and the helpers read through the
 * xmlReader field, so they see only the current ext element.
 */
package tika.words;

import tika.words.internal.ExtensionList;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Ref;
import tika.words.internal.StringUtil;

final class ExtensionReader extends ShapeTagUtil
{
    private DocumentReaderBase input;
    /**
     * Swapped for the pushed reader while one ext element is parsed and put back by popReader;
     * helpers must read through this field, not a saved reference.
     */
    private ElementReader2 xmlReader;

    private ExtensionReader(DocumentReaderBase input)
    {
        this.input = input;
        this.xmlReader = input.getXmlReader();
    }

    public static ExtensionList<ElementProperties> read(DocumentReaderBase reader) throws Exception
    {
        return new ExtensionReader(reader).readExtensions();
    }

    private ExtensionList<ElementProperties> readExtensions() throws Exception
    {
        ExtensionList<ElementProperties> extensions = new ExtensionList<ElementProperties>();

        // The reader is expected to sit on the list element itself; its local name becomes the end
        // tag that stops the loop below.
        String oldTag = xmlReader.getLocalName();
        // An element with no children yields an empty list, never null.
        if (!xmlReader.moveToNextChild(oldTag))
            return extensions;
        // Each pass handles one child and relies on readExtension moving past it, or this loop
        // would not end.
        while (!xmlReader.isEndOf(oldTag))
        {
            readExtension(extensions);
        }
        return extensions;
    }

    /**
     * Only an ext child (index 0 in extensionIds) is parsed; any other child is reported through
     * reportUnexpectedTag.
     */
    private void readExtension(ExtensionList<ElementProperties> extensions) throws Exception
    {
        // Indexes refer to extensionIds
        switch (extensionIds.indexOf(xmlReader.getLocalName()))
        {
            case 0:
                // A missing uri defaults to the empty string and is still used as the entry's key.
                String uri = xmlReader.getAttribute("uri", "");
                ElementProperties bw = new ElementProperties(uri, null);

                // The extension element is re-read from its own XML text
                Ref outProlog = new Ref(null);
                // The ext element's text and a prolog returned through outProlog are parsed by a
                // new reader, so a helper that stops early only leaves that pushed reader
                // mid-element.
                String ext = xmlReader.readOuterXml(null, outProlog);
                xmlReader = input.pushReader(ext, outProlog.get());

                // The uri is looked up in the same table as the tag names; positions 1 to 10 hold
                // uris, e.g. the diagram namespace uri at 8 sets the alt text from a relId
                // attribute.
                switch (extensionIds.indexOf(uri))
                {
                    case 1:
                        bw.setShadow(readDiagramPr());
                        break;
                    case 2:
                        bw.setFill(readHiddenFill(bw));
                        break;
                    case 3:
                        bw.setHidden(readHiddenFlag());
                        break;
                    case 4:
                        bw.setScene(ChartExtensionReader.readChartExtension(input));
                        break;
                    case 5:
                        readDataLabelsRange(bw, ext);
                        break;
                    case 6:
                        readChartUri(bw, ext);
                        break;
                    case 7:
                        bw.setGlow(readVideoExt());
                        break;
                    case 8:
                        bw.setAltText(readRelId());
                        break;
                    case 9:
                        bw.setOutline(readSvgBlip());
                        break;
                    case 10:
                        bw.setImage(readDataModel());
                        break;
                    // Unrecognised uris keep the full XML text and collect each embed reference
                    // inside it, which the writer later rewrites with new part ids.
                    default:
                        bw.setText(ext);
                        readEmbeds("ext", bw);
                        break;
                }
                extensions.set(bw.getUri(), bw);
                // Restores the outer reader before the next child is examined.
                xmlReader = input.popReader();
                break;
            default:
                reportUnexpectedTag(xmlReader);
                break;
        }
    }

    /**
     * Returns the relId of the first dataModelExt child, or an empty string when there is none;
     * other children are reported.
     */
    private String readRelId()
    {
        while (xmlReader.moveToNextChild("ext"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 11:
                    return xmlReader.getAttribute("relId", "");
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return "";
    }

    private ChartSpec readVideoExt()
    {
        while (xmlReader.moveToNextChild("ext"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 12:
                    // A wp15 prefix also flags the document as using extended markup.
                    if ("wp15".equals(xmlReader.getPrefix()))
                        input.getReadState().setHasExtendedMarkup(true);
                    return readVideoPr();
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return null;
    }

    /**
     * Reads only the attributes of webVideoPr: embeddedHtml into the title, numeric w and h into
     * width and height; unknown attributes produce a warning and are ignored.
     */
    private ChartSpec readVideoPr()
    {
        ChartSpec video = new ChartSpec();
        while (xmlReader.moveToNextAttribute())
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 13:
                    video.setTitle(xmlReader.getValue());
                    break;
                case 14:
                    video.setWidth(xmlReader.getNumericValue());
                    break;
                case 15:
                    video.setHeight(xmlReader.getNumericValue());
                    break;
                default:
                    xmlReader.warn(16777216, 14,
                            MessageFormatter.format("Unexpected attribute '{0}' is occurred while reading document, ignored.",
                            xmlReader.getLocalName()));
                    break;
            }
        }
        return video;
    }

    /**
     * Parses the first hiddenLine child as a line format; the result becomes the entry's outline.
     */
    private LineFormat readSvgBlip() throws Exception
    {
        while (xmlReader.moveToNextChild("ext"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 16:
                    return LineReader.readLine(input);
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return null;
    }

    /**
     * Returns the val attribute of the first useLocalDpi child, false when absent; it is stored as
     * the entry's hidden flag and written back as useLocalDpi.
     */
    private boolean readHiddenFlag()
    {
        while (xmlReader.moveToNextChild("ext"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 17:
                    return xmlReader.getBoolAttribute("val", false);
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return false;
    }

    /**
     * Parses the first cNvPr child into DrawingProps; a dgm14 prefix marks extended markup.
     */
    private DrawingProps readDiagramPr() throws Exception
    {
        while (xmlReader.moveToNextChild("ext"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 18:
                    if ("dgm14".equals(xmlReader.getPrefix()))
                        input.getReadState().setHasExtendedMarkup(true);
                    return readCNvPr();
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return null;
    }

    private Fill2 readHiddenFill(ElementProperties bw) throws Exception
    {
        while (xmlReader.moveToNextChild("ext"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 19:
                    // Unlike the other helpers, any hiddenFill child marks extended markup
                    // regardless of prefix.
                    input.getReadState().setHasExtendedMarkup(true);
                    return readHiddenFillBody(bw);
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return null;
    }

    /**
     * Any of the six fill kinds, noFill through solidFill at indexes 20 to 25, is parsed by
     * FillParser and returned at once, so later children are not read.
     */
    private Fill2 readHiddenFillBody(ElementProperties bw) throws Exception
    {
        while (xmlReader.moveToNextChild("hiddenFill"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    if (bw.getFill() != null)
                    {
                        reportUnexpectedTag(xmlReader);
                        break;
                    }
                    return FillParser.parseFill(input);
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return null;
    }

    /**
     * id defaults to 0 and name to null when absent; hlinkClick and hlinkHover children become the
     * click and hover links, and a repeated one replaces the earlier.
     */
    private DrawingProps readCNvPr() throws Exception
    {
        int id = xmlReader.getIntAttribute("id", 0);
        String name = xmlReader.getAttribute("name", null);
        DrawingProps shadow = new DrawingProps(id, name);
        while (xmlReader.moveToNextChild("cNvPr"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 26:
                    shadow.setClickLink(HyperlinkParser.parse(input));
                    break;
                case 27:
                    shadow.setHoverLink(HyperlinkParser.parse(input));
                    break;
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return shadow;
    }

    /**
     * Parses the first svgBlip child as a blip, stored as the entry's image.
     */
    private PictureData readDataModel() throws Exception
    {
        while (xmlReader.moveToNextChild("ext"))
        {
            switch (extensionIds.indexOf(xmlReader.getLocalName()))
            {
                case 28:
                    return FillParser.readBlip(input);
                default:
                    reportUnexpectedTag(xmlReader);
                    break;
            }
        }
        return null;
    }

    // Collects the data of every part referenced by an "embed" attribute, at any depth
    private void readEmbeds(String tag, ElementProperties bw) throws Exception
    {
        while (xmlReader.moveToNextChild(tag))
        {
            String rId;
            // Only a non-empty embed attribute is recorded; data is null when the id names no
            // related part, and the writer then removes that attribute.
            if (StringUtil.hasValue(rId = xmlReader.getAttribute("embed", "")))
            {
                byte[] data = input.hasRelatedPart(rId) ? input.getRelatedPartData(rId) : null;
                bw.getEmbeddedParts().add(rId, data);
            }
            // Recursion uses the child's own name as end tag, so nested embeds are found at any
            // depth; empty elements have no end tag to wait for.
            if (!xmlReader.isEmptyElement())
                readEmbeds(xmlReader.getLocalName(), bw);
            xmlReader.moveNext();
        }
    }

    /**
     * A parsed range goes into the text body; otherwise the raw XML is kept so the writer can emit
     * it as is.
     */
    private void readDataLabelsRange(ElementProperties bw, String ext) throws Exception
    {
        FormatSource range;
        if ((range = ChartExtensionReader.readDataLabelsRange(input)) != null)
            bw.getTextBody().setDataLabelsRange(range);
        else
            bw.setText(ext);
    }

    /**
     * Keeps both the parsed unique id and the raw XML; the writer uses the raw text when the id
     * equals the empty value.
     */
    private void readChartUri(ElementProperties bw, String ext)
    {
        bw.setBounds(ChartExtensionReader.readUniqueId(input));
        bw.setText(ext);
    }

    /**
     * One table serves tag names, uris and attribute names, so each case number in this class is a
     * position here; inserting or reordering an entry shifts every case after it.
     */
    private static final KeywordTable extensionIds = new KeywordTable(
            "ext", "{E40237B7-FDA0-4F09-8148-C483321AD2D9}",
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
            "w",
            "h",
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
            "svgBlip");
}
