/*
 * Converts between OfficeArt record containers and document shape nodes in both directions,
 * sharing one DrawingContext2 across both property helpers. Reading enters at readChild, which
 * sends group containers to readGroup and shape containers to readShape; both fill a node from the
 * container's anchor, atom, property and crop records. Writing mirrors this through writeChild,
 * writeGroup and writeShape, where the relation argument picks the anchor records. parseShape and
 * writeShapeTo handle a single shape in a byte stream, each building its own context.
 */
package tika.words;

import tika.words.internal.DrawingSettings;
import tika.words.internal.StreamReader;

final class ShapeReader3 {
    ShapeReader3(DrawingContext2 context) {
        this.context = context;
        this.propertyWriter = new ShapePropertyWriter(context);
        this.optionWriter = new ShapePropertyReader(context);
    }

    /**
     * Accepts only the two container types whose constructors pass 61443 and 61444; any other
     * record throws.
     */
    final ShapeBase readChild(OfficeArtRecord record) throws Exception {
        switch (record.getHeader().getType()) {
            case 61443:
                return readGroup((GroupContainer)record);
            case 61444:
                return readShape((ShapeContainer)record);
            default:
                throw new IllegalStateException(
                    "Unknown escher record type in a group container.");
        }
    }

    final EscherContainer writeChild(ShapeBase shape, int relation) throws Exception {
        if (shape.isGroup()) {
            return writeGroup((GroupShape)shape, relation);
        } else {
            return writeShape(shape, relation);
        }
    }

    /**
     * Child 0 is the group's own shape container and supplies the group's properties. Children
     * from index 1 on are read recursively and appended in order, so nested groups become nested
     * nodes.
     */
    private GroupShape readGroup(GroupContainer group) throws Exception {
        GroupShape shape = new GroupShape(this.context.document);
        readShapeProperties((ShapeContainer)group.getChild(0), shape);
        for (int i = 1; i < group.getCount(); i++) {
            shape.appendNode(readChild(group.getChild(i)));
        }
        return shape;
    }

    /**
     * Builds the layout readGroup expects: the group's own shape container first, then each child
     * node with relation 2. So every shape container below the top level carries a CropRecord.
     */
    private GroupContainer writeGroup(GroupShape group, int relation) throws Exception {
        GroupContainer parent = new GroupContainer();
        EscherContainer child;
        ShapeContainer container;
        container = writeShape(group, relation);
        parent.getChildren().add(container);
        Node current = group.getFirstChild();
        while (current != null) {
            child = writeChild((ShapeBase)current, 2);
            parent.getChildren().add(child);
            current = current.getNextSibling();
        }
        return parent;
    }

    /**
     * The value of attribute 4124 is the key into context.properties. When that store is absent or
     * has no entry, attribute 4156 is not set.
     */
    final Shape readShape(ShapeContainer container) throws Exception {
        Shape shape = new Shape(this.context.document);
        readShapeProperties(container, shape);
        int index = ((Integer)shape.getShapeAttrs().get(4124)).intValue();
        Geometry2 geometry;
        if (this.context.properties == null)
            return shape;
        if ((geometry = this.context.properties.getGeometry(index)) != null)
            shape.getShapeAttrs().set(4156, geometry);
        return shape;
    }

    /**
     * Records are handled by header type and unknown types are skipped. The crop record is applied
     * only after the loop, so it takes effect once, after the property tables, wherever it sits in
     * the container.
     */
    private void readShapeProperties(ShapeContainer container, ShapeBase shape) throws Exception {
        CropRecord crop = null;
        for (int i = 0; i < container.getCount(); i++) {
            OfficeArtRecord item;
            if ((item = container.getChild(i)) == null) {
                this.context.warn("Invalid OfficeArt record found, ignored.");
                continue;
            }
            switch (item.getHeader().getType()) {
                case 61455:
                    crop = (CropRecord)item;
                    continue;
                case 61449:
                    setAnchor((ShapeAnchor2)item, shape);
                    continue;
                case 61450:
                    setShapeAtom((ShapeRecord2)item, shape);
                    continue;
                case 61730:
                case 61451:
                    // The reader gets the container's shape atom directly, so it sees the atom
                    // even when that record comes after the table.
                    this.optionWriter.read(
                        ((ShapeProperties4)item).getProperties(), shape,
                        container.getShapeAtom());
                    continue;
            }
        }
        if (crop != null) {
            ShapeBounds4.setBounds(shape, crop
                .getLeft(), crop
                .getTop(), crop
                .getWidth(), crop.
                getHeight());
        }
    }

