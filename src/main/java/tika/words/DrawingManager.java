/*
 * Reads and writes the document's drawing data. Reading parses a drawing group container and
 * registers its blips that hold image data. It then reads each drawing container, which is
 * preceded by a one-byte drawing id, and loads its shapes into the main or header shape table
 * keyed by shape id. Saving ignores what was read: it builds a fresh group container and one
 * drawing per shape table from the tables and the background shape, writes blips to the main
 * stream, recomputes id clusters and counts, then writes all records to the start stream. The
 * shape tables and background shape are the state shared between reading and saving.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Map;
import tika.words.internal.Cache;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.RecordStore;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

/// Manages the drawing objects in a Word Document.
/// Reads and writes MSODRAWING escher records.
final class DrawingManager
{
    /// Initializes a new instance of the DrawingManager class.
    DrawingManager(Document document, IWarningCallback warningCallback)
    {
        this.document = document;
        this.warningCallback = warningCallback;
    }
    
    /// Gets a shape from the table with key "id".
    final ShapeBase getShape(int id, int drawingType)
    {
    	return (ShapeBase)getShapeTable(drawingType).get(id);
    }
    
    /// Adds shape to the table of main or header drawing shapes.
    final void addShape(ShapeBase shape, int drawingType)
    {
    	FloatArrayMap<ShapeBase> shapeTable;
    	(shapeTable = getShapeTable(drawingType)).add(shape.getId(), shape);
    }
    
    /// Reads the drawing group container followed by the drawing containers.
    final void readRecord(StreamReader reader, int startPos, int length, StreamReader bodyReader) throws Exception
    {
        // A zero length means there is no drawing block, so the shape tables are left untouched.
        if (length == 0)
        	return;
        
        reader.getBaseStream().setPosition(startPos);
        // End of the drawing block; it is used both to skip an unexpected root record and to stop
        // the drawing loop.
        int cursorPos = startPos + length;
        OfficeArtRecord rootRecord;
        DggContainer dggContainer1;
        // The block must start with a drawing group container; otherwise the whole block is
        // skipped with a warning.
        if ((dggContainer1 = CollectionUtil.asType(rootRecord = NodeUtils.readRecord(reader, warningCallback), DggContainer.class)) == null) {
            reader.getBaseStream().setPosition(cursorPos);
            NodeUtils.warn(this.warningCallback, 10, "Unknown OfficeArt record 0x{0:x4} found, ignored.", Integer.valueOf(rootRecord.getHeader().getType()));
            return;
        }
        
        this.dggContainer = dggContainer1;
        // Blip bodies come from bodyReader, a stream separate from the one holding the records.
        this.dggContainer.readBody2(bodyReader);
        
        if (this.dggContainer.getBlipStore() != null) {
            for (OfficeArtRecord child : this.dggContainer.getBlipStore().getChildren()) {
            	OfficeArtRecord rec;
            	BlipRecord record = (BlipRecord)(rec = child);
                if (record.getImageData() != null) {
                    registerShapeOwner(record);
                }
		    }
        }
        
        this.containers = new RecordList();
        
        while (reader.getBaseStream().getPosition() < cursorPos)
        {
        	// Each drawing is preceded by one unsigned byte holding its id, which later selects
        	// the shape table: 0 is main, 1 is header, and any other value throws in
        	// getShapeTable.
        	int drawingId = reader.readByte() & 0xFF;
        	DgContainer dg = (DgContainer)(NodeUtils.readRecord(reader, warningCallback));
        	dg.setDrawingId(drawingId);
            containers.add(dg);
        }
        
        // Shapes are loaded only after every drawing container has been read.
        for(OfficeArtRecord drawing : containers) {
        	writeDrawing((DgContainer)drawing);
        }
    }
    
    private void registerShapeOwner(BlipRecord blip)
    {
        shapeOwners.put(blip.getImageData().getKey(), blip);
    }
    
    final int save(StreamWriter startWrite, StreamWriter mainWrite, boolean addHeaderDrawing, DocSaveOptions options) throws Exception
    {
        // With no background shape and both tables empty, nothing is written and 0 is returned.
        if (!hasDrawing()) return 0;
        dggContainer = DggContainer.createDefault();
        containers = new RecordList();
        RecordStore imageStore = new RecordStore();
        buildDrawing(DrawingManager.MainDrawingType, imageStore);
        // The main drawing is always built first, so its shape ids take the lowest clusters.
        if (addHeaderDrawing) buildDrawing(DrawingManager.HeaderDrawingType, imageStore);
        // Blips are written before the empty blip store is dropped and before offsets are
        // computed.
        dggContainer.writeBody3(new RecordWriter2(mainWrite, options));
        dggContainer.removeEmptyBlipStore();
        // Must run after every buildDrawing call, because it counts the shapes of the built
        // containers.
        updateOffsets();
        return writeRecords(new RecordWriter2(startWrite, options));
    }
    
    private void buildDrawing(int drawingType, RecordStore imageStore) throws Exception
    {
        // The drawing type doubles as the drawing id; create sets the atom instance to id + 1, so
        // main is 1 and header is 2.
        DgContainer dg = DgContainer.create(drawingType);
        ImageStore imagePropertiesStore = new ImageStore();
        DrawingContext2 drawingContext = new DrawingContext2(document, this.dggContainer.getBlipStore(), imagePropertiesStore, imageStore, warningCallback);
        ShapeReader3 shapeReader = new ShapeReader3(drawingContext);
        FloatArrayMap<ShapeBase> shapeTable;
        ArrayList<ShapeBase> sortList = sortShapes(shapeTable=getShapeTable(drawingType));
        GroupContainer groupContainer = dg.getGroupShapes();
        for (int index = 0; index < sortList.size(); index++)
        {
            // Shapes are added in z-order, each written at depth 1 under the patriarch group.
            groupContainer.getChildren().add(shapeReader.writeChild(sortList.get(index), 1));
        }
        
        // The background shape belongs only to the main drawing and is added at depth 0 after the
        // group container.
        if (drawingType == DrawingManager.MainDrawingType && backgroundShape != null)
        {
            ShapeContainer writeShape = shapeReader.writeShape(backgroundShape, 0);
            dg.getChildren().add(writeShape);
        }
        
        // The properties store is attached only when some shape put entries in it.
        if (imagePropertiesStore.getCount() > 0)
        {
            dg.getChildren().add(imagePropertiesStore);
        }
        this.containers.add(dg);
    }
    
    private static ArrayList<ShapeBase> sortShapes(FloatArrayMap<ShapeBase> shapes)
    {
        ArrayList<ShapeBase> list = new ArrayList<ShapeBase>(shapes.getCount());
        for (ShapeBase shapeBase : shapes.getValues())
		{
        	CollectionUtil.add(list, shapeBase);
		}
        ShapeZOrderComparator.sortByZOrder(list);
        return list;
    }
    
    private void updateOffsets()
    {
        DggAtom dgg = this.dggContainer.getDgg();
        dgg.getClusters().clear();
        int count = 0;
        
        for (OfficeArtRecord officeArtRecord : containers)
        {
        	DgContainer dg = (DgContainer)officeArtRecord;
            // Addition binds before the shift, so the base id is (clusters so far + 1) << 10: the
            // first drawing gets 1024, and if it used two clusters the next drawing gets 3072.
            dg.getGroupShapes().getShapeAtom().setShapeId(dgg.getClusters().size() + 1 << 10);
            dg.countShapes();
            // Each id cluster covers at most 1024 shape ids.
            int clusterSize;
            // The ids from the base to lastSpid are split into clusters of at most 1024. For
            // example, base 1024 and lastSpid 3000 give 1977 ids, so clusters of 1024 and 953. The
            // patriarch itself is counted, so at least one cluster is made.
            for (int num3 = dg.getDgAtom().getLastSpid() - dg.getGroupShapes().getShapeAtom().getShapeId() + 1; num3 > 0; num3 -= clusterSize)
            {
                clusterSize = Math.min(num3, 1024);
            	DgAtom dga;
                // Each cluster records the drawing atom's instance, which is the drawing id + 1.
                dgg.getClusters().add(new IdClusterRecord((dga = dg.getDgAtom()).getHeader().getInstance(), clusterSize));
            }
            count += dg.getDgAtom().getShapeCount();
            dgg.setDrawingCount(dgg.getDrawingCount() + 1);
        }
        dgg.setShapeCount(count);
        // With two clusters this gives (3 << 10) + 2 = 3074.
        dgg.setSpidMax((dgg.getClusters().size() + 1 << 10) + 2);
    }
    
    private int writeRecords(RecordWriter2 recordWriter) throws Exception
    {
        // The return value is the number of bytes written from this position.
        int num = (int)recordWriter.getOutput().getPosition();
        this.dggContainer.write(recordWriter);
        for (OfficeArtRecord officeArtRecord : containers)
        {
        	DgContainer dg = (DgContainer)officeArtRecord;
            // This id byte is the one readRecord reads before each drawing container.
            recordWriter.writeByte((byte)dg.getDrawingId());
            dg.write(recordWriter);
        }
        return (int)recordWriter.getOutput().getPosition() - num;
    }
    
    private void writeDrawing(DgContainer dg) throws Exception
    {
        // Reading uses the drawing's own property store and no image record store.
        DrawingContext2 drawingContext = new DrawingContext2(document, dggContainer.getBlipStore(), dg.getShapeProperties(), warningCallback);
        ShapeReader3 shapeReader = new ShapeReader3(drawingContext);
        FloatArrayMap<ShapeBase> shapeTable = getShapeTable(dg.getDrawingId());
        OfficeArtRecord dgChild;
        for(int i=0;i<dg.getCount();i++)
        {
        	dgChild = dg.getChild(i);
            switch (dgChild.getHeader().getType())
            {
                // A shape container placed directly in the drawing is read as the background
                // shape, but only if it is anchored and not deleted.
                case 61444:
                	ShapeContainer shape = ((ShapeContainer)dgChild);
                    if (shape.getShapeAtom().isHaveAnchor() && !shape.getShapeAtom().isDeleted())
                    {
                        backgroundShape = shapeReader.readShape(shape);
                    }
                    break;
                // Only a patriarch group that is not deleted has its shapes loaded.
                case 61443:
                	GroupContainer gc = (GroupContainer)dgChild;
                    if (gc.getShapeAtom().isPatriarch() && !gc.getShapeAtom().isDeleted())
                    {
                        loadShapes(gc, shapeReader, shapeTable);
                    }
                    break;
                // These record types are skipped; any other type aborts reading with an exception.
                case 61445:
                case 61448:
                case 61720:
                    break;
                default:
                    throw new IllegalStateException("Unknown record type in an escher drawing.");
            }
        }
        // Links gathered in the context while reading are resolved only once every shape is in the
        // table.
        applyShapeTypes(shapeTable, drawingContext);
    }
    
    private static void applyShapeTypes(FloatArrayMap<ShapeBase> shapeTable, DrawingContext2 context)
    {
         for (Map.Entry<Integer, Integer> entry : context.shapeLinks.entrySet()) {
                 ShapeBase shape, child;
                 shape = shapeTable.get(entry.getKey().intValue());
                 child = shapeTable.get(entry.getValue().intValue());
                 // A link is skipped when either end is not in the table.
                 if (shape != null && child != null) {
                         shape.setLayoutOrder(child.getShapeType());
                 }
         }
    }
    
    private static void loadShapes(GroupContainer escherGroup, ShapeReader3 reader,
            FloatArrayMap<ShapeBase> shapeTable) throws Exception
    {
        // Child 0 is the group's own shape container, so shapes start at index 1 and get z-order i
        // - 1, starting at 0.
        for(int i=1;i<escherGroup.getCount();i++)
        {
        	EscherContainer escherContainer = (EscherContainer)escherGroup.getChild(i);
        	ShapeBase shapeBase;
            (shapeBase = reader.readChild(escherContainer)).setZOrder(i - 1);
            // A shape with an id already in the table replaces the earlier one.
            shapeTable.set(shapeBase.getId(), shapeBase);
        }
    }
    
    private FloatArrayMap<ShapeBase> getShapeTable(int drawingType)
    {
    	// 0 selects the main shapes and 1 the header shapes; any other type throws.
    	switch (drawingType) {
		case 0:
			return mainShapes;
		case 1:
			return headerShapes;
		default:
			throw new IllegalStateException("Unexpected drawing type.");
		}
    }
    
    /// Gets or sets background shape of the document.
    final Shape getBackgroundShape()
    {
        return backgroundShape;
    }
    
    final void setBackgroundShape(Shape value)
    {
        backgroundShape = value;
    }
    
    final Document getDocument()
    {
        return document;
    }
    
    private boolean hasDrawing()
    {
        if (backgroundShape != null)
            return true;
        if (mainShapes.getCount() <= 0)
            return headerShapes.getCount() > 0;
        return true;
    }

    private static final int MainDrawingType = 0;
    private static final int HeaderDrawingType = 1;
    /// Contains all the shapes in the main drawing.

    private FloatArrayMap<ShapeBase> mainShapes = new FloatArrayMap<ShapeBase>();
    /// Contains all the shapes in the header drawing.

    private FloatArrayMap<ShapeBase> headerShapes = new FloatArrayMap<ShapeBase>();
    private Shape backgroundShape;
    /// Blip records of the blip store that carry image data.

    private Cache<BlipRecord> shapeOwners = new Cache<BlipRecord>();
    private Document document;
    private DggContainer dggContainer;
    private RecordList containers;

    private IWarningCallback warningCallback;

    private static boolean enabled = false;	
}
