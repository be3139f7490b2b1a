/*
 * Carries a shape's id, bounding rectangle and placement flags in a binary layout of five 32-bit
 * ints, a 16-bit flag word and a final 32-bit int. An instance is either read from a reader or
 * built from a shape, and applyTo later pushes the bounds and placement attributes back onto a
 * shape. The reading constructor and writeContent use the same field order and bit positions, so
 * any change to one must be matched in the other.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ShapePosition implements ListEntry {

ShapePosition(BinaryReader reader) throws Exception {

    shapeId = reader.readInt32();
    left = reader.readInt32();
    top = reader.readInt32();
    right = reader.readInt32();
    bottom = reader.readInt32();
    int unsignedShort;
    // Masked to 16 bits so that bit 15 reads as a flag, not a sign. Bits: 0 header, 1-2 horizontal
    // relation, 3-4 vertical relation, 5-8 wrap type, 9-12 wrap side, 13 simple, 14 behind text,
    // 15 anchor lock.
    isHeader = (((unsignedShort = (reader.readInt16() & 0xFFFF)) & 1) != 0);
    // Each field is masked and then shifted down, so a flag word of 6 gives horizRelation 3.
    horizRelation = (unsignedShort & 6) >> 1;
    vertRelation = (unsignedShort & 24) >> 3;
    wrapType = (unsignedShort & 480) >> 5;
    wrapSide = (unsignedShort & 7680) >> 9;
    isSimple = ((unsignedShort & 8192) != 0);
    behindText = ((unsignedShort & 16384) != 0);
    anchorLocked = ((unsignedShort & 32768) != 0);

    reserved = reader.readInt32();
    MessageFormatter.format("(fHdr:{0}, bx: {1}, by: {2}, wr: {3}, wrk: {4}, fRcaSimple: {5}, fAnchorLock: {6})", isHeader, horizRelation, vertRelation, wrapType, wrapSide, isSimple, anchorLocked);
}

/**
 * Builds the entry from a live shape. The header and simple flags come from defaultFlag, which is
 * false.
 */
ShapePosition(ShapeBase shape) {
    this.shapeId = shape.getId();
    this.isHeader = ShapePosition.defaultFlag;
    this.isSimple = ShapePosition.defaultFlag;

    RotatedShapeBounds missingBounds = RotatedShapeBounds.readBounds(shape);
    // A shape with a nonzero wrap type keeps its own placement, with both relations clamped to at
    // most 2. Wrap type 0 instead moves the rectangle's origin to 0,0 and uses relation 2, wrap
    // type 3, wrap side 0, behind-text off and a locked anchor.
    if (shape.getWrapType() != 0) {
        horizRelation = shape.getRelativeHorizontalPosition();
        if (horizRelation > 2)
            horizRelation = 2;

        this.vertRelation = shape.getRelativeVerticalPosition();
        if (this.vertRelation > 2)
            this.vertRelation = 2;

        this.wrapType = shape.getWrapType();
        this.wrapSide = shape.getWrapSide();
        this.behindText = shape.getBehindText();
        this.anchorLocked = shape.getAnchorLocked();
    } else {
        missingBounds.left = 0.0D;
        missingBounds.top = 0.0D;
        this.horizRelation = 2;
        this.vertRelation = 2;
        this.wrapType = 3;
        this.wrapSide = 0;
        this.behindText = ShapePosition.defaultFlag;
        this.anchorLocked = true;
    }

    // Right and bottom are computed from origin plus size, so a shape at left 10 with width 30
    // gets right 40. The double values are converted to int through NodeUtils.toInt.
    left = NodeUtils.toInt(missingBounds.left);
    top = NodeUtils.toInt(missingBounds.top);
    this.right = NodeUtils.toInt(missingBounds.left + missingBounds.width);
    this.bottom = NodeUtils.toInt(missingBounds.top + missingBounds.height);
    this.reserved = 0;
}

@Override
public final void writeContent(LittleEndianWriter writer) throws Exception {
    writer.writeInt(this.shapeId);
    writer.writeInt(this.left);
    writer.writeInt(this.top);
    writer.writeInt(this.right);
    writer.writeInt(this.bottom);

    // Packs the flag word with the same bit positions the reader uses. The cast to short keeps the
    // low 16 bits, so a locked anchor makes the written short negative.
    int unsignedShort = 0;
    unsignedShort |= (this.isHeader ? 1 : 0);
    unsignedShort |= horizRelation << 1;
    unsignedShort |= vertRelation << 3;
    unsignedShort |= wrapType << 5;
    unsignedShort |= wrapSide << 9;
    unsignedShort |= (this.isSimple ? 8192 : 0);
    unsignedShort |= (this.behindText ? 16384 : 0);
    unsignedShort |= (this.anchorLocked ? 32768 : 0);
    writer.writeShort((short) unsignedShort);

    writer.writeInt(this.reserved);
}

/**
 * Sets the shape's bounds from the stored corners and writes wrap type, wrap side, anchor lock and
 * behind-text to attribute keys 4097, 4098, 4099 and 954. When skipMissing is true, the two
 * relation keys, 912 and 914, are left unchanged.
 */
final void applyTo(ShapeBase shape, boolean skipMissing) {
    RotatedShapeBounds.setBoundsFromCorners(shape, left, this.right, top, this.bottom);

    PropertySource shapeDefaults;
    (shapeDefaults = shape.getShapeAttrs()).set(4097, wrapType);
    shapeDefaults.set(4098, wrapSide);
    shapeDefaults.set(4099, anchorLocked);
    shapeDefaults.set(954, behindText);

    if (!skipMissing) {
        shapeDefaults.set(912, horizRelation);
        shapeDefaults.set(914, vertRelation);
    }
}

/**
 * Only a rectangle whose four coordinates are all 0 counts as empty; a zero-size rectangle away
 * from the origin does not.
 */
final boolean isEmptyRect() {
    if (this.left == 0 && this.right == 0 && this.bottom == 0 && this.top == 0)
        return true;
    return false;
}

int shapeId;
private int left;
private int top;
private int right;
private int bottom;
private boolean isHeader;
private int horizRelation;
private int vertRelation;
private int wrapType;
private int wrapSide;
private boolean isSimple;
private boolean behindText;
private boolean anchorLocked;
private int reserved;

private static boolean defaultFlag = false;
}