    /**
     * Relation 0 marks the shape as anchored and adds no anchor record. 2 marks a child and adds a
     * CropRecord of its rotated-frame bounds. 3 adds a ClientAnchor reset to the minimum int value
     * and skips client data. Any other value adds a default ClientAnchor.
     */
    final ShapeContainer writeShape(ShapeBase shape, int relation) throws Exception {
        ShapeContainer container = new ShapeContainer();
        // Only groups get a ShapeAnchor2, which carries their packed coordinate origin and size.
        if (shape.isGroup()) {
            ShapeAnchor2 anchor = new ShapeAnchor2();
            anchor.setOffsetX(shape.getCoordOriginPacked());
            anchor.setOffsetY(shape.getCoordSizePacked());
            container.getChildren().add(anchor);
        }
        ShapeRecord2 atom = new ShapeRecord2();
        atom.setShapeId(shape.getId());
        // OLE objects (-2) and type 201 are written as picture frames, groups (-1) as type 0.
        switch (shape.getShapeType()) {
            case -2:
            case 201:
                atom.setInstance(75);
                break;
            case -1:
                atom.setInstance(0);
                break;
            default:
                atom.setInstance(shape.getShapeType());
                break;
        }
        atom.setGroup(shape.isGroup());
        atom.setHaveAnchor(relation == 0);
        atom.setChild(relation == 2);
        atom.setDeleted(shape.isDeleted());
        atom.setOleShape(shape.isOle() && !shape.isInline());
        atom.setHaveMaster(!shape.isGroup());
        atom.setBackground(true);
        atom.setFlipType(shape.getFlipOrientation());
        container.getChildren().add(atom);
        // The false table is the simple one and the true table the complex one. Each is added only
        // if the property writer filled it, so empty tables are never written.
        ShapeProperties4 property = new ShapeProperties4(false);
        ShapeProperties4 properties = new ShapeProperties4(true);
        this.propertyWriter.write(
            shape,
            property.getProperties(),
            properties.getProperties(),
            atom.isHaveAnchor());
        if (property.getProperties().getCount() > 0)
            container.getChildren().add(property);
        if (properties.getProperties().getCount() > 0)
            container.getChildren().add(properties);
        if (relation == 3) {
            ClientAnchor child = new ClientAnchor();
            child.resetValue(-2147483648);
            container.getChildren().add(child);
        } else {
            if (!atom.isHaveAnchor())
                if (atom.isChild()) {
                    CropRecord record = new CropRecord();
                    // Bounds go through fromShape and are truncated to int, so a shape turned by
                    // 90 degrees stores its swapped box, which readShapeProperties reverses
                    // through setBounds.
                    ShapeBounds4 sb = ShapeBounds4.fromShape(shape);
                    record.setLeft((int)sb.left);
                    record.setTop((int)sb.top);
                    record.setWidth((int)sb.width);
                    record.setHeight((int)sb.height);
                    container.getChildren().add(record);
                } else {
                    ClientAnchor client = new ClientAnchor();
                    container.getChildren().add(client);
                }
            ClientData data = new ClientData();
            data.setDefaultValue(1);
            container.getChildren().add(data);
            if (shape.getFillColor2() != 0) {
                ClientTextbox textbox = new ClientTextbox();
                textbox.setValue(shape.getFillColor2());
                container.getChildren().add(textbox);
            }
        }
        Geometry2 geometry;
        if ((geometry = (Geometry2)shape.getShapeAttrs().get(4156)) != null)
            this.context.properties.putGeometry(shape.getId(), geometry);
        return container;
    }

    private void setAnchor(ShapeAnchor2 anchor, ShapeBase shape) {
        shape.setCoordOriginPacked(anchor.getOffsetX());
        shape.setCoordSizePacked(anchor.getOffsetY());
    }

    /**
     * The group flag is tested before the OLE flag, so an atom with both gives -1. Otherwise the
     * header instance is kept, which writeShape fills from the shape type.
     */
    private static void setShapeAtom(ShapeRecord2 atom, ShapeBase shape) {
        shape.setId(atom.getShapeId());
        // -1 marks a group, -2 an OLE object.
        if (atom.isGroup()) {
            shape.setLayoutOrder(-1);
        } else if (atom.isOleShape()) {
            shape.setLayoutOrder(-2);
        } else {
            shape.setLayoutOrder(atom.getHeader().getInstance());
        }
        shape.setFlipOrientation(atom.getFlipType());
    }

