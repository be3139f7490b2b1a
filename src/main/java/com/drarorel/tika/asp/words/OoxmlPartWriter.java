/*
 * Static writers for a Word export: XPath selection over the document's node tree, DrawingML chart
 * groups and diagram drawings, the people and web-extension task-pane parts, nFib value names, and
 * the RTF font table. XML output goes to the visitor's current XmlWriter as matched start and
 * close calls. A new part is pushed as the current writer before it is filled and popped
 * afterwards. For XPath, document nodes are wrapped as DOM nodes. The wrappers made during one
 * selection share a map, so each node gets a single wrapper and identity checks on wrappers match
 * identity on the nodes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteArrayUtils;
import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.CharsetUtil;
import com.drarorel.tika.asp.words.internal.DomNodeAdapter;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.ExceptionUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.XPathFactoryProvider;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * The class is a TernaryOperator only through combine; all other members are static and need no
 * instance.
 */
class OoxmlPartWriter implements TernaryOperator
{
    /**
     * Returns every node that matches the expression, in the order the XPath engine returns them.
     * A null expression gives an empty list instead of an error. The expression is compiled again
     * on each call.
     */
    static NodeList selectNodes(Node node, String s)
    {
        if (s == null)
            return new NodeList<>(new ArrayList<>());
        try
        {
            final XPath xPath = XPathFactoryProvider.getXPathFactory().newXPath();
            // The wrapper built here starts a fresh cache, so node identity is shared only within
            // this one evaluation. The cast below works because each node the engine returns is
            // one of the wrappers it walked through.
            final org.w3c.dom.NodeList list = (org.w3c.dom.NodeList)xPath.compile(s).evaluate(new XPathNodeWrapper(node), XPathConstants.NODESET);
            final List list2 = new ArrayList<>();
            for (int i = 0; i < list.getLength(); ++i)
                list2.add(((DomNodeAdapter)list.item(i)).get());
            return new NodeList<>(list2);
        }
        catch (XPathExpressionException t)
        {
            // If handle returns, the expression error still escapes as an unchecked
            // IllegalStateException wrapping the original, so callers do not declare
            // XPathExpressionException.
            ExceptionUtils.handle(t);
            throw new IllegalStateException(t);
        }
    }
    
    /**
     * Like selectNodes, but uses XPathConstants.NODE, which in JAXP yields the first matching node
     * in document order, or null when nothing matches. A null expression also returns null.
     */
    static Node selectNode(Node node, final String s)
    {
        if (s == null)
            return null;
        try
        {
            final String expression = s;
            final XPath xPath = XPathFactoryProvider.getXPathFactory().newXPath();
            final DomNodeAdapter adapter = (DomNodeAdapter)xPath.compile(expression).evaluate(new XPathNodeWrapper(node), XPathConstants.NODE);
            // The engine hands back a wrapper; it is unwrapped so the caller gets the document
            // node.
            if (adapter != null)
                return (Node)adapter.get();
            return null;
        }
        catch (XPathExpressionException t)
        {
            ExceptionUtils.handle(t);
            throw new IllegalStateException(t);
        }
    }
    
    // Reuses the wrapper already cached for the node, if any.
    private static DomNodeAdapter wrapNode(final Node node, final Map<Node, DomNodeAdapter> map)
    {
        // A null node stays null, so the XPath engine sees a missing parent, sibling or child
        // where the tree has none.
        if (node == null)
            return null;
        // A node seen before in this evaluation keeps the same wrapper. Otherwise the new
        // wrapper's constructor adds itself to the map, so the next lookup finds it.
        if (map.containsKey(node))
            return map.get(node);
        return new XPathNodeWrapper(node, map);
    }
    
    @Override
    public double combine(final double n, final double n2, final double n3)
    {
        // Sum of the first two operands divided by the third; for example 2, 4 and 3 give 2.0. A
        // zero divisor follows double arithmetic, giving an infinity or NaN rather than an
        // exception.
        return (n + n2) / n3;
    }
    
    /**
     * Turns shading off on the shape's image data when either of two tests passes. The first test
     * passes when all four border colours equal the background colour. The second passes when all
     * four border styles are the single value none. A test with any of its declarations missing is
     * skipped, and both tests may set the same flag.
     */
    static void applyBorderNoShade(final PropertySet propertySet, final Shape shape)
    {
        final CssDeclaration value = propertySet.get("background-color");
        final CssDeclaration value2 = propertySet.get("border-top-color");
        final CssDeclaration value3 = propertySet.get("border-right-color");
        final CssDeclaration value4 = propertySet.get("border-bottom-color");
        final CssDeclaration value5 = propertySet.get("border-left-color");
        // All five colour declarations must be present. Each border colour is compared with the
        // background through sameAs, so a red background with red borders on all four sides turns
        // shading off.
        if (value != null && value2 != null && value3 != null && value4 != null && value5 != null
                && value.getValue().sameAs(value2.getValue()) && value.getValue().sameAs(value3.getValue())
                && value.getValue().sameAs(value4.getValue()) && value.getValue().sameAs(value5.getValue()))
            shape.getLayoutDelegate().getImageData().setNoShade(true);
        final CssDeclaration value11 = propertySet.get("border-top-style");
        final CssDeclaration value12 = propertySet.get("border-right-style");
        final CssDeclaration value13 = propertySet.get("border-bottom-style");
        final CssDeclaration value14 = propertySet.get("border-left-style");
        // matchesSingle requires each side to be exactly none. One missing side or one other style
        // leaves shading unchanged.
        if (value11 != null && value11.getValue().matchesSingle(CssValue.NONE) && value12 != null && value12.getValue().matchesSingle(CssValue.NONE) && value13 != null && value13.getValue().matchesSingle(CssValue.NONE) && value14 != null && value14.getValue().matchesSingle(CssValue.NONE))
            shape.getLayoutDelegate().getImageData().setNoShade(true);
    }
    
