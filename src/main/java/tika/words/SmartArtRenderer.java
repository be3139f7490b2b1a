/*
 * Renders a diagram from its parsed parts: buildSmartArt creates a RenderContext2, builds and lays
 * out an element tree, paints it into a ShapeCollector and wraps the shapes in a group. apply
 * stores that group on the data-model part and sets its presentation flag, while convert reuses a
 * stored group when there is one before building a new one. A failure in the layout pipeline
 * becomes a warning and a null result, which convert turns into an empty canvas.
 */
package tika.words;

final class SmartArtRenderer implements Converter {
    SmartArtRenderer(tika.words.StyledShape drawingData) {
        this.drawingData = drawingData;
    }

    /**
     * Leaves the stored shape untouched when building fails.
     */
    public final void apply(tika.words.ShapeContext part) throws Exception {
        tika.words.ShapeBase rendered;
        if ((rendered = buildSmartArt(part)) != null) {
            drawingData.getStyles().setShape(rendered);
            drawingData.getStyles().markPresentation(true);
        }
    }

    @Override
    public final tika.words.internal.Glyph2 convert(tika.words.ShapeContext part) throws Exception {
        tika.words.ShapeBase rendered;
        boolean showPlaceholder = false;
        tika.words.SmartArtConverter converter;
        if (drawingData.getStyles() == null)
            return new tika.words.internal.Canvas2();

        rendered = drawingData.getStyles().getShape();
        // A stored shape shows the placeholder only when the presentation flag is not set; a
        // freshly built shape never does.
        showPlaceholder = !drawingData.getStyles().hasPresentationFlag();
        if (rendered == null) {
            rendered = buildSmartArt(part);
            showPlaceholder = false;
        }

        if (rendered == null)
            return new tika.words.internal.Canvas2();

        converter = new tika.words.SmartArtConverter(this.drawingData);
        return converter.convert(part, rendered, showPlaceholder);
    }

    private tika.words.ShapeBase buildSmartArt(tika.words.ShapeContext part) throws Exception {
        // All four parts must be present; a missing one gives null before any context is created.
        if (this.drawingData.getStyles() == null || this.drawingData.getGeometry() == null || this.drawingData.getEffects() == null || this.drawingData.getColorsDef() == null)
            return null;

        tika.words.RenderContext2 context = new tika.words.RenderContext2(part, this.drawingData);
        if (tika.words.LayoutUrnClassifier.isUnknownLayout(context.getDrawingData().getGeometry().getName())) {
            context.getPart().getShape().getSettings().reportWarning(1, 2, "SmartArt layout is not supported by cold rendering engine.");
            return null;
        }

        // Extended layouts only raise a warning and then go on to render.
        if (tika.words.LayoutUrnClassifier.isExtendedLayout(context.getDrawingData().getGeometry().getName())) {
            context.getPart().getShape().getSettings().reportWarning(2, 2, "SmartArt layout is partially supported by cold rendering engine. There may be issues with SmartArt rendering.");
        }

        tika.words.ConstraintTracer trace = context.getDiagnostics();
        tika.words.StyledShape drawingData = this.drawingData;
        trace.setEnabled(true);
        try {
            Element2 root;
            tika.words.LayoutBuilder builder;
            tika.words.LayoutVertex w;
            builder = new tika.words.LayoutBuilder(context);
            root = builder.buildLayout();
            // The packed size from getHeight drives the layout engine, and child order is
            // normalised before the size vertices are read.
            context.getLayoutEngine().applyLayout(context.getHeight(), root);
            root.getChildren().normalizeOrder();

            // The distances of these two child vertices are packed as the new size and applied
            // after layout().
            w = root.getChild(61);
            tika.words.LayoutVertex h;
            h = root.getChild(16);
            long newWH = tika.words.internal.PackedFloatPair.packFloats(w.getDistance(), h.getDistance());

            root.layout();
            root.onSizeChanged(newWH);

            tika.words.ShapeCollector collector = new tika.words.ShapeCollector();
            root.paint(collector);
            return toGroup(collector, context);
        } catch (Exception exc) {
            context.getPart().getShape().getSettings().reportWarning(1, 2, "SmartArt definition is incorrect and it will not be rendered.");
            context.getDiagnostics().logError(exc);
        }

        return null;
    }

    /**
     * Adds one Shape for each collected shape, in the collector's order, to a new group.
     */
    private static tika.words.ShapeBase toGroup(tika.words.ShapeCollector collector, tika.words.RenderContext2 context) throws Exception {
        tika.words.Shape shape;
        tika.words.GroupShape group = new tika.words.GroupShape(context.getDocument(), (byte) 0);
        group.setGroupType(new tika.words.ShapeTypeValue(4));
        for (tika.words.DmlTypedShape ds : collector.getShapes()) {
            shape = new tika.words.Shape(context.getDocument(), (byte) 0);
            shape.setTypedShape(ds);
            group.getChildNodes().add(shape);
        }

        return group;
    }

    private tika.words.StyledShape drawingData;
}
