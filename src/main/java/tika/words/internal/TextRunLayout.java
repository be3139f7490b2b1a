package tika.words.internal;

/**
 * Places boxes of laid-out text inside a frame rectangle until one no longer fits. From then on
 * the layout is hidden: that box and every later one is marked invisible, and only then do offset
 * updates reach the line box. Vertical positions count down from the frame's top plus its height.
 */
final class TextRunLayout implements PageRenderer {
    public TextRunLayout(long packedHeight, Rect frame, MetafileHeader2 paragraph) {
        this.packedHeight = packedHeight;
        this.frame = frame;
        this.paragraph = paragraph;
        lineBox = new LineBox();
        // The line height is the float in the high 32 bits of packedHeight, while getPackedHeight
        // returns the float in the low 32 bits.
        lineBox.setHeight(PackedFloatPair.unpackY(packedHeight));
        frame.getTop();
        lineBox.setPosition(frame.getLeft());
    }

    @Override
    public final void renderBox(Box box, ContentMeasurer measurer, double offsetX, double offsetY, int level) {
        if (hidden) {
            box.isVisible(false);
            return;
        }

        // When the header has neither flag bit 13 nor a nonzero copies count, fit is not checked
        // and every box is placed.
        if (!isEmptyParagraph() && !lineBox.fits(box, measurer)) {
            hidden = true;
            box.isVisible(false);
            return;
        }

        lineBox.place(box, measurer);
        box.isVisible(true);
        placeBox(box, level, offsetX, offsetY);
    }

    private void placeBox(Box box, int level, double offsetX, double offsetY) {
        // For example, a frame top of 10, height of 100 and offsetY of 20 put the box at y = 90.
        box.moveTo(level, frame.getLeft() + offsetX, frame.getTop() + frame.getHeight() - offsetY);
    }

    @Override
    public final void setOffsetX(double d) {
        if (hidden) {
            lineBox.setOffsetX(d);
        }
    }

    @Override
    public final void setOffsetY(double d) {
        if (hidden) {
            lineBox.setOffsetY(d);
        }
    }

    @Override
    public final double getPackedHeight() {
        int bits = (int)packedHeight;
        return Float.intBitsToFloat(bits);
    }

    @Override
    public final void setLevel(int level) {
        // Calculate horizontal offset based on alignment level
        double horizontalOffset = 0.0;
        switch (level) {
            case 0: // Start-aligned
                horizontalOffset =0.0;
                break;

            case 1: // Centered
                // With a frame width of 200 and a line width of 150, centring gives an offset of
                // 25 and end alignment gives 50; unknown levels keep 0.
                horizontalOffset = (frame.getWidth() - lineBox.getWidth()) / 2.0;
                break;

            case 2: // End-aligned
                horizontalOffset =frame.getWidth() - lineBox.getWidth();
                break;

            default:
                break;
        }

        // Set left position with alignment offset
        lineBox.setX(frame.getLeft() + horizontalOffset);
    }

    private boolean isEmptyParagraph() {
        return (paragraph.isFlagBit13() || paragraph.getCopies() != 0) ? false : true;
    }

    private long packedHeight = 0;
    private Rect frame;
    private MetafileHeader2 paragraph;
    private LineBox lineBox;
    private boolean hidden;
}
