/*
 * A container record of type 0xF003; its shape record is taken from its first child, which must be
 * a ShapeContainerRecord.
 */
package com.drarorel.tika.asp.words;

class GroupContainerRecord extends OfficeArtContainer
{
    GroupContainerRecord()
    {
        super(0xF003);
    }

    final OfficeArtFspRecord getShapeRecord()
    {
        return ((ShapeContainerRecord)getChildren().getRecord(0)).getShapeRecord();
    }
}
