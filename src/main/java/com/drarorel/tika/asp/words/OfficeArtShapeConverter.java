/*
 * Reads shape nodes from OfficeArt containers and builds containers from shape nodes, working
 * through a shared DrawingContext. On read, readShape dispatches on the container type, groups
 * recurse over their member records, and readShapeProperties applies bounds, the shape record,
 * both option tables and finally the child anchor. On write, createRecord recurses through a
 * group's children while createShapeRecord emits bounds for groups, the shape record, non-empty
 * option tables and text records chosen by anchorType. Attribute 4156 travels through the
 * context's client record map, keyed by shape id in both directions. The static entry points build
 * their own context: readShapeRecord parses a stream and collects blip entries, and writeShape
 * writes either a fixed minimal record or a full container followed by its blip data.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.DrawingState;

/**
 * Converts between shape nodes and OfficeArt container records in both directions.
 */
final class OfficeArtShapeConverter
{
    /**
     * Both helpers share this converter's context, so they see the same document, blip list and
     * client records.
     */
    OfficeArtShapeConverter(DrawingContext context)
    {
        this.context = context;
        shapeOptionsWriter = new ShapeOptionsWriter(context);
        complexOptionsWriter = new ShapePropertyApplier(context);
    }

    /**
     * Inside a group only group (0xF003) and shape (0xF004) containers may appear. Anything else
     * throws.
     */
    final ShapeBase readShape(OfficeArtRecord record) throws Exception
    {
        switch (record.getHeader().getType())
        {
            case 0xF003: return readGroup((GroupContainerRecord)record);
            // The cast gives the argument the static type ShapeContainerRecord, so Java picks the
            // more specific overload below, which returns a Shape, rather than calling this method
            // again.
            case 0xF004: return readShape((ShapeContainerRecord)record);
            default: throw new IllegalStateException("Unknown escher record type in a group container.");
        }
    }

    /**
     * anchorType 0 marks a background shape, 2 a child of a group, and 3 the form that writes only
     * a reset text margin.
     */
    final OfficeArtContainer createRecord(ShapeBase shape, int anchorType) throws Exception
    {
        // Example: a group of two plain shapes passed with anchorType 1 yields a group container
        // holding the group's own shape container, written with anchorType 1, then two shape
        // containers written with anchorType 2.
        if (shape.isGroup())
            return createGroupRecord((GroupShape)shape, anchorType);
        else
            return createShapeRecord(shape, anchorType);
    }

    private GroupShape readGroup(GroupContainerRecord groupRecord) throws Exception
    {
        GroupShape group = new GroupShape(context.documentBase);
        // Child 0 holds the group's own properties. Children from index 1 on are members, read
        // recursively.
        readShapeProperties((ShapeContainerRecord)groupRecord.getChild(0), group);
        // A group container with a single child gives an empty group. A nested group record
        // recurses through readShape(OfficeArtRecord).
        for (int i = 1; i < groupRecord.getCount(); i++)
        {
            group.appendNode(readShape(groupRecord.getChild(i)));
        }
        return group;
    }

    private GroupContainerRecord createGroupRecord(GroupShape shape, int anchorType) throws Exception
    {
        GroupContainerRecord group = new GroupContainerRecord();
        // The group's own container must be added first, because readGroup treats child 0 as the
        // group itself.
        ShapeContainerRecord shapeRecord = createShapeRecord(shape, anchorType);
        group.getChildren().addRecord(shapeRecord);
        // Children are written with anchorType 2 whatever the outer anchorType is, and a nested
        // group recurses through createRecord.
        for (Node i = shape.getFirstChild(); i != null; i = i.getNextSibling())
        {
            // 2 marks a child shape of a group
            OfficeArtContainer record = createRecord((ShapeBase)i, 2);
            group.getChildren().addRecord(record);
        }
        return group;
    }

    final Shape readShape(ShapeContainerRecord containerRecord) throws Exception
    {
        Shape shape = new Shape(context.documentBase);
        readShapeProperties(containerRecord, shape);
        ConnectorRule prop;
        // Attribute 4124 must be present here, since its value keys the client record lookup.
        int id = (Integer)shape.getShapeAttrs().get(4124);
        // The lookup is skipped when the context has no client record map, and an id with no entry
        // leaves attribute 4156 unset.
        if (context.clientRecords != null && (prop = context.clientRecords.get(id)) != null)
            shape.getShapeAttrs().set(4156, prop);
        return shape;
    }

