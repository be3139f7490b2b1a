/*
 * Bundles everything one SmartArt render needs: the target part, the parsed diagram parts from
 * StyledShape, a fresh root Shape, and helper objects for formatting, navigation, layout and
 * diagnostics. SmartArtRenderer creates one per build, and helpers are given this context so they
 * can reach one another through its getters. The size getters unpack the part's packed float pair
 * on every call instead of caching it.
 */
package tika.words;

final class RenderContext2 {
    public RenderContext2(tika.words.ShapeContext part, tika.words.StyledShape drawingData) {
        this.part = part;
        this.drawingData = drawingData;
        // Helpers given this are created while later fields are still unset; styleResolver must
        // follow textMetrics because it is built from it.
        shapeFormatter = new tika.words.ShapeFormatter(this);
        textMetrics = new tika.words.DiagramNavigator(this.drawingData.getStyles());
        styleResolver = new tika.words.PointIterator(textMetrics);
        imageHandler = new tika.words.FunctionFactory(this);
        // Shapes made by ShapeFormatter are parented to this root.
        rootShape = new tika.words.Shape(this.drawingData.getOwnerNode().getDocument(), (byte) 0);
        layoutEngine = new tika.words.KeyframeList(this);
        nodeFactory = new tika.words.LayoutFixer(this);
        connectorBuilder = new tika.words.ShapeFitter(this);
        diagnostics = new ConstraintTracer();
    }

    public final tika.words.ShapeContext getPart() {
        return part;
    }

    public final long getWidth() {
        // Unpacks the revision value as two floats, the first from its low 32 bits and the second
        // through unpackY, converts each with toSize and packs them again; the result is a pair,
        // not a single width.
        return tika.words.internal.PackedFloatPair.packFloats(tika.words.internal.CollectionUtil.toSize(Float.intBitsToFloat((int)part.getRevision())), tika.words.internal.CollectionUtil.toSize(tika.words.internal.PackedFloatPair.unpackY(part.getRevision())));
    }

    /**
     * Both floats are divided by the same factor and packed again; for a stored pair of 283.46 and
     * 566.93 the result packs about 100 and 200. SmartArtRenderer passes this pair to applyLayout.
     */
    public final long getHeight() {
        // 2.834645669291339 is the number of points in a millimetre
        return tika.words.internal.PackedFloatPair.packFloats((float)(Float.intBitsToFloat((int)part.getRevision()) / 2.834645669291339), (float)(tika.words.internal.PackedFloatPair.unpackY(part.getRevision()) / 2.834645669291339));
    }

    public final tika.words.ContextHolder getLogSink() {
        return part.getShape();
    }

    public final tika.words.DocumentBase getDocument() {
        return drawingData.getOwnerNode().getDocument();
    }

    public final tika.words.StyledShape getDrawingData() {
        return drawingData;
    }

    public final tika.words.FunctionDefinition getLayoutDefinition() {
        return drawingData.getGeometry();
    }

    public final tika.words.ColorsDef getStyleSet() {
        return drawingData.getColorsDef();
    }

    public final tika.words.StyleDef getRelations() {
        return drawingData.getEffects();
    }

    public final tika.words.ShapeFormatter getShapeFormatter() {
        return shapeFormatter;
    }

    public final tika.words.PointIterator getStyleResolver() {
        return styleResolver;
    }

    public final tika.words.DiagramNavigator getTextMetrics() {
        return textMetrics;
    }

    public final tika.words.FunctionFactory getImageHandler() {
        return imageHandler;
    }

    public final tika.words.Shape getRootShape() {
        return rootShape;
    }

    public final tika.words.ConstraintTracer getDiagnostics() {
        return diagnostics;
    }

    public final tika.words.KeyframeList getLayoutEngine() {
        return layoutEngine;
    }

    public final tika.words.LayoutFixer getNodeFactory() {
        return nodeFactory;
    }

    public final tika.words.ShapeFitter getConnectorBuilder() {
        return connectorBuilder;
    }

    /**
     * Reads the name from the layout definition, which buildSmartArt also uses to classify the
     * layout.
     */
    public final String getLayoutId() {
        return getLayoutDefinition().getName();
    }

    private tika.words.ShapeContext part;
    private tika.words.StyledShape drawingData;
    private tika.words.ShapeFormatter shapeFormatter;
    private tika.words.PointIterator styleResolver;
    private tika.words.DiagramNavigator textMetrics;
    private tika.words.FunctionFactory imageHandler;
    private tika.words.Shape rootShape;
    private tika.words.ConstraintTracer diagnostics;
    private tika.words.KeyframeList layoutEngine;
    private tika.words.LayoutFixer nodeFactory;
    private tika.words.ShapeFitter connectorBuilder;
}
