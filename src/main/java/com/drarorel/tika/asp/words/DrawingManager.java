/*
 * Keeps the shapes of two drawing parts (0 main, 1 secondary) in id maps and converts them to and
 * from OfficeArt records. readShapes parses a DrawingContainer, registers its blips by uid, then
 * reads each drawing-id byte and the ShapeGroupContainer after it. It then converts each
 * patriarch's child shapes and the background shape. saveDrawing rebuilds a new container and one
 * group per part from the maps, writes blip data to the data stream, assigns shape-id clusters,
 * and writes the records to the table stream, returning the byte count.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DrawingState;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.ShapeRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/// 
    /// Manage the escher drawing data for the document.
    /// 
    final class DrawingManager
    {
        DrawingManager(Document doc, IWarningCallback warningCallback)
        {
            _document = doc;
            _warningCallback = warningCallback;
        }

        /**
         * Looks up the id in the table for partType. Any partType other than 0 or 1 throws
         * IllegalStateException.
         */
        final ShapeBase getShape(int id, int partType)
        {
            IdMap2<ShapeBase> shapes = getShapeTable(partType);
            return shapes.get(id);
        }

        final void addShape(ShapeBase shape, int partType)
        {
            IdMap2<ShapeBase> shapes = getShapeTable(partType);
            shapes.add(shape.getId(), shape);
        }

        final void readShapes(BinaryReader reader, int offset, int length, BinaryReader blipDataReader) throws Exception {
            // A zero length means there is no drawing data, so nothing is read and the maps stay
            // as they are.
            if (length == 0)
                return;

            // Read the first escher record, expected to be a drawing container.
            reader.getBaseStream().setPosition(offset);
            // Marks the end of this drawing block. It is used both to skip an unsupported first
            // record and to stop the group loop.
            int secondaryDrawingPartOffset = offset + length;
            OfficeArtRecord child = OfficeArtUtils.readRecord(reader, _warningCallback);
            DrawingContainer drawingContainer = NodeUtils.safeCast(child, DrawingContainer.class);
            // If the first record is not a DrawingContainer, the reader moves past the whole block
            // and _drawingPart and _records stay unset.
            if (drawingContainer == null) {
                reader.getBaseStream().setPosition(secondaryDrawingPartOffset);

                // Contains Unsupported escher record types.
                NodeUtils.warn(_warningCallback, 10, "Unknown OfficeArt record 0x{0:x4} found, ignored.", child.getHeader().getType());
                return;
            }
            _drawingPart = drawingContainer;
            // Blip bytes come from the separate blipDataReader, not from the table-stream reader
            // being parsed.
            _drawingPart.readContents(blipDataReader);

            // let's go through the image container and store information for identifying images when reading shapes.
            if (_drawingPart.getDrawingPart() != null)
            {
                for (OfficeArtRecord entry : _drawingPart.getDrawingPart().getChildren())
                {
                    // This cast expects every child of the blip store to be a BlipStoreEntry.
                    BlipStoreEntry record = (BlipStoreEntry) entry;
                    // Only entries that carry a blip are registered, keyed by the blip uid, so
                    // shapes read later can find their image.
                    if (record.getBlip() != null)
                        registerShape(record);
                }
            }
            // Each following shape group container is preceded by its drawing id byte.
            _records = new RecordList();
            while (reader.getBaseStream().position() < secondaryDrawingPartOffset)
            {
                // The id byte is read unsigned (0-255). It later selects the shape table, so any
                // value other than 0 or 1 throws in processDrawing.
                int docPartId = reader.readByte() & 0xff;

                ShapeGroupContainer group = (ShapeGroupContainer) OfficeArtUtils.readRecord(reader, _warningCallback);
                group.setDrawingId(docPartId);

                _records.addRecord(group);
            }

            // Conversion starts only after all groups of the block have been read.
            for (OfficeArtRecord record : _records)
                processDrawing((ShapeGroupContainer) record);
        }

        private void registerShape(BlipStoreEntry blipStoreEntry) {
            _shapeRegistry.put(blipStoreEntry.getBlip().getUid(), blipStoreEntry);
        }

        final int saveDrawing(LittleEndianWriter tableStream, LittleEndianWriter dataStream,
                boolean hasSecondDocPart, DocSaveOptions options) throws Exception {
            // just return if there are no drawings to be saved i.e.
            // this avoids writing an 'empty' escher drawing to the word document file
            if (!hasDrawings())
                return 0;

            // Each save starts from a new default container and record list, so whatever
            // readShapes loaded is replaced.
            _drawingPart = DrawingContainer.createDefault();
            _records = new RecordList();

            // One DrawingState is shared by both parts, so state built while converting the main
            // part carries into the secondary part.
            DrawingState state = new DrawingState();
            buildDrawing(0, state);

            if (hasSecondDocPart)
                buildDrawing(1, state);

            // Blip data is written before ensureGroupRecord, which removes an empty blip store,
            // and before writeShapes writes the container record itself.
            _drawingPart.writeContents(new OfficeArtOutput(dataStream, options));
            _drawingPart.ensureGroupRecord();

            // Ids and clusters are assigned after both groups exist, because cluster numbering
            // runs across all groups in order.
            updateIdClusters();

            return writeShapes(new OfficeArtOutput(tableStream, options));
        }

        private void buildDrawing(int partType, DrawingState state) throws Exception {
            // createGroup gives the group drawing id partType and group id partType + 1.
            ShapeGroupContainer group = ShapeGroupContainer.createGroup(partType);
            ConnectorRuleContainer clientData = new ConnectorRuleContainer();
            DrawingContext dc = new DrawingContext(getDocument(), _drawingPart.getDrawingPart(), clientData, state, _warningCallback);
            OfficeArtShapeConverter converter = new OfficeArtShapeConverter(dc);

            IdMap2<ShapeBase> shapeList = getShapeTable(partType);
            // Shapes go under the patriarch in z-order and are each converted with argument 1. The
            // background shape below uses 0 and is added directly to the group, not under the
            // patriarch.
            ArrayList<ShapeBase> sortedShapeList = sortShapes(shapeList);

            GroupContainerRecord record = group.getShapeRecord();

            for (int i = 0; i < sortedShapeList.size(); i++)
                record.getChildren().addRecord(converter.createRecord(sortedShapeList.get(i), 1));

            // Only the main part carries the background shape.
            if (partType == 0 && _backgroundShape != null) {
                ShapeContainerRecord bgRecord = converter.createShapeRecord(_backgroundShape, 0);
                group.getChildren().addRecord(bgRecord);
            }

            // The client-data container is added only if the converter put records into it, so an
            // empty one is not written.
            if (clientData.getCount() > 0)
                group.getChildren().addRecord(clientData);

            _records.addRecord(group);
        }

        private void processDrawing(ShapeGroupContainer group) throws Exception {
            DrawingContext dc = new DrawingContext(getDocument(), _drawingPart.getDrawingPart(), group.getClientData(),
                    _warningCallback);
            OfficeArtShapeConverter converter = new OfficeArtShapeConverter(dc);

            // The group's drawing id selects the table that receives the converted shapes.
            IdMap2<ShapeBase> shapeList = getShapeTable(group.getDrawingId());

            for (int i = 0; i < group.getCount(); i++) {
                OfficeArtRecord e = group.getChild(i);
                // Dispatches on record type: 0xF003 is the patriarch group, 0xF004 is a top-level
                // shape container, and 0xF005, 0xF008 and 0xF118 are skipped. Any other type
                // throws, which ends reading.
                switch (e.getHeader().getType()) {
                    case 0xf003:
                        GroupContainerRecord groupRecord = (GroupContainerRecord) e;
                        // Shapes are taken only from a patriarch that is not deleted.
                        if (groupRecord.getShapeRecord().isPatriarch() && !groupRecord.getShapeRecord().isDeleted())
                            assignZOrder(groupRecord, converter, shapeList);

                        break;
                    case 0xf004:
                        ShapeContainerRecord drawnShape = (ShapeContainerRecord) e;
                        // A top-level shape becomes the background only when it is flagged as
                        // background and not deleted. A later one replaces an earlier one.
                        if (drawnShape.getShapeRecord().isBackground() && !drawnShape.getShapeRecord().isDeleted())
                            _backgroundShape = converter.readShape(drawnShape);

                        break;
                    case 0xf005:
                    case 0xf008:
                    case 0xf118:
                        break;
                    default:
                        throw new IllegalStateException("Unknown record type in an escher drawing.");
                }
            }

            // This runs after every shape is converted, so both ids in each shapeIdMap pair can be
            // found.
            applyShapeTypes(shapeList, dc);
        }

        /**
         * For each pair in shapeIdMap, copies the exemplar's shape type onto the mapped shape.
         * Pairs with either id missing from the table are skipped.
         */
        private static void applyShapeTypes(IdMap2<ShapeBase> shapeList, DrawingContext dc) {
            for (Map.Entry<Integer, Integer> entry : dc.shapeIdMap.entrySet()) {
                ShapeBase shape = shapeList.get(entry.getKey());
                ShapeBase exemplar = shapeList.get(entry.getValue());
                if ((shape != null) && (exemplar != null))
                    shape.setShapeIndex(exemplar.getShapeType());
            }
        }

        private static void assignZOrder(GroupContainerRecord group, OfficeArtShapeConverter converter,
                                         IdMap2<ShapeBase> shapeList) throws Exception {
            // Child 0 is the patriarch's own shape container, so shapes start at index 1 with
            // z-order i - 1. For example, the child at index 3 gets z-order 2.
            for (int i = 1; i < group.getCount(); i++) {
                ShapeBase shape = converter.readShape((OfficeArtContainer) group.getChild(i));
                shape.setZOrder(i - 1);
                shapeList.set(shape.getId(), shape);
            }
        }

        private IdMap2<ShapeBase> getShapeTable(int partType) {
            switch (partType) {
                case 0:
                    return _mainShapes;
                case 1:
                    return _secondaryShapes;
            }
            throw new IllegalStateException("Unexpected drawing type.");
        }

        /// 
        /// Sort a shape list into z-order.
        /// 
        private static ArrayList<ShapeBase> sortShapes(IdMap2<ShapeBase> shapeList) {
            // Copies the map's values into a list so they can be sorted by z-order.
            ArrayList<ShapeBase> list = new ArrayList(shapeList.getCount());
            for (ShapeBase shape : shapeList.values())
                NodeUtils.addItem(list, (Object) shape);

            ShapeZOrderComparator.sortByZOrder(list);
            return list;
        }

        private void updateIdClusters() {
            DrawingGroup drawingGroup = _drawingPart.getDrawingGroup();
            // Clusters are rebuilt from scratch on every save.
            drawingGroup.getFidclList().clear();

            int shapeCount = 0;

            Iterator iterator = _records.iterator();
            while (iterator.hasNext()) {
                OfficeArtRecord r = (OfficeArtRecord) iterator.next();
                ShapeGroupContainer groupContainer = (ShapeGroupContainer) r;

                // Each group's patriarch gets the first id of the next block of 1024. The first
                // group gets (0+1)<<10 = 1024. If that group needs two clusters, the next group
                // gets (2+1)<<10 = 3072.
                groupContainer.getShapeRecord().getShapeRecord()
                        .setShapeId((drawingGroup.getFidclList().size() + 1) << 10);
                // This must follow the id assignment, because the patriarch is an
                // OfficeArtFspRecord whose id counts toward SpidLast.
                groupContainer.computeShapeCounts();

                // Counts ids in use from the patriarch id through SpidLast. For example, a
                // patriarch of 1024 and a SpidLast of 1030 give 7.
                int il = groupContainer.getShapeInfo().getSpidLast() - groupContainer.getShapeRecord().getShapeRecord().getShapeId() + 1;
                while (il > 0) {
                    // Splits the range into clusters of at most 1024 ids, each tagged with the
                    // group id from the info header's instance. For example, 1500 ids give entries
                    // of 1024 and 476.
                    int spidCluster = Math.min(il, 1024);
                    drawingGroup.getFidclList()
                            .add(new FidclEntry(groupContainer.getShapeInfo().getHeader().getInstance(), spidCluster));
                    il -= spidCluster;
                }
                shapeCount += groupContainer.getShapeInfo().getShapeCount();

                drawingGroup.setDrawingCount(drawingGroup.getDrawingCount() + 1);
            }

            drawingGroup.setShapeCount(shapeCount);
            // SpidMax is set just past the last cluster block. With 2 clusters it is (2+1)<<10 + 2
            // = 3074.
            drawingGroup.setSpidMax(((drawingGroup.getFidclList().size() + 1) << 10) + 2);
        }

        private int writeShapes(OfficeArtOutput writer) throws Exception {
            // The byte count is measured from the writer's position before the container is
            // written.
            int startPosition = (int) writer.getPosition().position();

            _drawingPart.writeRecord(writer);

            Iterator iterator = _records.iterator();
            while (iterator.hasNext()) {
                OfficeArtRecord r = (OfficeArtRecord) iterator.next();
                ShapeGroupContainer group = (ShapeGroupContainer) r;

                // Each group is preceded by its drawing id byte, the same layout readShapes
                // expects.
                writer.writeByte((byte) group.getDrawingId());
                group.writeRecord(writer);
            }

            return (int) writer.getPosition().position() - startPosition;
        }

        private boolean hasDrawings(){
            if(_backgroundShape != null)
                return true;
            if(_mainShapes.getCount() > 0)
                return true;
            return _secondaryShapes.getCount() > 0;
        }


        final Shape getBackgroundShape() {
            return _backgroundShape;
        }

        final void setBackgroundShape(Shape value) {
            _backgroundShape = value;
        }

        final Document getDocument() {
            return _document;
        }

        private Document _document;
        /**
         * Set by readShapes or saveDrawing; processDrawing, buildDrawing, updateIdClusters and
         * writeShapes rely on them.
         */
        private DrawingContainer _drawingPart;
        private RecordList _records;
        private IdMap2<ShapeBase> _mainShapes = new IdMap2<ShapeBase>();
        private IdMap2<ShapeBase> _secondaryShapes = new IdMap2<ShapeBase>();
        private Shape _backgroundShape;
        private ShapeRegistry<BlipStoreEntry> _shapeRegistry = new ShapeRegistry<BlipStoreEntry>();
        private IWarningCallback _warningCallback;
        private static boolean drawingFlag = false;
    }