    static void writeChart(final ChartGroupBase chartGroupBase, final OoxmlExportVisitor ooxmlExportVisitor, final boolean b) throws Exception {
        // The element name is resolved before anything is written, so an unknown chart type throws
        // and leaves the writer untouched.
        final String chartTypeName = chartTypeName(chartGroupBase.getChartType(), b);
        ooxmlExportVisitor.getCurrentWriter().writeStartElement(chartTypeName);
        writeChartContents(chartGroupBase, ooxmlExportVisitor, b);
        ooxmlExportVisitor.getCurrentWriter().closeElementNamed(chartTypeName);
    }
    
    /**
     * Maps the chart type code to its element name, passing the flag b unchanged to prefixedName;
     * for example 10 gives the name built from barChart and 12 the one built from ofPieChart.
     * Codes outside 0 to 15 throw IllegalArgumentException.
     */
    private static String chartTypeName(final int n, final boolean b) {
        switch (n) {
            case 0: {
                return SfntReader.prefixedName("areaChart", b);
            }
            case 1: {
                return SfntReader.prefixedName("area3DChart", b);
            }
            case 2: {
                return SfntReader.prefixedName("lineChart", b);
            }
            case 3: {
                return SfntReader.prefixedName("line3DChart", b);
            }
            case 4: {
                return SfntReader.prefixedName("stockChart", b);
            }
            case 5: {
                return SfntReader.prefixedName("radarChart", b);
            }
            case 6: {
                return SfntReader.prefixedName("scatterChart", b);
            }
            case 7: {
                return SfntReader.prefixedName("pieChart", b);
            }
            case 8: {
                return SfntReader.prefixedName("pie3DChart", b);
            }
            case 9: {
                return SfntReader.prefixedName("doughnutChart", b);
            }
            case 10: {
                return SfntReader.prefixedName("barChart", b);
            }
            case 11: {
                return SfntReader.prefixedName("bar3DChart", b);
            }
            case 12: {
                return SfntReader.prefixedName("ofPieChart", b);
            }
            case 13: {
                return SfntReader.prefixedName("surfaceChart", b);
            }
            case 14: {
                return SfntReader.prefixedName("surface3DChart", b);
            }
            case 15: {
                return SfntReader.prefixedName("bubbleChart", b);
            }
            default: {
                throw new IllegalArgumentException("Unexpected Dml chart type");
            }
        }
    }
    
