/*
 * A container record of type 0xF004 whose shape record is its child of class OfficeArtFspRecord.
 */
package com.drarorel.tika.asp.words;

final class ShapeContainerRecord extends OfficeArtContainer
{
    ShapeContainerRecord()
    {
        super(0xF004);
    }

    final OfficeArtFspRecord getShapeRecord()
    {
        return (OfficeArtFspRecord)getRecord(OfficeArtFspRecord.class);
    }
}
