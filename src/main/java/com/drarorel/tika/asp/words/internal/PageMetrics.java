/*
 * Reads a fixed-layout header from a BinaryReader, keeping a bounding rectangle, a pixel size, a
 * unit size and a thousandths size, then leaves the stream at the end of the header. computeBounds
 * scales the bounds into pixel space for getTransform and getClipBounds. createMapping passes the
 * three sizes to an IsotropicMapping. read must be called before the getters, which otherwise
 * return EMPTY rectangles.
 */
package com.drarorel.tika.asp.words.internal;

final class PageMetrics {
    final void read(BinaryReader reader) throws Exception {
        // Values that are not kept are still read so the kept fields line up with their fixed
        // offsets.
        reader.readInt32();
        int headerSize = reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        bounds = Rect.fromBounds(
                reader.readInt32(),
                reader.readInt32(),
                reader.readInt32(),
                reader.readInt32());
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        reader.readInt16();
        reader.readInt16();
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        widthPixels = reader.readInt32();
        heightPixels = reader.readInt32();
        widthUnits = reader.readInt32();
        heightUnits = reader.readInt32();
        // The header size is unsigned; larger headers carry their own extents in thousandths.
        if ((headerSize & 0xffffffffL) >= 108L) {
            reader.readInt32();
            reader.readInt32();
            reader.readInt32();
            widthThousandths = reader.readInt32();
            heightThousandths = reader.readInt32();
        } else {
            // Derived from the unit size when the header is short; the int multiplication wraps
            // for units above 2,147,483.
            widthThousandths = widthUnits * 1000;
            heightThousandths = heightUnits * 1000;
        }
        // setPosition takes headerSize as an absolute offset, so the header is expected to begin
        // at stream position 0.
        reader.getBaseStream().setPosition(headerSize & 0xffffffffL);
        computeBounds();
    }

    private void computeBounds() {
        RectF max = DoubleUtil.normalize(RectF.fromRect(bounds));
        // Float division: zero units give infinity or NaN rather than an exception.
        float XScale = (float) widthPixels / (float) widthUnits;
        float YScale = (float) heightPixels / (float) heightUnits;
        // Example: left 1000 with 1920 pixels over 480 units gives 1000 * 4 / 100 = 40.
        float left = max.getLeft() * XScale / 100;
        float top = max.getTop() * YScale / 100;
        float right = max.getRight() * XScale / 100;
        float bottom = max.getBottom() * YScale / 100;
        transform = RectF.fromLTRB(left, top, right, bottom);

        // Width and height count both edges, hence the + 1; each value is rounded separately.
        clipBounds = new Rect(
                        DoubleUtil.roundToInt(left),
                        DoubleUtil.roundToInt(top),
                        DoubleUtil.roundToInt(right - left + 1),
                        DoubleUtil.roundToInt(bottom - top + 1));
    }

    public final RectF getTransform() {
        return transform;
    }

    final Rect getClipBounds() {
        return clipBounds;
    }

    final float getHorizontalResolution() {
        // Computed in double before narrowing to float.
        return (float) ((double) widthPixels / widthUnits * 25.4);
    }

    final float getVerticalResolution() {
        return (float) ((double) heightPixels / heightUnits * 25.4);
    }

    final IsotropicMapping createMapping() {
        return new IsotropicMapping(
                        StreamUtil.packSize(widthPixels, heightPixels),
                        StreamUtil.packSize(widthUnits, heightUnits),
                        StreamUtil.packSize(widthThousandths, heightThousandths));
    }


    private Rect bounds = Rect.EMPTY;
    private Rect clipBounds = Rect.EMPTY;

    private RectF transform = RectF.EMPTY;

    private int widthPixels;
    private int heightPixels;
    private int widthUnits;
    private int heightUnits;
    private int widthThousandths;
    private int heightThousandths;
}
