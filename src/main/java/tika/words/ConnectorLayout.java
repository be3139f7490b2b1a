/*
 * Lays out a diagram node's text as a shape and reports whether it was built. layoutContent first
 * checks a shared connector builder for a result stored under a key made from this layout, its
 * children codes and its size, and only builds a fresh shape when no result is found.
 * prepareLayout, used both for that build and for paint, creates the shape, turns every point's
 * paragraphs into numbered paragraph copies, and gives the geometry a text transform snapped to a
 * quarter turn. The options field, filled by onLabelsChanged, picks anchors, alignment, spacing
 * and rotation for both steps.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

class ConnectorLayout extends SizedLayout {

    public ConnectorLayout(RenderContext2 context) {
        super(context);
    }

    /**
     * Appends six fixed codes after the base ones; PageMargins later reads margins from this
     * children list in createConstraint and styleConnectors.
     */
    @Override
    public final void findSpecialChildren() {
        super.findSpecialChildren();
        getChildren().add(22);
        getChildren().add(27);
        getChildren().add(20);
        getChildren().add(25);
        getChildren().add(33);
        getChildren().add(6);
    }

    /**
     * Later prepareLayout calls read the new option values, so paint and any uncached build pick
     * them up.
     */
    @Override
    public final void onLabelsChanged(AttrMap<String> node) {
        options.readProperties(node);
    }

    /**
     * The shape is rebuilt on every paint; prepareLayout returns null when getLayoutSource gives
     * no shape.
     */
    @Override
    public final void paint(ShapeCollector collector) {
        paintShape(prepareLayout(), collector);
    }

    @Override
    protected final void layoutContent() throws Exception {
        super.layoutContent();

        // The tracer's finished message prints "NOT fit" when this selected flag is false.
        setSelected(resolveCached());
        getContext().getDiagnostics().logLayoutFinished(this);
    }

    /**
     * Returns the stored result when the builder already holds this key, so prepareLayout runs
     * only on a miss; on a miss the builder's build call gives the result.
     */
    private boolean resolveCached() throws Exception {
        ShapeGeometryKey key = createConstraint();
        if (getContext().getConnectorBuilder().contains(key)) {
            return getContext().getConnectorBuilder().getCached(key);
        }

        DmlTypedShape shape = prepareLayout();
        return getContext().getConnectorBuilder().build(key, shape);
    }

    /**
     * The key combines this layout, margins taken from the children codes, and the current packed
     * size with a default angle.
     */
    protected ShapeGeometryKey createConstraint() {
        return new ShapeGeometryKey(this, new PageMargins(getChildren()), ShapeBounds.fromPacked(getSize(), new Angle()));
    }

    /**
     * styleConnectors returns before installing any geometry when there are no points, so the
     * geometry null check covers shapes left without one.
     */
    private DmlTypedShape prepareLayout() {
        DmlTypedShape shape;
        if ((shape = getLayoutSource()) == null) return null;

        styleConnectors(shape);
        if (shape.getGeometry() != null) {
            shape.getGeometry().setParagraphProperties(computeBounds(shape));
        }

        return shape;
    }

    protected DmlTypedShape getLayoutSource() {
        return createShape();
    }

    protected ShapeTransform computeBounds(DmlTypedShape shape) {
        return rotateBounds(shape.getHeader(), shape.getPageSetup(), options.getAutoTxRot());
    }

    /**
     * autoTxRot 1 keeps the text unrotated; any other value snaps the shape's normalized rotation
     * to a quarter turn. The text rect is measured in shape space, moved to page space, rotated
     * about the shape centre, and the resulting transform is centred on that rotated point with
     * width and height swapped for sideways turns.
     */
    public static ShapeTransform rotateBounds(Geometry geometry, ShapeTransform transform, int autoTxRot) {
        double degrees = MathUtil.normalize(transform.getRotation().toDegrees());
        boolean swap;
        double rotation;

        switch (autoTxRot) {
        case 1: {
            rotation = 0;
            swap = false;
            break;
        }

        // For 100 degrees the text gets rotation -90 with width and height swapped, 180 gives -180
        // unswapped, and 350 falls through to 0.
        default: {
            // snap to the nearest quarter turn; sideways turns swap width and height
            if (degrees > 45 && degrees < 135) { rotation = -90; swap = true; }
            else if (degrees >= 135 && degrees <= 225) { rotation = -180; swap = false; }
            else if (degrees > 225 && degrees < 315) { rotation = -270; swap = true; }
            else { rotation = 0; swap = false; }
            break;
        }

        }

        Rect textRect;

        // The measured rect is relative to the shape, so its left and top are offset by the
        // transform's x and y.
        Rect tr = measureRect(geometry, PackedFloatPair.packFloats((float)transform.getWidth(), (float)transform.getHeight()));
        textRect = new Rect((float)transform.getX() + tr.getLeft(), (float)transform.getY() + tr.getTop(), tr.getWidth(), tr.getHeight());
        long packedCenter = transform.getPackedCenter();

        // Translating by the negated centre, rotating, then translating back turns the point about
        // the shape centre instead of the origin.
        Matrix m = new Matrix();
        m.translate(-Float.intBitsToFloat((int)packedCenter), -PackedPoint.unpackY(packedCenter), 1);
        m.rotate((float)degrees, 1);
        m.translate(Float.intBitsToFloat((int)packedCenter), PackedPoint.unpackY(packedCenter), 1);

        // The rotated point is used as the centre of the result: for w 100 and h 200 at point
        // (300, 400), x becomes 250 and y 300.
        long point = m.transform(CollectionUtil.asPoint(textRect));
        float w = swap ? textRect.getHeight() : textRect.getWidth();
        float h = swap ? textRect.getWidth() : textRect.getHeight();

        ShapeTransform r = new ShapeTransform();
        r.setRotation(Angle.ofDegrees(rotation));
        r.setWidth(w);
        r.setHeight(h);
        r.setX(Float.intBitsToFloat((int)point) - w / 2.0f);
        r.setY(PackedPoint.unpackY(point) - h / 2.0f);
        return r;
    }

    /**
     * The adjustments are measured at the given size before computeTextRect runs; an empty text
     * rect falls back to a rect at offset 0 covering the whole size.
     */
    private static Rect measureRect(Geometry geometry, long packedSize) {
        Measurer measurer = geometry.getAdjustments();
        measurer.measure(Float.intBitsToFloat((int)packedSize), PackedFloatPair.unpackY(packedSize));

        Rect tr;
        if ((tr = geometry.computeTextRect()).isEmpty()) tr = new Rect(0L, packedSize);
        return tr;
    }

    /**
     * Does nothing without points; otherwise installs new style properties on the shape and adds a
     * deep copy of every paragraph of every point that has bounds.
     */
    protected final void styleConnectors(DmlTypedShape brush) {
        if (getPoints().size() == 0) return;

        PageMargins sur = new PageMargins(getChildren());
        int baseSize = getContext().getTextMetrics().indexOf((DiagramPart)getPoints().get(0));
        int size = findMaxIndex();
        // True when no point has a larger index than the first point and level-one bullets are
        // off; it then selects the non-child anchor and alignment options.
        boolean noBullets = size == baseSize && !options.isStBulletLvlOne();

        StyleProperties properties = new StyleProperties();
        brush.setGeometry(properties);

        properties.setNumberingProperties(new ContentBlock());
        properties.getNumberingProperties().getPropertySet().setGlyph(new GlyphData());
        properties.getNumberingProperties().getPropertySet().setVisible(false);
        properties.getNumberingProperties().getPropertySet().setStartLevel(0);
        properties.getNumberingProperties().getPropertySet().setSpacing(1);
        properties.getNumberingProperties().getPropertySet().setHeaderMargin(sur.getHeaderMargin());
        properties.getNumberingProperties().getPropertySet().setFooterMargin(sur.getFooterMargin());
        properties.getNumberingProperties().getPropertySet().setRightMargin(sur.getRightMargin());
        properties.getNumberingProperties().getPropertySet().setBottomMargin(sur.getBottomMargin());
        properties.getNumberingProperties().getPropertySet().setTextDirection(options.getTxBlDir());
        properties.getNumberingProperties().getPropertySet().setHorzAnchorLeft(noBullets ? options.isTxAnchorHorzLeft() : options.isTxAnchorHorzChLeft());
        properties.getNumberingProperties().getPropertySet().setVertAnchor(noBullets ? options.getTxAnchorVert() : options.getTxAnchorVertCh());

        int alignment = noBullets ? options.getParTxLTRAlign() : options.getShpTxLTRAlignCh();

        for (DiagramPart point : getPoints()) {
            if (point.getBounds() == null) continue;

            int offset = getContext().getTextMetrics().indexOf(point);
            for (ParagraphStyle node : point.getBounds().getChildren()) {
                ParagraphStyle text = node.deepCopy();
                properties.getNumberingProperties().addChild(text);
                // Offsets are relative to the first point: with base 2, a point at index 4 and
                // level-one bullets on, the offset is 3.
                text.getProperties().setOffset(offset - baseSize + (options.isStBulletLvlOne() ? 1 : 0));

                // Level-0 paragraphs take their size from the left margin value, deeper ones from
                // the top margin value.
                boolean forceSize = text.getProperties().getLevel() == 0;
                Percent fontSize = Percent.ofPercent(forceSize ? sur.getLeftMargin() : sur.getTopMargin());

                // Formatting runs before the indent, source, alignment, spacing and bullet size
                // below are set on this copy.
                getContext().getShapeFormatter().format(brush, text, getStyleName());

                // A rounded size of 20 gives an indent of 70.
                text.getProperties().setIndent((int)(3.5 * fontSize.getRoundedPercent()));
                text.getProperties().setSource(new SourceSpec());
                text.getProperties().setAlignment(alignment);

                if (forceSize) {
                    text.getProperties().getSource().setKind(0);
                    text.getProperties().setLineSpacing(options.getLnSpPar());
                    text.getProperties().setSpaceAfter(options.getLnSpAfParP());
                    text.getProperties().setBulletSize(new NumericValue(0.0));
                }
                else {
                    text.getProperties().getSource().setKind(2);
                    text.getProperties().getSource().setText("••");

                    // A rounded size of 20 gives 14.6, so level 2 gets a left indent of 29 and a
                    // hanging indent of -14, as the casts truncate toward zero.
                    double bulletIndent = 0.7300000190734863 * fontSize.getRoundedPercent();
                    text.getProperties().setLeftIndent((int)(bulletIndent * text.getProperties().getLevel()));
                    text.getProperties().setHangingIndent((int)-bulletIndent);

                    text.getProperties().setLineSpacing(options.getLnSpCh());
                    text.getProperties().setSpaceAfter(options.getLnSpAfChP());
                    text.getProperties().setBulletSize(new NumericValue(0.0));
                }

                // Every style entry of the copy gets the same size chosen above.
                for (StyleEntry binding : text.getStyles()) {
                    binding.getLayout().setSize(fontSize);
                }
            }
        }
    }

    /**
     * Starts at 0, so the result is never negative and is 0 for an empty point list.
     */
    private int findMaxIndex() {
        int size = 0;
        for (DiagramPart point : getPoints()) {
            int index;
            if ((index = getContext().getTextMetrics().indexOf(point)) > size) {
                size = index;
            }
        }

        return size;
    }

    private TextBodyProperties options = new TextBodyProperties();
}
