/*
 * Reads a fixed-layout metafile header from a StreamReader, keeping its bounds and its device size
 * in pixels, millimetres and microns, then derives a scaled frame and integer bounds. Every read
 * advances the stream, so the discarded reads keep later fields at their offsets. read must run
 * before the getters and createMapping, which otherwise see zero sizes and empty rects.
 */
package tika.words.internal;

final class MetafileHeader {

    public final void read(StreamReader stream) throws Exception {

        stream.readInt();
        final int fileSize = stream.readInt();
        stream.readInt();
        stream.readInt();
        stream.readInt();
        stream.readInt();

        rawBounds = Rect2.of(
            stream.readInt(),
            stream.readInt(),
            stream.readInt(),
            stream.readInt());

        stream.readInt();
        stream.readInt();
        stream.readInt();
        stream.readInt();

        stream.readWord();
        stream.readWord();

        stream.readInt();
        stream.readInt();
        stream.readInt();

        pixelWidth = stream.readInt();
        pixelHeight = stream.readInt();

        millimeterWidth = stream.readInt();
        millimeterHeight = stream.readInt();

        // The size is compared as unsigned; smaller headers lack the micron fields, so microns are
        // derived from millimetres times 1000.
        if ((fileSize & 0xffffffffL) >= 108L) {

            // Extended header: two skipped values, one more skipped value, then the micron size.
            stream.readInt();
            stream.readInt();
            stream.readInt();

            micronWidth = stream.readInt();
            micronHeight = stream.readInt();
        }
        else {
            micronWidth = millimeterWidth * 1000;
            micronHeight = millimeterHeight * 1000;
        }

        // Mark the whole header record as consumed.
        stream.getContext().setRecordSize(fileSize & 0xffffffffL);

        computeBounds();
    }

    private void computeBounds() {

        // Bounds are scaled by pixels per millimetre and divided by 100; right 2000 with 1000
        // pixels over 250 millimetres gives 2000·4/100 = 80.
        final Rect b = MathUtil.normalize(Rect.fromPacked(rawBounds));
        final float scaleX = (float) pixelWidth / millimeterWidth;
        final float scaleY = (float) pixelHeight / millimeterHeight;

        final float left = b.getLeft() * scaleX / 100;
        final float top = b.getTop() * scaleY / 100;
        final float right = b.getRight() * scaleX / 100;
        final float bottom = b.getBottom() * scaleY / 100;

        frame = Rect.of(left, top, right, bottom);
        // Width and height count both edges, hence the +1: left 0 and right 80 give a width of 81.
        bounds = new Rect2(
            MathUtil.round(left),
            MathUtil.round(top),
            MathUtil.round(right - left + 1),
            MathUtil.round(bottom - top + 1));
    }

    public final Rect getFrame() {
        return frame;
    }

    final Rect2 getBounds() {
        return bounds;
    }

    final float getHorizontalResolution() {
        // Pixels per millimetre times 25.4, computed in double before narrowing to float.
        return (float) (((double) pixelWidth / millimeterWidth) * 25.4);
    }

    final float getVerticalResolution() {
        return (float) (((double) pixelHeight / millimeterHeight) * 25.4);
    }

    final AnisotropicMapping createMapping() {
        // Pixel, millimetre and micron sizes become the mapping's scale, extent and origin bases,
        // each packed as an x/y int pair.
        return new AnisotropicMapping(
            CharUtils.packInts(pixelWidth, pixelHeight),
            CharUtils.packInts(millimeterWidth, millimeterHeight),
            CharUtils.packInts(micronWidth, micronHeight));
    }

    private Rect2 rawBounds = Rect2.EMPTY;
    private Rect2 bounds = Rect2.EMPTY;
    private Rect frame = Rect.EMPTY;

    private int pixelWidth;
    private int pixelHeight;
    private int millimeterWidth;
    private int millimeterHeight;
    private int micronWidth;
    private int micronHeight;
}
