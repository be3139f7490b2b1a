/*
 * Writes a list of ElementProperties back as an extLst element under a chosen prefix, one ext
 * child per entry. Each entry's uri, looked up in extensionUris, picks a writer that rebuilds
 * typed markup from the entry's properties. Other uris fall back to the raw XML kept on read, with
 * embedded part ids rewritten. Some typed writers also fall back to raw text, or write nothing,
 * when the property they need is missing. All output goes to the DocxWriter's current part writer.
 */
package tika.words;

import java.util.Iterator;
import java.util.Map;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ExtensionList;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class ExtensionWriter
{
    static void writeExtensions(ExtensionList<ElementProperties> extensions, DocxWriter x) throws Exception
    {
        // Uses the "a" prefix and declares no namespace on the list element.
        writeExtensions("a", null, extensions, x);
    }

    static void writeExtensions(String prefix, ExtensionList<ElementProperties> extensions, DocxWriter x) throws Exception
    {
        writeExtensions(prefix, null, extensions, x);
    }

    static void writeExtensions(String prefix, String namespace, ExtensionList<ElementProperties> extensions, DocxWriter x) throws Exception
    {
        // A null or empty list writes nothing, not even an empty extLst.
        if (extensions == null || extensions.getCount() == 0)
            return;

        String tag = MessageFormatter.format("{0}:extLst", prefix);
        DocxPartWriter dest = x.getCurrentWriter();
        dest.writeStartElement(tag);
        // The prefix's xmlns declaration is added only when a namespace is given; otherwise it
        // must already be in scope.
        if (StringUtil.hasValue(namespace))
            dest.writeAttribute(MessageFormatter.format("xmlns:{0}", prefix), namespace);

        for (ElementProperties bw : extensions.getValues())
        {
            // Null values are skipped without output.
            if (bw == null) continue;
            // Index into extensionUris, chosen by the extension's uri
            switch (extensionUris.indexOf(bw.getUri()))
            {
                // Positions here differ from the reader's table: the hiddenLine uri is 3 here but
                // 9 there, so the two switches cannot share numbers.
                case 0:
                    writeCNvPrExt(x, bw);
                    break;
                case 1:
                    writeHiddenFillExt(x, bw);
                    break;
                case 2:
                    writeLocalDpiExt(x, bw);
                    break;
                case 3:
                    writeHiddenLineExt(x, bw);
                    break;
                case 4:
                    writeChartExt(bw, x, prefix);
                    break;
                case 5:
                    writeDataLabelsExt(bw, x, prefix);
                    break;
                case 6:
                    writeUniqueIdExt(bw, x, prefix);
                    break;
                case 7:
                    writeWebVideoExt(bw, x);
                    break;
                case 8:
                    writeDataModelExt(bw, x);
                    break;
                case 9:
                    writeSvgBlipExt(bw, x, prefix);
                    break;
                default:
                    writeExtContent(bw, x);
                    break;
            }
        }
        dest.writeEndElement(tag);
    }

    /**
     * Rebuilds dataModelExt with relId taken from the alt text the reader stored; minVer and both
     * namespace declarations come from OoxmlNamespaces.
     */
    private static void writeDataModelExt(ElementProperties bw, DocxWriter x)
    {
        DocxPartWriter dest = x.getCurrentWriter();
        dest.writeStartElementWithAttributes("a:ext", new Object[]{"uri", bw.getUri()});
        dest.writeAttribute("xmlns:a", OoxmlNamespaces.getNamespace(6, false));
        dest.writeStartElement("dsp:dataModelExt");
        dest.addAttribute("minVer", OoxmlNamespaces.getNamespace(8, false));
        dest.addAttribute("relId", bw.getAltText());
        dest.writeAttribute("xmlns:dsp", OoxmlNamespaces.getNamespace(24, false));
        dest.writeEndElement("dsp:dataModelExt");
        dest.writeEndElement("a:ext");
    }

    private static void writeWebVideoExt(ElementProperties bw, DocxWriter x) throws Exception
    {
        DocxPartWriter dest = x.getCurrentWriter();
        // Without parsed video properties the raw XML is written instead.
        if (bw.getGlow() != null)
        {
            dest.writeStartElementWithAttributes("a:ext", new Object[]{"uri", bw.getUri()});
            dest.writeStartElementWithAttributes("wp15:webVideoPr",
                    new Object[]{"xmlns:wp15", "http://schemas.microsoft.com/office/word/2012/wordprocessingDrawing"});

            ChartSpec video = bw.getGlow();
            dest.addAttribute("embeddedHtml", video.getTitle());
            // h and w are formatted through NumberParser, and the title is written as
            // embeddedHtml.
            dest.addAttribute("h", NumberParser.formatNumber(video.getHeight()));
            dest.addAttribute("w", NumberParser.formatNumber(video.getWidth()));

            dest.writeEndElement("wp15:webVideoPr");
            dest.writeEndElement("a:ext");
            return;
        }
        writeExtContent(bw, x);
    }

    private static void writeDataLabelsExt(ElementProperties bw, DocxWriter x, String prefix) throws Exception
    {
        DocxPartWriter dest = x.getCurrentWriter();
        // With no parsed range the raw XML is written if there is any; otherwise the entry
        // produces no output.
        if (bw.getTextBody().getDataLabelsRange() == null)
        {
            if (!MessageFormatter.isNullOrEmpty(bw.getText()))
                writeExtContent(bw, x);
            return;
        }

        dest.writeStartElementWithAttributes(prefix + ":ext", new Object[]{"uri", bw.getUri()});
        dest.writeAttribute("xmlns:c15", "http://schemas.microsoft.com/office/drawing/2012/chart");

        dest.writeStartElement("c15:datalabelsRange");
        // The range's formula text goes into c15:f and its cached values into c15:dlblRangeCache.
        dest.writeElementWithText("c15:f", bw.getTextBody().getDataLabelsRange().getFormula().getValue());
        OfficeXmlWriter.writeDataCache("c15:dlblRangeCache", bw.getTextBody().getDataLabelsRange().getCache(), x, false);

        dest.writeEndElement("c15:datalabelsRange");
        dest.writeEndElement(prefix + ":ext");
    }

    private static void writeUniqueIdExt(ElementProperties bw, DocxWriter x, String prefix) throws Exception
    {
        DocxPartWriter dest = x.getCurrentWriter();
        // An id equal to BinaryAttrValue.EMPTY counts as not parsed, so the raw XML, if any, is
        // used instead.
        if (BinaryAttrValue.areEqual(bw.getBounds(), BinaryAttrValue.EMPTY))
        {
            if (!MessageFormatter.isNullOrEmpty(bw.getText()))
                writeExtContent(bw, x);
            return;
        }

        dest.writeStartElementWithAttributes(prefix + ":ext", new Object[]{"uri", bw.getUri()});
        dest.writeAttribute("xmlns:c16", "http://schemas.microsoft.com/office/drawing/2014/chart");

        // The id is formatted with the "B" specifier and upper-cased before being written as val.
        dest.writeElementWithAttribute("c16:uniqueId", "val", MessageFormatter.toUpper(bw.getBounds().format("B")));
        dest.writeEndElement(prefix + ":ext");
    }

    // Writes the stored raw XML, replacing the original embed ids with ids of the re-encoded parts
    private static void writeExtContent(ElementProperties bw, DocxWriter x) throws Exception
    {
        // formatText receives the compliance setting, so the raw text can vary with it.
        String xml = bw.formatText(x.getCompliance());
        for (Iterator iterator = bw.getEmbeddedParts().iterator(); iterator.hasNext();)
        {
            Map.Entry r = (Map.Entry) iterator.next();
            // Matches only the exact form space, r:embed, double-quoted id; e.g. with key rId3 the
            // text ' r:embed="rId3"' becomes the id encodeData returns for the stored bytes, or is
            // removed when no data was found on read.
            String old = MessageFormatter.format(" r:embed=\"{0}\"", r.getKey());
            String value = r.getValue() == null ? "" :
                    MessageFormatter.format(" r:embed=\"{0}\"", x.encodeData((byte[]) r.getValue()));
            // String.replace changes every occurrence, so two references to the same old id both
            // get the new one.
            xml = xml.replace(old, value);
        }
        x.getCurrentWriter().writeRaw(xml);
    }

    private static void writeSvgBlipExt(ElementProperties bw, DocxWriter x, String prefix) throws Exception
    {
        DocxPartWriter dest = x.getCurrentWriter();
        dest.writeStartElementWithAttributes(prefix + ":ext", new Object[]{"uri", bw.getUri()});
        dest.writeStartElement("asvg:svgBlip");
        dest.writeAttribute("xmlns:asvg", "http://schemas.microsoft.com/office/drawing/2016/SVG/main");

        NodeUtils.writeBlip(bw.getImage(), x);

        dest.writeEndElement("asvg:svgBlip");
        dest.writeEndElement(prefix + ":ext");
    }

    private static void writeChartExt(ElementProperties bw, DocxWriter x, String prefix) throws Exception
    {
        DocxPartWriter dest = x.getCurrentWriter();
        dest.writeStartElementWithAttributes(prefix + ":ext", new Object[]{"uri", bw.getUri()});
        dest.writeAttribute("xmlns:c15", "http://schemas.microsoft.com/office/drawing/2012/chart");

        // The chart extension content is written under the c15 prefix declared just above.
        OfficeXmlWriter.writeChartExtension("c15", bw.getScene(), x);
        dest.writeEndElement(prefix + ":ext");
    }

    private static void writeHiddenLineExt(DocxWriter x, ElementProperties bw) throws Exception
    {
        writeExtOpen(x, bw);
        // The outline stored by the reader's hiddenLine path is written back as a14:hiddenLine.
        NodeUtils.writeLine("a14:hiddenLine", bw.getOutline(), x);
        writeExtClose(x);
    }

    private static void writeLocalDpiExt(DocxWriter x, ElementProperties bw)
    {
        DocxPartWriter dest = x.getCurrentWriter();
        writeExtOpen(x, bw);
        dest.writeStartElementWithAttributes("a14:useLocalDpi",
                new Object[]{"xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main"});
        // The entry's hidden flag, read from useLocalDpi's val, is written back under the same
        // name.
        dest.writeBooleanElement("val", bw.isHidden());
        dest.writeEndElement("a14:useLocalDpi");
        writeExtClose(x);
    }

    private static void writeExtOpen(DocxWriter x, ElementProperties bw)
    {
        // Which namespace is declared for the a prefix depends on whether the writer's compliance
        // equals 2.
        String ns = OoxmlNamespaces.getNamespace(6, x.getCompliance() == 2);
        x.getCurrentWriter().writeStartElementWith2Attributes("a:ext", "uri", bw.getUri(), "xmlns:a", ns);
    }

    private static void writeExtClose(DocxWriter x)
    {
        x.getCurrentWriter().writeEndElement("a:ext");
    }

    private static void writeHiddenFillExt(DocxWriter x, ElementProperties bw) throws Exception
    {
        // Entries without a fill produce no output at all, with no raw-text fallback.
        if (bw.getFill() == null) return;
        Fill2 fill = bw.getFill();

        DocxPartWriter dest = x.getCurrentWriter();
        writeExtOpen(x, bw);
        dest.writeStartElementWithAttributes("a14:hiddenFill",
                new Object[]{"xmlns:a14", "http://schemas.microsoft.com/office/drawing/2010/main"});
        NodeUtils.writeFill(fill, x, false);
        dest.writeEndElement("a14:hiddenFill");
        writeExtClose(x);
    }

    private static void writeCNvPrExt(DocxWriter x, ElementProperties bw) throws Exception
    {
        // Entries without DrawingProps produce no output at all.
        if (bw.getShadow() == null) return;
        DrawingProps shadow = bw.getShadow();

        writeExtOpen(x, bw);
        DocxPartWriter dest = x.getCurrentWriter();
        dest.writeStartElementWithAttributes("dgm14:cNvPr",
                new Object[]{"xmlns:dgm14", "http://schemas.microsoft.com/office/drawing/2010/diagram"});
        // A missing id on read came back as 0 and is written as "0".
        dest.addAttribute("id", Integer.toString(shadow.getId()));
        dest.addAttribute("name", shadow.getName());
        Hyperlink link;
        if ((link = shadow.getClickLink()) != null)
            NodeUtils.writeHyperlink("a:hlinkClick", link.getId(), link.getTargetFrame(), link.getTooltip(), link.getExtensions(), x);
        if ((link = shadow.getHoverLink()) != null)
            NodeUtils.writeHyperlink("a:hlinkHover", link.getId(), link.getTargetFrame(), link.getTooltip(), link.getExtensions(), x);

        dest.writeEndElement("dgm14:cNvPr");
        writeExtClose(x);
    }

    /**
     * This order fixes the case numbers in writeExtensions; adding a uri needs a new entry here
     * and a matching case there.
     */
    private static final KeywordTable extensionUris = new KeywordTable(
            "{E40237B7-FDA0-4F09-8148-C483321AD2D9}",
            "{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}",
            "{28A0092B-C50C-407E-A947-70E740481C1C}",
            "{91240B29-F687-4F45-9708-019B960494DF}",
            "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}",
            "{02D57815-91ED-43cb-92C2-25804820EDAC}",
            "{C3380CC4-5D6E-409C-BE32-E72D297353CC}",
            "{C809E66F-F1BF-436E-b5F7-EEA9579F0CBA}",
            "http://schemas.microsoft.com/office/drawing/2008/diagram",
            "{96DAC541-7B7A-43D3-8B79-37D633B846F1}");
}