    /**
     * Reads the group's chart properties by integer key and writes each value that is present. A
     * null value writes nothing. The order of the writes sets the order of the child elements in
     * the output, so moving a block changes the XML produced.
     */
    private static void writeChartContents(final ChartGroupBase chartGroupBase, final OoxmlExportVisitor ooxmlExportVisitor, final boolean b) throws Exception {
        final XmlWriter currentWriter = ooxmlExportVisitor.getCurrentWriter();
        final ChartProperties chartProperties = chartGroupBase.getChartData();
        // Enumerated properties are stored as Integer and turned into attribute text by
        // ChartEnumParser. Plain numeric and boolean properties, such as wireframe or gapWidth,
        // are passed to the writer as they are.
        final Object value = chartProperties.getValue(15);
        if (value != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("barDir", b), "val", ChartEnumParser.formatBarDirection((int)value));
        }
        final Object value2 = chartProperties.getValue(28);
        if (value2 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("ofPieType", b), "val", ChartEnumParser.formatChartKind((int)value2));
        }
        final Object value3 = chartProperties.getValue(32);
        if (value3 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("radarStyle", b), "val", ChartEnumParser.formatRadarStyle((int)value3));
        }
        final Object value4 = chartProperties.getValue(33);
        if (value4 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("scatterStyle", b), "val", ChartEnumParser.formatLineStyle((int)value4));
        }
        final Object value5 = chartProperties.getValue(35);
        if (value5 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("wireframe", b), "val", value5);
        }
        final Object value6 = chartProperties.getValue(12);
        if (value6 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("grouping", b), "val", ChartEnumParser.formatBarGrouping((int)value6));
        }
        final Object value7 = chartProperties.getValue(14);
        if (value7 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("varyColors", b), "val", value7);
        }
        // Only the presence of key 13 is checked; DocxPartWriter.writeChart receives the whole
        // group, not this value.
        if (chartProperties.getValue(13) != null) {
            DocxPartWriter.writeChart(chartGroupBase, ooxmlExportVisitor);
        }
        final Object value8 = chartProperties.getValue(3);
        if (value8 != null) {
            SfntReader.writeDataLabels((ChartDataLabelCollection)value8, ooxmlExportVisitor, b);
        }
        final Object value9 = chartProperties.getValue(4);
        // The raw value at key 5 is unboxed to boolean before key 4 is checked, so it must hold a
        // Boolean whenever this method runs; a null there would throw NullPointerException.
        final boolean booleanValue2 = (boolean)chartProperties.getRawValue(5);
        if (value9 != null) {
            SfntReader.writeShapeElement(SfntReader.prefixedName("dropLines", b), (ChartShapeProperties)value9, ooxmlExportVisitor, booleanValue2, b);
        }
        final Object value10 = chartProperties.getValue(6);
        // Key 7 is likewise unboxed unconditionally and is used as the flag for the hiLowLines
        // element.
        final boolean booleanValue3 = (boolean)chartProperties.getRawValue(7);
        if (value10 != null) {
            SfntReader.writeShapeElement(SfntReader.prefixedName("hiLowLines", b), (ChartShapeProperties)value10, ooxmlExportVisitor, booleanValue3, b);
        }
        final Object value11 = chartProperties.getValue(11);
        if (value11 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("gapWidth", b), "val", value11);
        }
        final Object value12 = chartProperties.getValue(10);
        if (value12 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("gapDepth", b), "val", value12);
        }
        final Object value13 = chartProperties.getValue(16);
        if (value13 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("shape", b), "val", ChartEnumParser.formatShape3D((int)value13));
        }
        final Object value14 = chartProperties.getValue(17);
        if (value14 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("overlap", b), "val", value14);
        }
        final Object value15 = chartProperties.getValue(31);
        if (value15 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("splitType", b), "val", ChartEnumParser.formatLabelValueSource((int)value15));
        }
        final Object value16 = chartProperties.getValue(30);
        if (value16 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("splitPos", b), "val", value16);
        }
        final Object value17 = chartProperties.getValue(27);
        // Key 27 holds an int array handed to writeCustomSplit, which writes it with the same
        // writer and flag.
        if (value17 != null) {
            SfntReader.writeCustomSplit((int[])value17, currentWriter, b);
        }
        final Object value18 = chartProperties.getValue(29);
        if (value18 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("secondPieSize", b), "val", value18);
        }
        final Object value19 = chartProperties.getValue(8);
        if (value19 != null) {
            // Unlike keys 5 and 7, the raw value at key 9 is read and unboxed only when serLines
            // at key 8 is present.
            SfntReader.writeShapeElement(SfntReader.prefixedName("serLines", b), (ChartShapeProperties)value19, ooxmlExportVisitor, (boolean)chartProperties.getRawValue(9), b);
        }
        final Object value20 = chartProperties.getValue(18);
        if (value20 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("bubble3D", b), "val", value20);
        }
        final Object value21 = chartProperties.getValue(19);
        if (value21 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("bubbleScale", b), "val", value21);
        }
        final Object value22 = chartProperties.getValue(20);
        if (value22 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("showNegBubbles", b), "val", value22);
        }
        final Object value23 = chartProperties.getValue(21);
        if (value23 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("sizeRepresents", b), "val", ChartEnumParser.formatAreaOrWall((int)value23));
        }
        final Object value24 = chartProperties.getValue(22);
        if (value24 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("firstSliceAng", b), "val", value24);
        }
        final Object value25 = chartProperties.getValue(23);
        if (value25 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("holeSize", b), "val", value25);
        }
        final Object value26 = chartProperties.getValue(26);
        if (value26 != null) {
            SfntReader.writeUpDownBars((ChartGroupOptions)value26, ooxmlExportVisitor, b);
        }
        final Object value27 = chartProperties.getValue(24);
        if (value27 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("marker", b), "val", value27);
        }
        final Object value28 = chartProperties.getValue(25);
        if (value28 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("smooth", b), "val", value28);
        }
        final Object labels = chartProperties.getValue(34);
        if (labels != null) {
            SfntReader.writeBandFormats((LabelList)labels, ooxmlExportVisitor, b);
        }
        // Keys 0, 1 and 2 each write an axId element in that order, so a group can carry up to
        // three axis ids.
        final Object value29 = chartProperties.getValue(0);
        if (value29 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("axId", b), "val", value29);
        }
        final Object value30 = chartProperties.getValue(1);
        if (value30 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("axId", b), "val", value30);
        }
        final Object value31 = chartProperties.getValue(2);
        if (value31 != null) {
            currentWriter.writeElementWithAttrs(SfntReader.prefixedName("axId", b), "val", value31);
        }
        final Object value32 = chartProperties.getValue(36);
        if (value32 != null) {
            // The extension list takes the prefix from namespacePrefix(b) rather than a prefixed
            // element name.
            ExtensionListWriter.writeExtensionList(SfntReader.namespacePrefix(b), (EndMarkerMap)value32, ooxmlExportVisitor);
        }
    }
    
    static void writeDrawing(final ShapeBase shapeBase, final OoxmlExportVisitor ooxmlExportVisitor) throws Exception {
        final XmlWriter currentWriter = ooxmlExportVisitor.getCurrentWriter();
        // The strict flag is true only for ISO_29500_2008_STRICT compliance. It selects which
        // namespace URIs the lookups below return.
        final boolean b = ooxmlExportVisitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        currentWriter.startInlineElement("dsp:drawing");
        // The namespaces for the dgm, dsp and a prefixes are declared on the root element, so
        // every descendant written by writeGroup can use them.
        currentWriter.writeAttributeIfNotEmpty("xmlns:dgm", OoxmlNamespaces.lookupNamespace(8, b));
        currentWriter.writeAttributeIfNotEmpty("xmlns:dsp", OoxmlNamespaces.lookupNamespace(24, b));
        currentWriter.writeAttributeIfNotEmpty("xmlns:a", OoxmlNamespaces.lookupNamespace(6, b));
        writeGroup("dsp:spTree", shapeBase, ooxmlExportVisitor);
        // endDocument finishes the output after the shape tree; no closeElementNamed is issued for
        // dsp:drawing here.
        currentWriter.endDocument();
    }
    
    /**
     * A DrawingML text body under the given name: the body properties, the list style and the
     * paragraphs, as ColorParser.parse reads them back.
     */
    static void writeTextBody(final String name, final ElementContainer body, final OoxmlExportVisitor ooxmlExportVisitor) throws Exception {
        final XmlWriter currentWriter = ooxmlExportVisitor.getCurrentWriter();
        currentWriter.writeStartElement(name);
        // The body's own properties come first, then each child is written in collection order by
        // NodeUtils.writeNode.
        NodeUtils.writeBodyProperties("a:bodyPr", body.getSectionProperties(), ooxmlExportVisitor);
        NodeUtils.writeGeometry(body.getCharProperties(), ooxmlExportVisitor);
        for (ShapeGroup paragraph : body.getChildren()) {
            NodeUtils.writeNode(paragraph, ooxmlExportVisitor);
        }
        currentWriter.closeElementNamed(name);
    }

    /**
     * Writes one diagram shape as dsp:sp. The modelId comes from the container's toString, and
     * writeAttributeIfNotEmpty leaves it out when that text is empty.
     */
    private static void writeShape(final DmlShape dmlShape, final OoxmlExportVisitor ooxmlExportVisitor) throws Exception {
        final XmlWriter currentWriter = ooxmlExportVisitor.getCurrentWriter();
        currentWriter.writeStartElement("dsp:sp");
        currentWriter.writeAttributeIfNotEmpty("modelId", dmlShape.getContainer().toString());
        NodeUtils.writeElement("dsp", (ShapeWrapper)dmlShape, ooxmlExportVisitor);
        NodeUtils.writeShapeSettings("dsp", (ShapePropertiesHolder)dmlShape, ooxmlExportVisitor);
        SfntReader.writeStyleRefs("dsp", dmlShape.getShapeStyle(), ooxmlExportVisitor);
        // dsp:txBody and dsp:txXfrm are written together, and only for shapes that have a text
        // body.
        if (dmlShape.getTxBody() != null) {
            writeTextBody("dsp:txBody", dmlShape.getTxBody().getParaProps(), ooxmlExportVisitor);
            NodeUtils.writeElement("dsp:txXfrm", dmlShape.getTxBody().getRunProps(), ooxmlExportVisitor);
        }
        currentWriter.closeElementNamed("dsp:sp");
    }
    
    /**
     * Writes a group under the given element name, then its children, recursing into nested
     * groups. The drawing root is named dsp:spTree and each nested group dsp:grpSp. Child kind 0
     * is written as a shape and kind 3 as a group. Children of any other kind are passed over
     * without output.
     */
    private static void writeGroup(final String s, final ShapeBase shapeBase, final OoxmlExportVisitor ooxmlExportVisitor) throws Exception {
        final XmlWriter currentWriter = ooxmlExportVisitor.getCurrentWriter();
        currentWriter.writeStartElement(s);
        NodeUtils.writeElement("dsp", shapeBase.getShapeData(), ooxmlExportVisitor);
        // The group's shape data is cast to AbstractShapeContainer, so a group must carry that
        // type for its group properties.
        NodeUtils.writeGroupShapeProperties("dsp", (AbstractShapeContainer)shapeBase.getShapeData(), ooxmlExportVisitor);
        final Iterator iterator = shapeBase.getChildNodes().iterator();
        while (iterator.hasNext()) {
            final ShapeBase obj = (ShapeBase)iterator.next();
            switch (obj.getShapeData().getShapeKind()) {
                case 0: {
                    writeShape((DmlShape)obj.getShapeData(), ooxmlExportVisitor);
                    break;
                }
                case 3: {
                    writeGroup("dsp:grpSp", obj, ooxmlExportVisitor);
                    break;
                }
            }
        }
        currentWriter.closeElementNamed(s);
    }
    
    /**
     * Opens the graphicFrame element with the prefix from graphicFramePrefix and writes the
     * frame's properties. For frames that are not DrawingML frames, the xfrm element is also
     * written here. The element is left open; writeShapeExtensions writes the DrawingML-frame xfrm
     * and the extensions, then closes it with endElement. The two calls must be paired in that
     * order.
     */
    static void writeGraphicFrame(final ShapeBase shapeBase, final OoxmlExportVisitor ooxmlExportVisitor) throws Exception {
        final ShapeWrapper shapeData = shapeBase.getShapeData();
        final String graphicFramePrefix = graphicFramePrefix(ooxmlExportVisitor, shapeData);
        final XmlWriter currentWriter = ooxmlExportVisitor.getCurrentWriter();
        currentWriter.writeStartElement(MessageFormatter.format("{0}:graphicFrame", graphicFramePrefix));
        final CustomShapeProperties customShapeProperties = (CustomShapeProperties)shapeData;
        NodeUtils.writeElement(graphicFramePrefix, customShapeProperties, ooxmlExportVisitor);
        if (!customShapeProperties.isDrawingMlFrame(customShapeProperties)) {
            NodeUtils.writeElement(MessageFormatter.format("{0}:xfrm", graphicFramePrefix), customShapeProperties.getTransform(), ooxmlExportVisitor);
        }
    }
    
    static void writeShapeExtensions(final OoxmlExportVisitor ooxmlExportVisitor, final ShapeBase shapeBase) throws Exception {
        if (ooxmlExportVisitor != null && shapeBase != null) {
            shapeBase.getShapeData();
        }
        // The shape data must be CustomShapeProperties; any other type throws ClassCastException
        // at this cast.
        final CustomShapeProperties shapeData = (CustomShapeProperties)shapeBase.getShapeData();
        final String graphicFramePrefix = graphicFramePrefix(ooxmlExportVisitor, (ShapeWrapper)shapeData);
        if (shapeData.isDrawingMlFrame(shapeData)) {
            NodeUtils.writeElement(MessageFormatter.format("{0}:xfrm", graphicFramePrefix), shapeData.getTransform(), ooxmlExportVisitor);
        }
        ExtensionListWriter.writeExtensionList(((CustomShapeProperties)shapeBase.getShapeData()).getExtensions(), ooxmlExportVisitor);
        ooxmlExportVisitor.getCurrentWriter().endElement();
    }
    
    /**
     * A DrawingML frame gets the prefix a. Otherwise the prefix is wp under strict compliance and
     * wpg under any other compliance, so a non-DrawingML frame in a strict export opens
     * wp:graphicFrame.
     */
    private static String graphicFramePrefix(final OoxmlExportVisitor visitor, final ShapeWrapper shapeWrapper) {
        shapeWrapper.getShapeKind();
        final boolean b = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        final CustomShapeProperties customShapeProperties;
        return ((customShapeProperties = (CustomShapeProperties)shapeWrapper).isDrawingMlFrame(customShapeProperties) ? "a" : (b ? "wp" : "wpg"));
    }
    
    static void writePeople(final OoxmlExportVisitor ooxmlExportVisitor) throws Exception {
        final DocumentBase document = ooxmlExportVisitor.getDocument();
        // No part is created when the document has no contributors, or when compliance is
        // ECMA_376_2006.
        if (document.getPeople().getCount() == 0 || ooxmlExportVisitor.getCompliance() == OoxmlCompliance.ECMA_376_2006) {
            return;
        }
        final XmlWriter part = ooxmlExportVisitor.createPart("people.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.people+xml", ooxmlExportVisitor.getNameProvider().getPeopleRelType());
        // Pushing the new part makes it the current writer that writePerson uses; the matching pop
        // after endDocument restores the previous writer.
        ooxmlExportVisitor.pushWriter(part);
        part.writeDocumentRoot("w15:people");
        final Iterator<Contributor> iterator = document.getPeople().iterator();
        while (iterator.hasNext()) {
            writePerson(iterator.next(), ooxmlExportVisitor);
        }
        part.endDocument();
        ooxmlExportVisitor.popWriter();
    }
    
    /**
     * Writes one w15:person with its author, and a nested w15:presenceInfo with provider and user
     * ids. The two endElement calls close presenceInfo and then person.
     */
    private static void writePerson(final Contributor contributor, final OoxmlExportVisitor ooxmlExportVisitor) {
        final XmlWriter currentWriter = ooxmlExportVisitor.getCurrentWriter();
        currentWriter.writeStartElement("w15:person");
        currentWriter.writeAttributeIfNotEmpty("w15:author", contributor.getAuthor());
        currentWriter.writeStartElement("w15:presenceInfo");
        currentWriter.writeAttributeIfNotEmpty("w15:providerId", ValueConverter.providerIdToString(contributor.getRevisionType()));
        currentWriter.writeAttributeIfNotEmpty("w15:userId", contributor.getEditor());
        currentWriter.endElement();
        currentWriter.endElement();
    }
    
    static void writeTaskPanes(final MainDocumentWriter mainDocumentWriter) throws Exception {
        final TaskPaneCollection webExtensionTaskPanes = mainDocumentWriter.getDocument().getWebExtensionTaskPanes();
        // An empty collection produces no task-pane part and no relationship.
        if (webExtensionTaskPanes.getCount() == 0) {
            return;
        }
        writeTaskPaneList(mainDocumentWriter, webExtensionTaskPanes);
    }
    
    /**
     * Creates the task-pane part at a fixed path and makes it the current writer. Each pane's web
     * extension is saved through ExtensionXmlWriter.save before its pane element is written, and
     * the string that save returns becomes the r:id of the pane's webextensionref. The writer is
     * popped after endDocument.
     */
    private static void writeTaskPaneList(final MainDocumentWriter mainDocumentWriter, final TaskPaneCollection taskPaneCollection) throws Exception {
        final Ref ref = new Ref((Object)null);
        final XmlWriter writer = mainDocumentWriter.createPartWriter(null, "/word/webextensions/taskpanes.xml", "application/vnd.ms-office.webextensiontaskpanes+xml", mainDocumentWriter.getNameProvider().getTaskPanesRelType(), ref);
        ref.get();
        mainDocumentWriter.pushWriter(writer);
        writer.startInlineElement("wetp:taskpanes");
        writer.writeAttributeIfNotEmpty("xmlns:wetp", "http://schemas.microsoft.com/office/webextensions/taskpanes/2010/11");
        final Iterator<TaskPane> iterator = taskPaneCollection.iterator();
        while (iterator.hasNext()) {
            final TaskPane pane = iterator.next();
            writeTaskPane(writer, pane, ExtensionXmlWriter.save(mainDocumentWriter, writer.getDocument(), pane.getWebExtension()));
        }
        writer.endDocument();
        mainDocumentWriter.popWriter();
    }
    
    /**
     * Writes one pane's dock state, lock, visibility, width and row as attributes, then a
     * self-contained webextensionref element. That element declares the r namespace itself and
     * points to the saved extension through the id s.
     */
    private static void writeTaskPane(final XmlWriter wordmlWriter, final TaskPane taskPane, final String s) {
        wordmlWriter.writeStartElement("wetp:taskpane");
        wordmlWriter.writeAttributeIfNotEmpty("dockstate", ValueConverter.dockStateToString(taskPane.getDockState()));
        wordmlWriter.writeBooleanAttribute("locked", taskPane.isLocked());
        wordmlWriter.writeBooleanAttribute("visibility", taskPane.isVisible());
        wordmlWriter.writeDoubleAttribute("width", taskPane.getWidth());
        wordmlWriter.writeIntAttribute("row", taskPane.getRow());
        // The r namespace URI is looked up at index 0, with the strict flag set when the writer's
        // format equals 2.
        wordmlWriter.writeElementWithAttrs("wetp:webextensionref", "xmlns:r", OoxmlNamespaces.lookupNamespace(0, wordmlWriter.getFormat() == 2), "r:id", s);
        wordmlWriter.closeElementNamed("wetp:taskpane");
    }
    
    /**
     * Gives the name for an nFib value; for example 217 gives Word2000 and 104 gives Word95. An
     * unlisted value returns a fixed message string instead of throwing, so callers can always
     * print the result.
     */
    public static String toString(final int nFibValue) {
        switch (nFibValue) {
            case 192: {
                return "Word97Empty";
            }
            case 193: {
                return "Word97";
            }
            case 194: {
                return "Word97BiDi";
            }
            case 217: {
                return "Word2000";
            }
            case 257: {
                return "Word2002";
            }
            case 268: {
                return "Word2003";
            }
            case 274: {
                return "Word2007";
            }
            case 101: {
                return "Word60ForWin";
            }
            case 103: {
                return "Word60ForMac";
            }
            case 106: {
                return "Value106";
            }
            case 104: {
                return "Word95";
            }
            default: {
                return "Unknown NFibValue value.";
            }
        }
    }
    
    static void writeFontTable(final RtfWriterContext rtfWriterContext) throws Exception {
        final RtfTokenWriter writer = rtfWriterContext.getWriter();
        // The font table group is opened with code page 1252 as the encoding. Each writeFont later
        // switches to its own font's code page and does not restore it, so after return the writer
        // holds the last font's encoding.
        writer.doubleNewLine();
        writer.setEncoding(Encodings.getEncoding(1252));
        writer.writeGroupedControlWord("\\fonttbl");
        final FontInfoCollection fontInfos = rtfWriterContext.getFontInfos();
        // Fonts from the info collection are numbered by their list position and use theme value
        // 0.
        for (int i = 0; i < fontInfos.getCount(); ++i) {
            writeFont(writer, i, fontInfos.get(i), 0);
        }
        // Each entry of getFontIndexes is written a second way: its \f number comes from
        // fontIndexOf, its FontInfo from the map keyed by that entry, and its theme keyword from
        // the entry itself.
        final Iterator iterator = rtfWriterContext.getFontIndexes().iterator();
        while (iterator.hasNext()) {
            final int intValue = (Integer)iterator.next();
            writeFont(writer, rtfWriterContext.fontIndexOf(intValue), rtfWriterContext.getFontInfoMap().get(intValue), intValue);
        }
        writer.closeGroupFromEnd();
        writer.newLine();
    }
    
    /**
     * Writes one font entry group. The order of the writes is the theme keyword, the \f number,
     * the family, the charset, the pitch, the panose and any embedded font data. The optional
     * \*\falt destination follows, then the escaped name with its closing semicolon.
     */
    private static void writeFont(final RtfTokenWriter rtfWriter2, final int i, final FontInfo fontInfo, final int n) throws Exception {
        rtfWriter2.newLine();
        rtfWriter2.openGroup();
        rtfWriter2.writeControlWord(RtfKeywordTable.themeFontKeyword(n));
        rtfWriter2.writeControlWordValue("\\f", i);
        writeFontFamily(rtfWriter2, fontInfo);
        // \fcharset defaults to 0. The font's own charset is kept only when its code page (falling
        // back to 1252) is 932 or its name is not printable ASCII. Either way, charset 2 or a
        // symbol font forces 2. For example, an ASCII-named font whose charset is not 2, whose
        // code page is not 932 and which is not a symbol font writes \fcharset0.
        int charset = 0;
        final int codePage = CharsetUtil.toCodePage(fontInfo.getCharset(), 1252);
        if (codePage == 932 || !isAscii(fontInfo.getName())) {
            charset = fontInfo.getCharset();
        }
        rtfWriter2.writeControlWordValue("\\fcharset", ((fontInfo.getCharset() == 2 || CharMapper.isSymbolFont(fontInfo.getName())) ? 2 : charset));
        writeFontPitch(rtfWriter2, fontInfo);
        writeFontPanose(rtfWriter2, fontInfo);
        writeEmbeddedFont(rtfWriter2, fontInfo);
        final String name = fontInfo.getName();
        String altName = fontInfo.getAltName();
        // When the name itself is not printable ASCII but the alt name is, the \falt text is
        // replaced by the name.
        if (!isAscii(fontInfo.getName()) && isAscii(fontInfo.getAltName())) {
            altName = fontInfo.getName();
        }
        if (StringUtil2.isNotEmpty(altName)) {
            // \falt is written before the encoding switch below, so it uses the encoding already
            // set: 1252 for the first font, else the previous font's code page.
            rtfWriter2.writeDestinationText("\\*\\falt", altName, 1);
        }
        // The name is escaped in the font's own code page, which is why the encoding is switched
        // just before it.
        rtfWriter2.setEncoding(Encodings.getEncoding(codePage));
        rtfWriter2.writeEscapedText(name, 3);
        rtfWriter2.writeSemicolon();
        rtfWriter2.closeGroupFromEnd();
    }
    
    // True when every character is printable ASCII (0x20 to 0x7F).
    private static boolean isAscii(final String s) {
        for (int i = 0; i < s.length(); ++i) {
            if (' ' > s.charAt(i) || s.charAt(i) >= '\u0080') {
                return false;
            }
        }
        // An empty string has no characters to reject and counts as ASCII.
        return true;
    }
    
    /**
     * Family codes 1 to 5 map to the five named family keywords; any other code, including 0,
     * writes \fnil.
     */
    private static void writeFontFamily(final RtfTokenWriter rtfWriter2, final FontInfo fontInfo) throws Exception {
        switch (fontInfo.getFamily()) {
            case 1: {
                rtfWriter2.writeControlWord("\\froman");
                break;
            }
            case 2: {
                rtfWriter2.writeControlWord("\\fswiss");
                break;
            }
            case 3: {
                rtfWriter2.writeControlWord("\\fmodern");
                break;
            }
            case 4: {
                rtfWriter2.writeControlWord("\\fscript");
                break;
            }
            case 5: {
                rtfWriter2.writeControlWord("\\fdecor");
                break;
            }
            default: {
                rtfWriter2.writeControlWord("\\fnil");
                break;
            }
        }
    }
    
    /**
     * Only pitch values 1 and 2 write a keyword; any other pitch writes nothing.
     */
    private static void writeFontPitch(final RtfTokenWriter rtfWriter2, final FontInfo fontInfo) throws Exception {
        switch (fontInfo.getPitch()) {
            case 1: {
                rtfWriter2.writeControlWord("\\fprq1");
                break;
            }
            case 2: {
                rtfWriter2.writeControlWord("\\fprq2");
                break;
            }
        }
    }
    
    /**
     * A null panose writes no group at all. Otherwise the bytes go out raw inside the \*\panose
     * destination.
     */
    private static void writeFontPanose(final RtfTokenWriter rtfWriter2, final FontInfo fontInfo) throws Exception {
        if (fontInfo.getPanose() != null) {
            rtfWriter2.writeGroupedControlWord("\\*\\panose");
            rtfWriter2.writeRawBytes(fontInfo.getPanose());
            rtfWriter2.closeGroupFromEnd();
        }
    }
    
    private static void writeEmbeddedFont(final RtfTokenWriter rtfWriter2, final FontInfo fontInfo) throws Exception {
        if (!fontInfo.hasEmbeddedFonts()) {
            return;
        }
        rtfWriter2.writeGroupedControlWord("\\*\\fontemb");
        rtfWriter2.writeControlWord("\\ftruetype");
        final FontEntry[] embeddedFontsBest;
        for (FontEntry fontEntry : embeddedFontsBest = fontInfo.getEmbeddedFontsBest()) {
            if (fontEntry != null) {
                fontEntry = fontEntry.obfuscate(fontInfo.getName());
                if (fontEntry == null) {
                    continue;
                }
                final byte[] data = fontEntry.getData();
                if (data == null) {
                    continue;
                }
                final int splitOffset = ByteArrayUtils.findSplitOffset(data);
                rtfWriter2.writeByteRange(data, 0, splitOffset);
                rtfWriter2.writeByteRange(data, splitOffset, data.length);
            }
        }
        rtfWriter2.closeGroupFromEnd();
    }
    
    // Exposes a document node to javax.xml.xpath as a DOM node.
    static final class XPathNodeWrapper extends DomNodeAdapter
    {
        /**
         * The document node this wrapper stands for; get() returns it so selections can unwrap
         * results.
         */
        private final Node wrapped;
        /**
         * Map shared by every wrapper made in one evaluation, from document node to its wrapper.
         */
        private final Map<Node, DomNodeAdapter> cache;
        /**
         * The node's simple class name serves as its tag, node and local name, so XPath steps
         * match on class names.
         */
        private final String simpleClassName;
        private final boolean isComposite;
        private final CompositeNode composite;
        /**
         * Set only when the wrapped node is a Document; null for every other node.
         */
        private final String baseUri;
        /**
         * Created only for composite nodes; for leaf nodes it stays null, and getChildNodes
         * returns null.
         */
        private XPathNodeListWrapper childNodes;
        /**
         * Read once at construction, so it reports whether the node had children when it was
         * wrapped.
         */
        private boolean hasChildren;
        
        public XPathNodeWrapper(final Node node) {
            // This constructor starts a new empty map, which is how each selection call gets its
            // own cache.
            this(node, new HashMap());
        }
        
        /**
         * Both arguments are required, and a null for either throws IllegalArgumentException.
         */
        public XPathNodeWrapper(final Node wrapped, final Map<Node, DomNodeAdapter> cache) {
            super();
            if (wrapped == null) {
                throw new IllegalArgumentException("Node");
            }
            if (cache == null) {
                throw new IllegalArgumentException("Cache");
            }
            this.wrapped = wrapped;
            this.cache = cache;
            this.simpleClassName = this.wrapped.getClass().getSimpleName();
            this.isComposite = (wrapped instanceof CompositeNode);
            this.composite = (this.isComposite ? ((CompositeNode)wrapped) : null);
            this.baseUri = ((this.wrapped instanceof Document) ? ((Document)this.wrapped).getBaseUri() : null);
            if (this.isComposite) {
                this.hasChildren = this.composite.hasChildNodes();
                // The child list only keeps the collection and the map; children are wrapped when
                // item asks for them, so building a wrapper does not walk the subtree.
                this.childNodes = new XPathNodeListWrapper(this.composite.getChildNodes(), cache);
            }
            // Registering last lets wrapNode return this same wrapper the next time the node is
            // reached.
            this.cache.put(wrapped, this);
        }
        
        @Override
        public final Element getDocumentElement() {
            // The wrapped node already maps to this wrapper in the cache, so this returns the
            // wrapper itself as the document element.
            return this.wrap(this.wrapped);
        }
        
        @Override
        public final String getTagName() {
            return this.simpleClassName;
        }
        
        @Override
        public final String getNodeName() {
            return this.simpleClassName;
        }
        
        @Override
        public final String getNodeValue() throws DOMException {
            return this.wrapped.getText();
        }
        
        // Node types 1 and 31 are reported as DOM document nodes, all others as elements.
        @Override
        public final short getNodeType() {
            switch (this.wrapped.getNodeType()) {
                case NodeType.DOCUMENT:
                case NodeType.GLOSSARY_DOCUMENT: {
                    // 9 and 1 are the DOM DOCUMENT_NODE and ELEMENT_NODE codes, so XPath treats
                    // document roots as the root and every other node as an element.
                    return 9;
                }
                default: {
                    return 1;
                }
            }
        }
        
        @Override
        public final org.w3c.dom.Node getParentNode() {
            return this.wrap(this.wrapped.getParentNode());
        }
        
        @Override
        public final org.w3c.dom.NodeList getChildNodes() {
            return this.childNodes;
        }
        
        @Override
        public final org.w3c.dom.Node getFirstChild() {
            // A leaf node has no children, so both its first and last child are null.
            return this.isComposite ? this.wrap(this.composite.getFirstChild()) : null;
        }
        
        @Override
        public final org.w3c.dom.Node getLastChild() {
            return this.isComposite ? this.wrap(this.composite.getLastChild()) : null;
        }
        
        @Override
        public final org.w3c.dom.Node getPreviousSibling() {
            return this.wrap(this.wrapped.getPreviousSibling());
        }
        
        @Override
        public final org.w3c.dom.Node getNextSibling() {
            return this.wrap(this.wrapped.getNextSibling());
        }
        
        @Override
        public final org.w3c.dom.Document getOwnerDocument() {
            // The owner document is the node's document, wrapped through the same cache.
            return this.wrap(this.wrapped.getDocument());
        }
        
        @Override
        public final boolean hasChildNodes() {
            return this.hasChildren;
        }
        
        @Override
        public final org.w3c.dom.Node cloneNode(final boolean b) {
            // Returns this same wrapper for both deep and shallow requests; no copy is made.
            return this;
        }
        
        @Override
        public final String getLocalName() {
            return this.simpleClassName;
        }
        
        @Override
        public final String getBaseURI() {
            return this.baseUri;
        }
        
        @Override
        public final String getTextContent() throws DOMException {
            return this.wrapped.getText();
        }
        
        @Override
        public final boolean isSameNode(final org.w3c.dom.Node node) {
            if (node instanceof DomNodeAdapter) {
                // Two adapters count as the same node when they wrap the same document node by
                // reference; any other DOM node matches only if it is this very object.
                return this.wrapped == ((DomNodeAdapter)node).get();
            }
            return this == node;
        }
        
        @Override
        public final boolean isEqualNode(final org.w3c.dom.Node isSameNode) {
            // Equality here means identity: it gives exactly the same answer as isSameNode.
            return this.isSameNode(isSameNode);
        }
        
        private DomNodeAdapter wrap(final Node node) {
            return wrapNode(node, this.cache);
        }
        
        @Override
        public final Object get() {
            return this.wrapped;
        }
    }
    
    /**
     * A read-only DOM view of a node collection that wraps each child when it is asked for,
     * through the map shared with its parent wrapper.
     */
    static final class XPathNodeListWrapper implements org.w3c.dom.NodeList
    {
        private final NodeCollection nodes;
        private final Map<Node, DomNodeAdapter> cache;
        
        public XPathNodeListWrapper(final NodeCollection nodes, final Map<Node, DomNodeAdapter> cache) {
            super();
            // A null collection throws; the cache is stored without a check.
            if (nodes == null) {
                throw new IllegalArgumentException("Collection cannot be null");
            }
            this.nodes = nodes;
            this.cache = cache;
        }
        
        @Override
        public final org.w3c.dom.Node item(final int n) {
            // The index goes straight to the collection, so out-of-range handling is the
            // collection's own.
            return wrapNode(this.nodes.get(n), this.cache);
        }
        
        @Override
        public final int getLength() {
            // The length is read from the collection on every call rather than saved.
            return this.nodes.getCount();
        }
    }
}
