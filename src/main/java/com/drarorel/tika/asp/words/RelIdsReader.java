/*
 * Builds a diagram shape from a relIds element, where each attribute carries a relationship id.
 * Each part is read by pushing its id onto the document reader, parsing it, and popping it again,
 * and the four results land on one DiagramShape held by a new Shape. The data part can point
 * through an extension to a prebuilt drawing, which is loaded, detached and stored on the data
 * model.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class RelIdsReader extends ShapeXmlHelper {
    private AbstractDocumentReader reader;

    private RelIdsReader(AbstractDocumentReader reader)
    {
        this.reader = reader;
    }

    static Shape read(AbstractDocumentReader reader)
        throws Exception
    {
    	final XmlReader startTag;
    	RelIdsReader generator;
    	Shape shape;
    	DiagramShape diagramShape;

        startTag = reader.getNodeBuilder();
        
        // Null tells the caller that this reader did not consume the element.
        if (!"relIds".equals(startTag.getLocalName()))
        {
            return null;
        }

        generator = new RelIdsReader(reader);
        
        shape = new Shape(reader.getDocument(), (byte) 0);
        
        // The shape is pushed before any part is read and popped by type at the end, bracketing
        // all part parsing.
        reader.pushCompositeNode(shape);
        
        diagramShape = new DiagramShape();
        
        shape.setShapeData(diagramShape);

        while (startTag.moveToNextAttribute())
        {
            // Attribute names map to positions in RELATION_TYPES; for example "lo" is position 2
            // and its part is stored with setDataModel. Any name not in the table falls to the
            // default branch and is reported.
            switch (RELATION_TYPES.indexOf(startTag.getLocalName()))
            {
                case 0:
                	diagramShape.setColorsDef(generator.readColors(startTag.getValue()));
                    break;
                case 1:
                	diagramShape.setStyleContainer(generator.readData(startTag.getValue()));
                    break;
                case 2:
                	diagramShape.setDataModel(generator.readLayout(startTag.getValue()));
                    break;
                case 3:
                	diagramShape.setLayoutDef(generator.readQuickStyle(startTag.getValue()));
                    break;
                default:
                	unexpectedTagOrAttrError(startTag);
                    break;
            }
        }

        // The drawing loaded from the data part gets the new shape as its parent through
        // setParentRaw, after loadDrawing detached it from its old tree.
        if (diagramShape.getStyleContainer().getShape() != null)
        {
        	diagramShape.getStyleContainer().getShape()
        		.setParentRaw(shape);
        }
        
        reader.popNodeOfType(NodeType.SHAPE);

        return shape;
    }

    private SeriesDefinition readLayout(String id)
        throws Exception
    {
        reader.pushReader(id);
        
        SeriesDefinition layout = LayoutDefParser
        		.parseLayoutDef(reader, id);
        
        reader.popReader();

        return layout;
    }

    private DataModelContainer readData(String id)
        throws Exception
    {
    	String dataContentRelId;
    	DataModelContainer dataModel;

        reader.pushReader(id);
        
        dataModel = DataModelReader.parseDataModel(reader);
        
        reader.popReader();

        // The extension is read after popReader, so the drawing id is resolved and pushed from the
        // outer reader state.
        dataContentRelId = getDataModelExtension(dataModel);
        
        dataModel.setShape(loadDrawing(dataContentRelId));

        return dataModel;
    }

    private static String getDataModelExtension(DataModelContainer dataModel)
    {
        // Stays null when there are no extensions or none under the drawing namespace key, which
        // makes loadDrawing return null.
        String relId = null;

        if (dataModel.hasExtensions())
        {
            final DrawingElement dr = dataModel.getExtensions()
                    .get("http://schemas.microsoft.com/office/drawing/2008/diagram");

            if (dr != null)
                relId = dr.getRelId();
        }

        return relId;
    }

    private ShapeBase loadDrawing(String relId)
        throws Exception
    {
    	String drawingRelId;
    	ShapeBase drawing;

        // No id means no drawing; null is then stored as the data model's shape.
        if (!StringUtil2.isNotEmpty(relId))
        {
            return null;
        }

        drawingRelId = reader.resolveName(relId);

        // Ids that resolve to nothing or point at an external file are skipped, returning null.
        if (!StringUtil2.isNotEmpty(drawingRelId)
                || reader.isExternalFile(relId))
        {
            return null;
        }

        drawing = parseDrawing(relId);

        if (drawing != null)
        {
        	// Detaches the parsed drawing so it can later be given the diagram shape as parent.
        	drawing.remove();
        }

        return drawing;
    }

    private ShapeBase parseDrawing(String id)
        throws Exception
    {
        ShapeBase drawing = null;

        try
        {
        	reader.pushReader(id);
            drawing = DiagramDrawingReader.readDrawing(reader);
        }
        catch (IllegalStateException ex)
        {
            final String message =
                MessageFormatter.format(
                    "Can not parse content some of diagram drawing object from specified path. {0}: {1}",
                    "Detail message",
                    ex.getMessage());

            reader.emitWarning(0x00010000, WarningSource.DRAWING_ML, message);
        }

        reader.popReader();

        return drawing;
    }

    private ColorsDef readColors(String id)
        throws Exception
    {
        reader.pushReader(id);
        ColorsDef colors = ColorsDefReader.read(reader, reader.getImportSettings());
        reader.popReader();

        return colors;
    }

    private StyleDefinition readQuickStyle(String id)
        throws Exception
    {
        reader.pushReader(id);
        
        StyleDefinition quickStyle = StyleDefParser.parseStyleDef(
        			reader, reader.getImportSettings());
        
        reader.popReader();

        return quickStyle;
    }

    /**
     * Index order is 0 "cs", 1 "dm", 2 "lo", 3 "qs", matching the switch cases in read.
     */
    private static final KeywordTable RELATION_TYPES =
        		new KeywordTable("cs","dm","lo","qs");
}
