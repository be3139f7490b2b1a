/*
 * Builds a chart shape for a numeric chart-type code and inserts it at a DocumentBuilder's
 * position. createShape makes an empty Shape and has writeShape fill a DocumentShape from the
 * template element that the code selects in a bundled XML resource. applyChartOptions then adjusts
 * the chart group's properties for codes that share a template, and position, wrap, run properties
 * and size are set on the shape before the builder inserts it. writeShape reads the template
 * through a reader opened over a small in-memory part built by createChartDocument.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontSources;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.PackagePart;

final class ChartInserter implements ShapeFactory {
    /**
     * Returns the inserted shape. The DocumentShape is built from the new shape's id rendered as a
     * string, and is attached to the shape before the layout properties are set.
     */
    @Override
    public final Shape createShape(int chartType, int horizontalPosition, double left, int verticalPosition, double top, double width, double height, int wrapType, DocumentBuilder builder) throws Exception {
        Shape shape = new Shape(builder.getDocument(), (byte) 0);
        DocumentShape chartShape = new DocumentShape(Integer.toString(shape.getId()));
        this.writeShape(chartShape, chartType);
        // The chart group exists only after writeShape has read the template, so options can only
        // be applied after that call.
        ChartGroup2 group = chartShape.getGroup().getContext().getChartGroup();
        applyChartOptions(chartType, group);
        // Code 13 shares the bubble template with code 12. Setting bubble3D on the first series,
        // together with the markDirty call in applyChartOptions, is what sets it apart. This
        // requires the template to yield at least one series.
        if (chartType == 13) {
            ((ChartSeries) group.getSeries().get(0)).setBubble3D(true);
        }

        shape.setChartShape(chartShape);
        shape.setRunProperties(builder.getRunProperties());
        shape.setRelativeHorizontalPosition(horizontalPosition);
        shape.setLeft(left);
        shape.setRelativeVerticalPosition(verticalPosition);
        shape.setTop(top);
        shape.setWrapType(wrapType);
        // If either the width or the height is zero or negative, both given sizes are discarded.
        // Both are then taken from NodeUtils.fitSize, given a zero box and the default size for
        // this shape in the builder's current paragraph. For example, width 200 with height 0
        // replaces both values.
        if (width <= 0.0D || height <= 0.0D) {
            Dimensions size = NodeUtils.getDefaultSize(shape, builder.getCurrentParagraph());
            Dimensions fitted;
            width = (fitted = NodeUtils.fitSize(new Dimensions(0.0D, 0.0D), size)).getWidth();
            height = fitted.getHeight();
        }

        shape.setShapeWidth(width);
        shape.setShapeHeight(height);
        builder.insertNode(shape);
        return shape;
    }

    /**
     * Reads the template for chartType into chartShape. The stream is closed on both normal and
     * exceptional exits: the catch block closes it and then rethrows the original throwable.
     */
    @Override
    public final void writeShape(DocumentShape chartShape, int chartType) throws Exception {
        String resourceName = "Aspose.Words.Resources.ChartTypes.xml";
        OutputSink stream = FontSources.loadResource(resourceName, Document.class);

        try {
            // Rewinds the resource stream so that PartElement parses from its first byte.
            stream.setPosition(0L);
            PartElement part = new PartElement(stream, new SaveCompliance());
            DocumentReaderBase reader;
            (reader = ServiceLocator.newParaReaderWithValue(createChartDocument())).open(part);
            String elementName = "";
            // Codes that share a template element, such as 0, 1 and 2 all mapping to areaChart,
            // are told apart only later by applyChartOptions. Codes outside 0 to 34 leave the name
            // empty.
            switch (chartType) {
                case 0:
                case 1:
                case 2:
                    elementName = "areaChart";
                    break;
                case 3:
                case 4:
                case 5:
                    elementName = "area3DChart";
                    break;
                case 6:
                case 7:
                case 8:
                    elementName = "barChart";
                    break;
                case 9:
                case 10:
                case 11:
                    elementName = "bar3DChart";
                    break;
                case 12:
                case 13:
                    elementName = "bubbleChart";
                    break;
                case 14:
                case 15:
                case 16:
                    elementName = "colChart";
                    break;
                case 17:
                    elementName = "col3DChart";
                    break;
                case 18:
                case 19:
                case 20:
                    elementName = "col3DClusteredChart";
                    break;
                case 21:
                    elementName = "doughnutChart";
                    break;
                case 22:
                case 23:
                case 24:
                    elementName = "lineChart";
                    break;
                case 25:
                    elementName = "line3DChart";
                    break;
                case 26:
                    elementName = "pieChart";
                    break;
                case 27:
                    elementName = "pie3DChart";
                    break;
                case 28:
                case 29:
                    elementName = "ofPieChart";
                    break;
                case 30:
                    elementName = "radarChart";
                    break;
                case 31:
                    elementName = "scatterChart";
                    break;
                case 32:
                    elementName = "stockChart";
                    break;
                case 33:
                    elementName = "surfaceChart";
                    break;
                case 34:
                    elementName = "surface3DChart";
                    break;
            }

            // Only the template element matching the requested chart type is read; the others are skipped.
            while (reader.getXmlReader().moveToChild("chartTypes")) {
                if (MessageFormatter.areEqual(reader.getXmlReader().getLocalName(), elementName)) {
                    while (reader.getXmlReader().moveToChild(elementName)) {
                        // Every child with the matching name is read in turn into the same
                        // chartShape.
                        ChartTypeReader.read(reader, chartShape);
                    }
                } else {
                    reader.getXmlReader().skip();
                }
            }

        } catch (Throwable e) {
            if (stream != null) {
                stream.close();
            }

            throw e;
        }

        if (stream != null) {
            stream.close();
        }

    }

    /**
     * Sets chart-data properties that distinguish codes sharing a template. Property 12 gets 2 or
     * 1 for pairs such as 1 and 2, 4 and 5, or 18 and 19. Property 17 gets 100 for codes 7, 8, 15
     * and 16. Codes without a case, such as 27 and 30 to 34, keep the template's values.
     */
    private static void applyChartOptions(int chartType, ChartGroup2 group) {
        ChartProperties2 properties = group.getChartData();
        switch (chartType) {
            case 0:
                break;
            case 1:
                properties.setProperty(12, 2);
                break;
            case 2:
                properties.setProperty(12, 1);
                break;
            case 3:
                break;
            case 4:
                properties.setProperty(12, 2);
                break;
            case 5:
                properties.setProperty(12, 1);
                break;
            case 6:
                break;
            case 7:
                properties.setProperty(12, 2);
                properties.setProperty(17, 100);
                break;
            case 8:
                properties.setProperty(12, 1);
                properties.setProperty(17, 100);
                break;
            case 9:
                break;
            case 10:
                properties.setProperty(12, 2);
                break;
            case 11:
                properties.setProperty(12, 1);
                break;
            case 12:
                break;
            case 13:
                // Code 13 only marks the group dirty here; its bubble3D flag is set in
                // createShape.
                group.markDirty(true);
                break;
            case 14:
                break;
            case 15:
                properties.setProperty(12, 2);
                properties.setProperty(17, 100);
                break;
            case 16:
                properties.setProperty(12, 1);
                properties.setProperty(17, 100);
                break;
            case 17:
                break;
            case 18:
                properties.setProperty(12, 2);
                break;
            case 19:
                properties.setProperty(12, 1);
                break;
            case 20:
                break;
            case 21:
                break;
            case 22:
                break;
            case 23:
                properties.setProperty(12, 2);
                break;
            case 24:
                properties.setProperty(12, 1);
                break;
            case 25:
                break;
            case 26:
                break;
            // Codes 28 and 29 share the ofPieChart template and differ only in property 28, which
            // gets 0 or 1.
            case 28:
                properties.setProperty(28, 0);
                break;
            case 29:
                properties.setProperty(28, 1);
        }

    }

    private static PackagePart createChartDocument() throws Exception {
        PackagePart part;
        (part = new PackagePart("document.xml", "test")).setStream(new ByteBuffer2());
        CollectionUtil.writeText("<document />", part.getStream());
        part.getStream().setPosition(0L);
        return part;
    }
}
