/*
 * Describes how a shape sits in the text: its id, a bounding rectangle as left, top, right and
 * bottom integers, a packed 16-bit word of anchor and wrap settings, and a trailing integer. An
 * instance is either read from a stream or built from a shape. writeBody writes fields in exactly
 * the order the stream constructor reads them, so the two must change together. applyTo copies the
 * values back onto a shape's bounds and attributes.
 */
package tika.words;

import tika.words.internal.LangUtil;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextUtil;

final class ShapeWrapInfo implements ListEntry {
    int shapeId;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean isHeader;
    private int horizontalAnchor;
    private int verticalAnchor;
    private int wrapType;
    private int wrapSide;
    private boolean simpleLayout;
    private boolean behindText;
    private boolean anchorLocked;
    private int reserved;

    ShapeWrapInfo(StreamReader streamReader) throws Exception {
        this.shapeId = streamReader.readInt();
        this.left = streamReader.readInt();
        this.top = streamReader.readInt();
        this.right = streamReader.readInt();
        this.bottom = streamReader.readInt();
        // The mask makes the word unsigned. Bit 0 is header, bits 1-2 horizontal anchor, bits 3-4
        // vertical anchor, bits 5-8 wrap type, bits 9-12 wrap side, bit 13 simple layout, bit 14
        // behind text and bit 15 anchor lock.
        int bits = streamReader.readShort() & 65535;
        // Example: the word 32869 decodes to header true, horizontal anchor 2, vertical anchor 0,
        // wrap type 3, wrap side 0 and anchor lock true.
        this.isHeader = (bits & 1) != 0;
        this.horizontalAnchor = (bits & 6) >> 1;
        this.verticalAnchor = (bits & 24) >> 3;
        this.wrapType = (bits & 480) >> 5;
        this.wrapSide = (bits & 7680) >> 9;
        this.simpleLayout = (bits & 8192) != 0;
        this.behindText = (bits & 16384) != 0;
        this.anchorLocked = (bits & 32768) != 0;
        this.reserved = streamReader.readInt();
        TextUtil.format("(fHdr:{0}, bx: {1}, by: {2}, wr: {3}, wrk: {4}, fRcaSimple: {5}, fAnchorLock: {6})", Boolean.valueOf(this.isHeader), Integer.valueOf(this.horizontalAnchor), Integer.valueOf(this.verticalAnchor), Integer.valueOf(this.wrapType), Integer.valueOf(this.wrapSide), Boolean.valueOf(this.simpleLayout), Boolean.valueOf(this.anchorLocked));
    }

    ShapeWrapInfo(ShapeBase shapeBase) {
        this.shapeId = shapeBase.getId();
        this.isHeader = false;
        this.simpleLayout = false;
        ShapeBounds4 fromShape = ShapeBounds4.fromShape(shapeBase);
        // For wrap type 0 the position is reset to the origin but the size is kept, so right and
        // bottom become the width and height. The record stores wrap type 3, anchors of 2 and a
        // locked anchor instead of the shape's own values.
        if (shapeBase.getWrapType() == 0) {
            fromShape.left = 0.0d;
            fromShape.top = 0.0d;
            this.horizontalAnchor = 2;
            this.verticalAnchor = 2;
            this.wrapType = 3;
            this.wrapSide = 0;
            this.behindText = false;
            this.anchorLocked = true;
        } else {
            this.horizontalAnchor = shapeBase.getRelativeHorizontalPosition();
            // Anchor values above 2 are stored as 2; the same limit applies to the vertical anchor
            // below.
            if (this.horizontalAnchor > 2) {
                this.horizontalAnchor = 2;
            }
            this.verticalAnchor = shapeBase.getRelativeVerticalPosition();
            if (this.verticalAnchor > 2) {
                this.verticalAnchor = 2;
            }
            this.wrapType = shapeBase.getWrapType();
            this.wrapSide = shapeBase.getWrapSide();
            this.behindText = shapeBase.getBehindText();
            this.anchorLocked = shapeBase.getAnchorLocked();
        }
        this.left = LangUtil.roundToInt(fromShape.left);
        this.top = LangUtil.roundToInt(fromShape.top);
        // Right and bottom are rounded from the summed edge and extent, not from separately
        // rounded parts.
        this.right = LangUtil.roundToInt(fromShape.left + fromShape.width);
        this.bottom = LangUtil.roundToInt(fromShape.top + fromShape.height);
        this.reserved = 0;
    }

    @Override
    public final void writeBody(StreamWriter streamWriter) throws Exception {
        streamWriter.writeInt(this.shapeId);
        streamWriter.writeInt(this.left);
        streamWriter.writeInt(this.top);
        streamWriter.writeInt(this.right);
        streamWriter.writeInt(this.bottom);
        // Packed layout flags, same bit layout as read in the stream constructor
        streamWriter.writeShort((short) (0 | (this.isHeader ? 1 : 0) | (this.horizontalAnchor << 1) | (this.verticalAnchor << 3) | (this.wrapType << 5) | (this.wrapSide << 9) | (this.simpleLayout ? 8192 : 0) | (this.behindText ? 16384 : 0) | (this.anchorLocked ? 32768 : 0)));
        streamWriter.writeInt(this.reserved);
    }

    final void applyTo(ShapeBase shapeBase, boolean keepAnchors) {
        // The corner arguments go in the order left, right, top, bottom, which differs from the
        // field order.
        ShapeBounds4.setBoundsFromCorners(shapeBase, this.left, this.right, this.top, this.bottom);
        PropertySource shapeAttrs = shapeBase.getShapeAttrs();
        shapeAttrs.setIntAttr(4097, this.wrapType);
        shapeAttrs.setIntAttr(4098, this.wrapSide);
        shapeAttrs.setBoolAttr(4099, this.anchorLocked);
        shapeAttrs.setBoolAttr(954, this.behindText);
        // When keepAnchors is true, the shape's attributes 912 and 914 keep their current values
        // and only the bounds and wrap settings are written.
        if (!keepAnchors) {
            shapeAttrs.setIntAttr(912, this.horizontalAnchor);
            shapeAttrs.setIntAttr(914, this.verticalAnchor);
        }
    }

    /**
     * True only when all four edges are zero.
     */
    final boolean hasNoBounds() {
        if (this.left == 0 && this.right == 0 && this.bottom == 0 && this.top == 0) {
            return true;
        }
        return false;
    }

    private static boolean trace = false;
}
