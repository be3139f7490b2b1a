package com.drarorel.tika.asp.words;

final class ShapeContainerRecord extends OfficeArtContainer
{
    ShapeContainerRecord()
    {
        super(0xF004);
    }

    /**
     * Finds the shape record by class rather than by position among the children.
     */
    final ShapeRecord2 getShapeRecord()
    {
        return (ShapeRecord2)getRecord(ShapeRecord2.class);
    }
}