    private void readShapeProperties(ShapeContainerRecord containerRecord, ShapeBase shape) throws Exception
    {
        // Only the last 0xF00F child is kept. It is applied after the loop, once the other records
        // have set the shape's state.
        ChildAnchorRecord anchorRecord = null;
        for (int i = 0; i < containerRecord.getCount(); i++)
        {
            OfficeArtRecord record;
            // A null child only produces a warning, and the loop moves on to the next record.
            if ((record = containerRecord.getChild(i)) == null)
                context.warn("Invalid OfficeArt record found, ignored.");
            else
            {
                // Record types not listed here, such as the text margin, text box and text id
                // records that createShapeRecord writes, are ignored on read.
                switch (record.getHeader().getType())
                {
                    // createShapeRecord writes this record only for groups, so on read it sets the
                    // coordinate origin and size of group shapes.
                    case 0xF009:
                        ShapeBoundsRecord shapeBounds = (ShapeBoundsRecord)record;
                        shape.setCoordOriginPacked(shapeBounds.getOrigin());
                        shape.setCoordSizeRaw(shapeBounds.getExtent());
                        break;
                    case 0xF00A:
                        OfficeArtFspRecord shapeRec = (OfficeArtFspRecord)record;
                        shape.setId (shapeRec.getShapeId());
                        // Groups get shape index -1 and OLE shapes -2. createShapeRecord maps
                        // these back to instances 0 and 75.
                        if (shapeRec.isGroup())
                            shape.setShapeIndex (-1);
                        else if (shapeRec.isOleShape())
                            shape.setShapeIndex (-2);
                        else
                            shape.setShapeIndex(shapeRec.getHeader().getInstance());
                        // The flip type is always between 0 and 3, the range that getFlipType can
                        // return.
                        shape.setFlipOrientation(shapeRec.getFlipType());
                        break;
                    case 0xF00B:
                    case 0xF122:
                        // Both options record types go through the same applier, together with the
                        // container's shape record.
                        complexOptionsWriter.applyProperties(((OptionsRecord)record).getOptions(), shape, containerRecord.getShapeRecord());
                        break;
                    case 0xF00F:
                        anchorRecord = (ChildAnchorRecord)record;
                        break;
                }
            }
        }
        // With no anchor record the shape keeps whatever bounds the option tables gave it.
        if (anchorRecord != null)
            RotatedShapeBounds.applyBounds(shape, anchorRecord.getLeft(), anchorRecord.getTop(), anchorRecord.getWidthDelta(), anchorRecord.getHeightDelta());
    }

