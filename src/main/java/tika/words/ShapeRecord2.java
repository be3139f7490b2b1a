/*
 * Represents a shape record whose 8-byte body is a shape id followed by a flags word. The
 * constructor fixes type 61450 and version 2 in the header, and the accessors read or set single
 * flag bits. Flip state spans two bits and is exposed as one code through getFlipType and
 * setFlipType. The instance lives in the shared header, not in this class.
 */
package tika.words;

import tika.words.internal.CommonUtil;
import tika.words.internal.StreamReader;

class ShapeRecord2 extends OfficeArtRecord {
    ShapeRecord2() {
        super(61450, 2);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        CommonUtil.appendFormat(sb, "{0}\n", new Object[]{super.toString()});
        // Flags are shown in hex and again in decimal.
        CommonUtil.appendFormat(sb, "ShapeId:{0:X}, ShapeRecordFlags:{1:X} ({2})\n", new Object[]{Integer.valueOf(
                this.shapeId), Integer.valueOf(this.flags), Integer.valueOf(this.flags)});
        return sb.toString();
    }

    @Override
    protected final void readBody(StreamReader reader) throws Exception {
        // Exactly 8 bytes are consumed, so OfficeArtRecord.read warns whenever the header length
        // is not 8.
        this.shapeId = reader.readInt();
        this.flags = reader.readInt();
    }

    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception {
        // Same order as readBody: shape id first, then flags.
        writer.write(this.shapeId);
        writer.write(this.flags);
    }

    final int getShapeId() {
        return this.shapeId;
    }

    final void setShapeId(int value) {
        this.shapeId = value;
    }

    final boolean isGroup() {
        // Bit values used by the accessors: 1 group, 2 child, 4 patriarch, 8 deleted, 16 OLE
        // shape, 64 and 128 flip, 256 connector, 512 background, 1024 anchor, 2048 master.
        if ((this.flags & 1) != 0) {
            return true;
        }
        return false;
    }

    final void setGroup(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 1, value);
    }

    final boolean isChild() {
        if ((this.flags & 2) != 0) {
            return true;
        }
        return false;
    }

    final void setChild(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 2, value);
    }

    final boolean isPatriarch() {
        if ((this.flags & 4) != 0) {
            return true;
        }
        return false;
    }

    final void setPatriarch(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 4, value);
    }

    final boolean isDeleted() {
        // Deleted can only be read; no setter exists here.
        if ((this.flags & 8) != 0) {
            return true;
        }
        return false;
    }

    final boolean isOleShape() {
        if ((this.flags & 16) != 0) {
            return true;
        }
        return false;
    }

    final void setOleShape(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 16, value);
    }

    private boolean isFlipH() {
        if ((this.flags & 64) != 0) {
            return true;
        }
        return false;
    }

    private void setFlipH(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 64, value);
    }

    private boolean isFlipV() {
        if ((this.flags & 128) != 0) {
            return true;
        }
        return false;
    }

    private void setFlipV(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 128, value);
    }

    final void setConnector(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 256, value);
    }

    final boolean isHaveAnchor() {
        if ((this.flags & 1024) != 0) {
            return true;
        }
        return false;
    }

    final void setHaveAnchor(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 1024, value);
    }

    final void setBackground(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 512, value);
    }

    final boolean isHaveMaster() {
        if ((this.flags & 2048) != 0) {
            return true;
        }
        return false;
    }

    final void setHaveMaster(boolean value) {
        this.flags = CommonUtil.setBit(this.flags, 2048, value);
    }

    final void setInstance(int value) {
        // Written into the header's instance field, which RecordHeader3 packs beside version and
        // type.
        getHeader().setInstance(value);
    }

    final int getFlipType() {
        // The two bits combine into a code: flipH alone gives 1, flipV alone gives 2 and both give
        // 3. Flags 192 (64 + 128) therefore give 3.
        if (isFlipH() && isFlipV()) {
            return 3;
        }
        if (isFlipH()) {
            return 1;
        }
        if (isFlipV()) {
            return 2;
        }
        return 0;
    }

    final void setFlipType(int value) {
        // Each case sets both bits, so no earlier flip state survives. Codes outside 0 to 3 throw
        // without changing the flags.
        switch (value) {
            case 0:
                setFlipH(false);
                setFlipV(false);
                return;
            case 1:
                setFlipH(true);
                setFlipV(false);
                return;
            case 2:
                setFlipH(false);
                setFlipV(true);
                return;
            case 3:
                setFlipH(true);
                setFlipV(true);
                return;
            default:
                throw new IllegalStateException("Unknown flip type.");
        }
    }

    private int shapeId;
    private int flags;
}
