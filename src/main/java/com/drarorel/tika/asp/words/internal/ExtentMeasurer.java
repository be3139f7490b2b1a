/*
 * Walks a drawable tree as a visitor and records the largest absolute coordinate-like values it
 * meets. measure clears the maxima and hands itself to the drawable, whose accept calls back into
 * the visit methods. Each visit method feeds boxes, transform entries, packed point longs and
 * stroke widths into trackMaxX, so getMaxX reports the largest magnitude seen anywhere. Points of
 * paths reached through visitContainer also feed maxY, signalled by the shared inGroup flag, and
 * annotation font sizes feed maxWidth. Before any measure call the getters return 0.
 */
package com.drarorel.tika.asp.words.internal;

public final class ExtentMeasurer extends ImageUtil implements ResultVisitor
 {
    // Set while a path is visited, so its points also count towards maxY.
    private boolean inGroup;

    public final float getMaxX()
     {
        return this.maxX;
    }

    /**
     * Resetting first keeps a second measure call from carrying over maxima from the previous
     * drawable. inGroup is cleared because a path visit that threw could have left it set.
     */
    public final void measure(Drawable drawable) throws Exception {

        reset();
        this.inGroup = false;
        drawable.accept(this);
    }

    public final float getMaxWidth()
     {
        return this.maxWidth;
    }

    private void reset() {
        this.maxX = 0;
        this.maxY = 0;
        this.maxWidth = 0;
        this.visitCount = 0;
        this.shapeCount = 0;
    }

    @Override
    public final void visitParagraph(DrawCanvas p) throws Exception {

        // Image box, clip path and transform are measured in that order, and only the clip path's
        // points can reach maxY.
        this.visitCount++;
        measureElement(p.getImage());
        visitContainer(p.getClip());
        measureInsets(p.getTransform());
    }

    private void measureElement(ImageUtil element) {
        if (element == null)
            return;

        measureBox(element.getType());
    }

    /**
     * Compares magnitudes, so -12.5 and 12.5 both raise maxX to 12.5. A NaN fails the comparison
     * and is ignored, and since maxX starts at 0 it never goes negative.
     */
    private void trackMaxX(float f) {
        if (Math.abs(f) > this.maxX)
            this.maxX = Math.abs(f);
    }

    private void trackMaxY(float f) {
        if (Math.abs(f) > this.maxY )
            this.maxY = Math.abs(f);
    }

    /**
     * All four edges go into maxX, not maxY, so a box with edges 0, 0, 30 and 80 leaves maxX at
     * least 80.
     */
    private void measureBox(RectF k) {
        trackMaxX(k.getLeft());
        trackMaxX(k.getTop());
        trackMaxX(k.getRight());
        trackMaxX(k.getBottom());
    }

    private void measureInsets(Transform sd) {
        if (sd == null)
            return;

        // The four matrix entries and both translation parts are all treated as extents.
        trackMaxX(sd.getM00());
        trackMaxX(sd.getM10());
        trackMaxX(sd.getM01());
        trackMaxX(sd.getM11());
        trackMaxX(sd.getTx());
        trackMaxX(sd.getTy());
    }

    private void visitContainer(Path sc) throws Exception {
        if (sc == null)
            return;

        // Only points visited while the flag is set reach maxY. A null path leaves the flag
        // untouched.
        this.inGroup = true;
        sc.accept(this);

        this.inGroup = false;
    }

    @Override
    public final void visitAnnotation(Annotation a) throws Exception {
        this.visitCount++;
        trackWidth(a.getFont());
        visitContainer(a.getPathData());
        measureInsets(a.getTransform());
        measureLong(a.getPosition());
        measureTransform(a.getSize());
    }

    private void trackWidth(ScaledFont so) {
        // The font must be non-null. Its size is compared with plain Math.max, not by magnitude as
        // trackMaxX does.
        this.maxWidth = Math.max(this.maxWidth, so.getSize());

    }

    @Override
    public final void visitTable(ShapeNode zz) throws Exception {
        measureOffset(zz.getStroke());
        measureContent(zz.getFill());
        visitContainer(zz.getPathData());
        measureInsets(zz.getTransform());
        // Geometry is visited last, after visitContainer has cleared inGroup, and it has no null
        // check, so every shape node must carry one.
        zz.getGeometry().accept(this);
    }

    private void measureContent(FillFormat2 st) throws Exception {
        // Only fills that are also TransformableNode are measured. Type 3 contributes its
        // rectangle; type 4 contributes its offset and then recursively its content; any other
        // type adds nothing.
        if (st == null || !(st instanceof TransformableNode))
            return;

        switch (st.getFillType()) {
        case 3:
            measureBox(((RectangleShape2) st).getRectangle());
            break;

        case 4:
            final ColorShade s = (ColorShade) st;
            measureLong(s.getOffset());
            s.getContent().accept(this);
            break;
        }
    }

    private void measureOffset(StrokeStyle s) {
        if (s == null)
            return;

        trackMaxX(s.getWidth());
    }

    @Override
    public final void visitSubpath(Subpath s) {
    }

    @Override
    public final void visitSubpathEnd(Subpath s) {
    }

    @Override
    public final void visitLine(LinePath s) {
        // Every packed point counts towards maxX, and inside a container the same point also
        // counts towards maxY.
        for (int i = 0; i < s.getValues().getCount(); i++ ) {
            long value = s.getValues().get(i);
            measureLong(value);
            if (inGroup)
                measureLongOutline(value);
        }
    }

    /**
     * The long packs two values. The low 32 bits are reinterpreted as float bits, and the high
     * half is read by FixedPoint.getY.
     */
    private void measureLong(long value ) {
        // Taking the absolute value means that a low half holding the bits of -4.0f raises maxX to
        // 4.0 when that is larger.
        trackMaxX(Float.intBitsToFloat((int) value));
        trackMaxX(FixedPoint.getY(value));
    }

    private void measureLongOutline(long value) {
        trackMaxY(Float.intBitsToFloat((int) value));
        trackMaxY(FixedPoint.getY(value));
    }

    @Override
    public final void visitCurve(CurveSegment su) {
        measureLong(su.getStart());
        measureLong(su.getEnd());
        measureLong(su.getControl1());
        measureLong(su.getControl2());

        // Control points go into maxY too, so a curve can raise maxY beyond its end points.
        if (inGroup) {
            measureLongOutline(su.getStart());
            measureLongOutline(su.getEnd());
            measureLongOutline(su.getControl2());
            measureLongOutline(su.getControl1());
        }
    }

    @Override
    public final void visitRow(ImageCanvasSource zz) {
        // Position is unpacked through measureLong, while the extent is unpacked through
        // measureTransform. shapeCount is raised only here.
        this.visitCount++;
        this.shapeCount++;
        measureLong(zz.getPosition());
        measureTransform(zz.getExtent());
    }

    /**
     * Same split as measureLong, but the high half goes through FloatUtil.unpackY.
     */
    private void measureTransform(long l) {
        trackMaxX(Float.intBitsToFloat((int) l));
        trackMaxX(FloatUtil.unpackY(l));
    }

    @Override
    public final void visitRun(BookmarkName r) {
        this.visitCount++;
        measureLong(r.getPosition());
    }

    @Override
    public final void visitHeading(Heading zz) {
        this.visitCount++;
        measureLong(zz.getPosition());
    }

    @Override
    public final void visitField(FieldStart zx)
     {
        this.visitCount++;
        measureBox(zx.getBounds());

    }

    @Override
    public final void visitFieldEnd(FieldEnd zy)
     {
        this.visitCount++;
        measureBox(zy.getBounds());
    }

    @Override
    public final void visitNote(LabelNode n) {
        this.visitCount++;
        measureBox(n.getBounds());
    }

    @Override
    public final void visitMath(DrawingRun m) {
        this.visitCount++;
        measureBox(m.getBounds());
    }

    @Override
    public final boolean visitBlock(ValueNode zz) {
        this.visitCount++;
        return true;
    }

    @Override
    public final void visitSection(PageCanvas zz) {
        this.visitCount++;
    }

    /**
     * visitCount and shapeCount are raised by visit methods and zeroed by reset. The maxima start
     * at 0 and only grow during one measure call.
     */
    private int visitCount;
    private float maxX;
    private float maxWidth;
    private float maxY;
    private int shapeCount;

}