    final ShapeContainerRecord createShapeRecord(ShapeBase shape, int anchorType) throws Exception
    {
        ShapeContainerRecord containerRecord = new ShapeContainerRecord();
        // Only groups get a bounds record, and it is placed first in the container.
        if (shape.isGroup())
        {
            ShapeBoundsRecord shapeBounds = new ShapeBoundsRecord();
            shapeBounds.setOrigin (shape.getCoordOriginPacked());
            shapeBounds.setExtent(shape.getCoordSizePacked());
            containerRecord.getChildren().addRecord(shapeBounds);
        }
        final OfficeArtFspRecord shapeRec = new OfficeArtFspRecord();
        shapeRec.setShapeId(shape.getId());
        switch (shape.getShapeType())
        {
            // Index -1 becomes instance 0, and both -2 and 201 become 75. Other types are written
            // as is.
            case -1: shapeRec.setInstance(0); break;
            case -2: shapeRec.setInstance(75); break;
            case 201: shapeRec.setInstance(75); break;
            default: shapeRec.setInstance(shape.getShapeType()); break;
        }
        shapeRec.setGroup(shape.isGroup());
        // A background shape gets no anchor or margin record below.
        shapeRec.setBackground(anchorType == 0);
        shapeRec.setChild(anchorType == 2);
        // The connector bit follows the line style test, not a separate connector property.
        shapeRec.setConnector(shape.hasNonDefaultLineStyle());
        // An inline special shape is not marked as an OLE shape.
        shapeRec.setOleShape(shape.isSpecialShape() && !shape.isInline());
        // Groups are the only shapes written without the spt flag; the anchor flag below is set
        // for every shape.
        shapeRec.setHaveSpt(!shape.isGroup());
        shapeRec.setHaveAnchor(true);

        shapeRec.setFlipType (shape.getFlipOrientation());

        containerRecord.getChildren().addRecord(shapeRec);

        // false and true select the simple and the complex table, which are written as types
        // 0xF00B and 0xF122, the same mapping OfficeArtUtils.createRecord uses on read.
        OptionsRecord props = new OptionsRecord(false);
        OptionsRecord complexProps = new OptionsRecord(true);
        // Options are split into simple and complex tables. Each record is added only if it
        // received at least one property.
        shapeOptionsWriter.writeOptions(shape, props.getOptions(), complexProps.getOptions(), shapeRec.isBackground());
        if (props.getOptions().getCount() > 0)
            containerRecord.getChildren().addRecord(props);
        if (complexProps.getOptions().getCount() > 0)
            containerRecord.getChildren().addRecord(complexProps);

        // Type 3 writes only a text-margin record reset with 0x80000000, with no text box or text
        // id.
        if (anchorType == 3)
        {
            TextMarginRecord textMargin = new TextMarginRecord();
            textMargin.resetMargin(0x80000000);
            containerRecord.getChildren().addRecord(textMargin);
        }
        else
        {
            // For anchorType other than 3, a background shape gets neither record, a group child
            // gets a child anchor, and any other shape gets a default text margin; the text box
            // record is written in all three cases.
            if (!shapeRec.isBackground())
            {
                if (shapeRec.isChild())
                {
                    ChildAnchorRecord anchorRecord = new ChildAnchorRecord();
                    // Child anchor values are truncated to int.
                    RotatedShapeBounds transform2D = RotatedShapeBounds.readBounds(shape);
                    // The cast truncates toward zero, so a left of -3.6 is stored as -3 and a
                    // width of 10.9 as 10.
                    anchorRecord.setLeft((int)transform2D.left);
                    anchorRecord.setTop((int)transform2D.top);
                    anchorRecord.setWidthDelta((int)transform2D.width);
                    anchorRecord.setHeightDelta((int)transform2D.height);
                    containerRecord.getChildren().addRecord(anchorRecord);
                }
                else
                {
                    TextMarginRecord textMargin = new TextMarginRecord();
                    containerRecord.getChildren().addRecord(textMargin);
                }
            }

            TextBoxRecord textBox = new TextBoxRecord();
            // The text box record is always written with default margin 1 in this branch.
            textBox.setDefaultMargin(1);
            containerRecord.getChildren().addRecord(textBox);

            // A text id record is written only for a nonzero value.
            if (shape.getFillTypeAttr() != 0)
            {
                // The fill type attribute value is written as the text id.
                TextIdRecord textIdRecord = new TextIdRecord();
                textIdRecord.setTextId(shape.getFillTypeAttr());
                containerRecord.getChildren().addRecord(textIdRecord);
            }
        }

        ConnectorRule prop;
        // Attribute 4156 is stored under the shape id, the same key readShape uses to look it up.
        if ((prop = (ConnectorRule)shape.getShapeAttrs().get(4156)) != null)
            context.clientRecords.put(shape.getId(), prop);

        return containerRecord;
    }

    /**
     * Returns null for an empty container, a first record that is not a shape container, or a
     * shape type above 202.
     */
    static Shape readShapeRecord(DrawingManager drawingManager, BinaryReader reader, int containerLength, IWarningCallback callback) throws Exception
    {
        // A zero length returns before anything is read from the stream.
        if (containerLength == 0)
            return null;

        reader.getBaseStream().position();

        RecordList records = new RecordList();
        // Records are read from the container's bytes, and problems are reported through the
        // callback.
        records.readRecords(reader, containerLength, callback);

        // Only the first record must be a shape container; the later records are scanned only for
        // blip store entries.
        if (records.getCount() == 0 || records.getRecord(0).getHeader().getType() != 0xF004)
            return null;

        ShapeContainerRecord shapeContainer = (ShapeContainerRecord)records.getRecord(0);
        OfficeArtFspRecord shapeRec = shapeContainer.getShapeRecord();

        // Instance 202 is still accepted, while 203 is rejected with warning code 10 and no shape.
        if (shapeRec.getHeader().getInstance() > 202)
        {
            NodeUtils.warn(callback, 10, "Shape is ignored due to: {0}", new Object[] { "unsupported shape type." });
            return null;
        }

        // A 0xF007 entry without a blip takes the record right after it, when that record is a
        // BlipRecord.
        BlipEntrySource list = new BlipStoreEntryList();
        for (int i = 1; i < records.getCount(); i++)
        {
            if (records.getRecord(i) == null || records.getRecord(i).getHeader().getType() != 0xF007) continue;
            BlipStoreEntry entry = (BlipStoreEntry)records.getRecord(i);
            // The bounds test makes sure the next record exists. Example: with records [shape
            // container, entry without blip, blip], the entry at index 1 takes the blip at index
            // 2.
            if (entry.getBlip() == null && i < records.getCount() - 1 && records.getRecord(i + 1) instanceof BlipRecord)
            {
                entry.setBlip((BlipRecord)records.getRecord(i + 1));
            }
            list.indexOf(entry);
        }

        // The new context carries the collected blip entries, so the shape is read against them
        // rather than against the drawing manager's store.
        DrawingContext context = new DrawingContext(drawingManager.getDocument(), list, null, callback);
        OfficeArtShapeConverter converter = new OfficeArtShapeConverter(context);
        // The call resolves to the ShapeContainerRecord overload, which returns a Shape.
        Shape shape = converter.readShape(shapeContainer);
        // Shapes read this way always get wrap type 0.
        shape.setWrapType(0);

        return shape;
    }

