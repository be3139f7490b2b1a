package tika.words;

/// Contains data for one drawing in Office Art document.
final class DgContainer extends EscherContainer
{
    /// Initializes a new instance of the DgContainer class.
    DgContainer()
    {
        super(61442);
    }
    
    /// Creates a new instance of the DgContainer class.
    static DgContainer create(int drawingId)
    {
        DgContainer dgContainer = new DgContainer();
        // The raw drawing type is kept as the drawing id. The atom's instance is the type plus
        // one, so main is 1 and header is 2.
        dgContainer.drawingId = drawingId;
        DgAtom dgAtom = new DgAtom();
        dgContainer.getChildren().add(dgAtom);
        dgAtom.setDrawingId(drawingId + 1);
        GroupContainer groupContainer = new GroupContainer();
        dgContainer.getChildren().add(groupContainer);
        ShapeContainer shapeContainer = new ShapeContainer();
        groupContainer.getChildren().add(shapeContainer);
        ShapeAnchor2 shapeAnchor = new ShapeAnchor2();
        shapeContainer.getChildren().add(shapeAnchor);
        ShapeRecord2 shapeRecord;
        (shapeRecord = new ShapeRecord2()).setShapeId(0);
        shapeRecord.setInstance(0);
        shapeRecord.setGroup(true);
        shapeRecord.setPatriarch(true);
        shapeContainer.getChildren().add(shapeRecord);
        return dgContainer;
    }
    
    /// Counts the number of shapes.
    final void countShapes()
    {
        // Counts are added onto the atom's current values, so a second call on the same atom
        // counts every shape twice.
        countShapesInto(this, getDgAtom());
    }
    
    /// Counts the shapes of the container and its sub-containers into the atom.
    private static void countShapesInto(EscherContainer escherGroup, DgAtom atom)
    {
        for (int index = 0; index < escherGroup.getChildren().getCount(); index++)
        {
            OfficeArtRecord officeArtRecord;
            if ((officeArtRecord = escherGroup.getChildren().get(index)) instanceof ShapeRecord2)
            {
            	ShapeRecord2 shapeRecord;
                // Shapes with the anchor flag are left out of the shape count but still raise the
                // last spid. Deleted shapes affect neither.
                if (!(shapeRecord = (ShapeRecord2)officeArtRecord).isDeleted() && !shapeRecord.isHaveAnchor())
                {
                    atom.setShapeCount(atom.getShapeCount() + 1);
                }
                
                if (!shapeRecord.isDeleted())
                {
                    atom.setLastSpid(Math.max(atom.getLastSpid(), shapeRecord.getShapeId()));
                }
            }
            // Recurses into every nested container, so shapes inside groups are counted too.
            if (officeArtRecord instanceof EscherContainer)
            {
                countShapesInto((EscherContainer)officeArtRecord, atom);
            }
        }
    }
    
    /// Gets DgAtom of this DgContainer
    final DgAtom getDgAtom()
    {
        return (DgAtom)getChildOfType(DgAtom.class);
    }
    
    /// Gets shape properties.
    final ImageStore getShapeProperties()
    {
        return (ImageStore)getChildOfType(ImageStore.class);
    }
    
    /// Gets Id of this drawing.
    final int getDrawingId()
    {
        return drawingId;
    }
    
    /// Sets Id of this drawing.
    final void setDrawingId(int value)
    {
        drawingId = value;
    }
    
    /// Gets GroupContainer of this DgContainer.
    final GroupContainer getGroupShapes()
    {
        return (GroupContainer)getChildOfType(GroupContainer.class);
    }
    
    private int drawingId;
}