    /**
     * Returns null for zero bytes, an empty record list, a first record that is not a shape
     * container, or a shape atom whose instance is above 202. It warns only in the last case.
     */
    static Shape parseShape(DrawingManager manager, StreamReader reader, int byteCount, IWarningCallback callback) throws Exception {
        if (byteCount == 0)
            return null;
        reader.getBaseStream().getPosition();
        RecordList records = new RecordList();
        records.readRecords(reader, byteCount, callback);
        if (records.getCount() == 0 || records.get(0).getHeader().getType() != 61444)
            return null;
        ShapeContainer container = (ShapeContainer)records.get(0);
        ShapeRecord2 record;
        if ((record = container.getShapeAtom()).getHeader().getInstance() > 202) {
            NodeUtils.warn(
                callback, 10, "Shape is ignored due to: {0}", new Object[] { "unsupported shape type." });
            return null;
        }
        IndexMapper blips = new ChildRecordList();
        // A blip record after the first that has no image data takes the next record as its image
        // when that record is a Blip. The blips list then goes into the context.
        for (int i = 1; i < records.getCount(); i++) {
            if (records.get(i) == null)
                continue;
            if (records.get(i).getHeader().getType() != 61447)
                continue;
            BlipRecord blip;
            if ((blip = (BlipRecord)records.get(i)).getImageData() == null &&
                i < records.getCount() - 1 &&
                records.get(i + 1) instanceof Blip)
                blip.setImageData((Blip)records.get(i + 1));
            blips.indexOf(blip);
        }
        DrawingContext2 context = new DrawingContext2(manager.getDocument(),
            blips, null, callback);
        ShapeReader3 reader2;
        Shape shape = (reader2 = new ShapeReader3(context)).readShape(container);
        shape.setWrapType(0);
        return shape;
    }

    /**
     * Floating shapes that are not pictures are written as a fixed placeholder instead of their
     * own records.
     */
    static void writeShapeTo(ShapeBase shape, RecordWriter2 writer) throws Exception {
        shape.isInline();
        if (shape.isFloatingNonPicture()) {
            writePlaceholder(shape, writer);
            return;
        }
        writeShapeData(shape, writer);
    }

    /**
     * Uses relation 3. The output position taken before the container is written becomes the start
     * index for writeItems, which runs after the container so the context's blip list follows it.
     */
    private static void writeShapeData(ShapeBase shape, RecordWriter2 writer) throws Exception {
        ChildRecordList blips = new ChildRecordList();
        DrawingContext2 context = new DrawingContext2(shape.getDocument(),
            blips, null, new DrawingSettings(), null);
        ShapeReader3 reader;
        ShapeContainer container = (reader = new ShapeReader3(context)).writeShape(shape, 3);
        int index = (int)writer.getOutput().getPosition();
        container.write(writer);
        blips.writeItems(writer, index);
    }

    /**
     * Builds a minimal container with the type-75 atom and reset ClientAnchor that writeShape uses
     * for pictures at relation 3, plus one fixed property in each of the simple and complex
     * tables.
     */
    private static void writePlaceholder(ShapeBase shape, RecordWriter2 writer) throws Exception {
        ShapeContainer container = new ShapeContainer();
        ShapeRecord2 object = new ShapeRecord2();
        object.setShapeId(shape.getId());
        object.setInstance(75);
        object.setHaveMaster(true);
        object.setBackground(true);
        container.getChildren().add(object);
        ShapeProperties4 property = new ShapeProperties4(false);
        property.getProperties().addSimple(127, 20971840);
        container.getChildren().add(property);
        ShapeProperties4 properties = new ShapeProperties4(true);
        properties.getProperties().addSimple(1343, 65537);
        container.getChildren().add(properties);
        ClientAnchor child = new ClientAnchor();
        child.resetValue(-2147483648);
        container.getChildren().add(child);
        container.write(writer);
    }

    private static boolean loaded = false;
    /**
     * Shared with both property helpers, which the constructor builds from it.
     */
    private DrawingContext2 context;
    private ShapePropertyWriter propertyWriter;
    /**
     * The ShapePropertyReader used by readShapeProperties; writeShape uses propertyWriter instead.
     */
    private ShapePropertyReader optionWriter;
}