    /**
     * Plain shapes get a fixed minimal record. All others go through full conversion.
     */
    static void writeShape(ShapeBase shape, OfficeArtOutput output) throws Exception
    {
        shape.isInline();
        // Plain shapes go through the fixed path and never touch a context or a blip list.
        if (shape.isPlainShape())
            writeEmptyShape(shape, output);
        else
            writeShapeWithData(shape, output);
    }

    private static void writeShapeWithData(ShapeBase shape, OfficeArtOutput output) throws Exception
    {
        // The list goes into the context and is written after the container by writeItems.
        BlipStoreEntryList officeArtDataList = new BlipStoreEntryList();
        DrawingContext context = new DrawingContext(shape.getDocument(), officeArtDataList, null, new DrawingState(), null);

        OfficeArtShapeConverter shapeConverter = new OfficeArtShapeConverter(context);
        // anchorType 3 limits the text records to one reset text margin, with no text box or text
        // id.
        ShapeContainerRecord containerRecord = shapeConverter.createShapeRecord(shape, 3);

        // The offset is captured before the container is written, because writing advances the
        // stream.
        int offset = (int)output.getPosition().position();

        containerRecord.writeRecord(output);
        // writeItems receives the offset at which the container starts.
        officeArtDataList.writeItems(output, offset);
    }

    private static void writeEmptyShape(ShapeBase shape, OfficeArtOutput output) throws Exception
    {
        // Minimal record: instance 75, one fixed simple and one fixed complex property, and a
        // reset text margin.
        ShapeContainerRecord shapeRecord = new ShapeContainerRecord();
        // Only the id, instance 75, spt and anchor flags are set; group, child, background and
        // flip bits stay clear.
        OfficeArtFspRecord spRecord = new OfficeArtFspRecord();
        spRecord.setShapeId(shape.getId());
        spRecord.setInstance(75);
        spRecord.setHaveSpt(true);
        spRecord.setHaveAnchor(true);
        shapeRecord.getChildren().addRecord(spRecord);

        OptionsRecord opt = new OptionsRecord(false);
        opt.getOptions().addSimpleProperty(127, 0x01400140);
        shapeRecord.getChildren().addRecord(opt);

        OptionsRecord optC = new OptionsRecord(true);
        optC.getOptions().addSimpleProperty(1343, 65537);
        shapeRecord.getChildren().addRecord(optC);

        TextMarginRecord textMargin = new TextMarginRecord();
        textMargin.resetMargin(0x80000000);
        shapeRecord.getChildren().addRecord(textMargin);

        // Unlike writeShapeWithData, nothing follows the container, since no blip list is built
        // here.
        shapeRecord.writeRecord(output);
    }

    /**
     * Shared with both helper fields; readShapeRecord and writeShapeWithData each build a fresh
     * one.
     */
    private DrawingContext context;

    /**
     * Used only when records are built, to fill the simple and complex option tables.
     */
    private ShapeOptionsWriter shapeOptionsWriter;
    /**
     * Despite its name, complexOptionsWriter is used only while reading, to apply both option
     * tables to a shape.
     */
    private ShapePropertyApplier complexOptionsWriter;

    private static boolean loggedWarning = false;
}
