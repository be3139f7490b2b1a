/*
 * Reads a relationship-id element into a new Shape. Each recognised child tag names a package
 * part, which is opened on the shared reader, parsed by the matching parser and stored on the
 * shape's StyledShape. Every part read is bracketed by pushPart and popReader on that reader. The
 * part parsed as DiagramData may point, through an extension entry, to a prebuilt drawing group,
 * which is loaded as well and then parented to the new shape.
 */
package tika.words;

final class RelIdsReader extends tika.words.ShapeTagUtil {
    private RelIdsReader(tika.words.DocumentReaderBase reader) {
        this.reader = reader;
    }

    /**
     * Returns null without reading anything when the current element is not named relIds;
     * otherwise it consumes child elements until moveNext reports none left.
     */
    static tika.words.Shape readRelIds(tika.words.DocumentReaderBase reader) throws Exception {
        tika.words.ElementReader2 elementReader = reader.getElementReader();
        tika.words.StyledShape styled;
        tika.words.Shape shape;
        if (!"relIds".equals(elementReader.getLocalName()))
            return null;

        RelIdsReader relIdsReader = new RelIdsReader(reader);
        shape = new tika.words.Shape(reader.getDocument(), (byte) 0);
        // The shape is pushed before its children are parsed and closed by leaveNode at the end,
        // so these two calls must stay paired.
        reader.pushShape(shape);

        styled = new tika.words.StyledShape();
        shape.setStyledShape(styled);

        while (elementReader.moveNext()) {
            // The tag's position in the four-keyword table chooses the parser; any other result,
            // including an unknown tag, is reported through addUnexpectedTagError and skipped.
            switch (relIdTags.indexOf(elementReader.getLocalName())) {
                case 0:
                    styled.setColorsDef(relIdsReader.readDataPart(elementReader.getValue()));
                    break;

                case 1:
                    styled.setStyles(relIdsReader.readStyleDef(elementReader.getValue()));
                    break;

                case 2:
                    styled.setGeometry(relIdsReader.readLayout(elementReader.getValue()));
                    break;

                case 3:
                    styled.setEffects(relIdsReader.readRelations(elementReader.getValue()));
                    break;

                default:
                    addUnexpectedTagError(elementReader);
                    break;
            }
        }

        // Ties the prebuilt drawing loaded in readStyleDef back to the shape being built.
        if (styled.getStyles().getShape() != null)
            styled.getStyles().getShape().setParentNode(shape);

        reader.leaveNode(18);
        return shape;
    }

    private tika.words.FunctionDefinition readLayout(String id) throws Exception {
        tika.words.FunctionDefinition res;
        reader.pushPart(id);
        res = tika.words.LayoutDefParser.parseLayoutDef(reader, id);
        reader.popReader();
        return res;
    }

    private tika.words.DiagramData readStyleDef(String id) throws Exception {
        tika.words.DiagramData styleDef;
        reader.pushPart(id);
        styleDef = DataModelParser.parse(reader);
        // The data part is popped before the drawing part is pushed, so the two reads do not nest.
        reader.popReader();
        styleDef.setShape(readDrawingShape(getDiagramUri(styleDef)));
        return styleDef;
    }

    /**
     * Uses the alternative text of the diagram extension entry as the drawing's part id; returns
     * null when the definition has no extensions or no such entry.
     */
    private static String getDiagramUri(tika.words.DiagramData styleDef) {
        String uri = null;
        if (styleDef.hasExtensions()) {
            tika.words.ElementProperties dp = (ElementProperties)styleDef.getExtensions().get("http://schemas.microsoft.com/office/drawing/2008/diagram");
            if (dp != null)
                uri = dp.getAltText();
        }

        return uri;
    }

    private tika.words.ShapeBase readDrawingShape(String uri) throws Exception {
        String path;
        tika.words.ShapeBase shape;
        if (!tika.words.internal.StringUtil.isNotEmpty(uri))
            return null;

        // Gives up when the id does not resolve to a path, or when hasPart reports that the id is
        // already present.
        if (!tika.words.internal.StringUtil.isNotEmpty(path = reader.resolvePath(uri)) || reader.hasPart(uri))
            return null;

        // remove() is called on the parsed group before it is handed back.
        if ((shape = readDrawingGroup(uri)) != null)
            shape.remove();

        return shape;
    }

    private tika.words.ShapeBase readDrawingGroup(String id) throws Exception {
        tika.words.GroupShape shape = null;
        try {
            reader.pushPart(id);
            shape = DrawingGroupParser.parse(reader);
        } catch (IllegalStateException exc) {
            reader.reportWarning(65536, 2, tika.words.internal.MessageFormatter.format("Can not parse content some of diagram drawing object from specified path. {0}: {1}", "Detail message", exc.getMessage()));
        }

        reader.popReader();
        return shape;
    }

    private tika.words.ColorsDef readDataPart(String id) throws Exception {
        tika.words.ColorsDef diagramDataPart;
        reader.pushPart(id);
        diagramDataPart = ColorsDefParser.parse(reader, reader.getImporter());
        reader.popReader();
        return diagramDataPart;
    }

    private tika.words.StyleDef readRelations(String id) throws Exception {
        tika.words.StyleDef relationsPart;
        reader.pushPart(id);
        relationsPart = StyleDefParser.parse(reader, reader.getImporter());
        reader.popReader();
        return relationsPart;
    }

    private tika.words.DocumentReaderBase reader;
    private static final tika.words.internal.KeywordTable relIdTags = new tika.words.internal.KeywordTable("cs", "dm", "lo", "qs");
}
