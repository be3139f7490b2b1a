/*
 * Applies an EffectList to drawing content by running up to eight numbered effect steps, each
 * chosen by effect key through createEffectStep. The static entry points return early when the
 * builder's DML effects mode is 1, measure the content bounds and build a RenderContext. They then
 * hand off to applyEffects for composite nodes, or to applyToShape for a single shape drawn into
 * an existing canvas. Both wrap the input in a fresh DrawCanvas and call applyPipeline, which
 * chains the steps in a fixed order, splits the content by mask, optionally converts paths for 3D
 * and joins the partial canvases. The context's finished flag, set by steps 3 and 5, decides which
 * pieces the later joins include.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.EmptyChecker;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

final class EffectRenderer {
    /**
     * Initializes a new instance of the EffectRenderer class.
     */
    private EffectRenderer(EffectList effectList, RenderContext context) {
        this.effectList = effectList;
        this.context = context;
    }

    /**
     * Uses no effect parameters and the zoom that renderWithParams passes.
     */
    static CompositeNode2 render(EffectList effectList, CompositeNode2 original, LayoutHost parent, boolean appearsBehindText)
            throws Exception {
        return renderWithParams(effectList, original, parent, null, appearsBehindText);
    }

    static CompositeNode2 renderAtIndex(EffectList effectList, CompositeNode2 original, LayoutHost parent,
                                        int index, boolean appearsBehindText) throws Exception {
        // Runs with zoom 1 and no effect parameters.
        return renderInternal(effectList, original, parent, 1, null, appearsBehindText);
    }

    static CompositeNode2 renderWithParams(EffectList effectList, CompositeNode2 original, LayoutHost parent,
                                           ShapeEffectParams effectParams, boolean appearsBehindText) throws Exception {
        // The zoom is 50 * 254 = 12700.
        return renderInternal(effectList, original, parent, 50 * 254, effectParams, appearsBehindText);
    }

    private static CompositeNode2 renderInternal(EffectList effectList, CompositeNode2 original, LayoutHost parent,
                                                 int zoom, ShapeEffectParams effectParams, boolean appearsBehindText) throws Exception {
        CompositeNode2 result = original;

        // Mode 1 turns effects off, so the content is returned as given.
        if (parent.getBuilder().getDmlEffectsRenderingMode() == 1) {
            return result;
        }

        RectF originalBounds = new FlagFilter(32768).calculate(original);

        RenderContext context = new RenderContext(parent, originalBounds, zoom, effectParams, appearsBehindText);

        EffectRenderer effectRenderer = new EffectRenderer(effectList, context);
        result = effectRenderer.applyEffects(original);

        return result;
    }

    static void renderShape(EffectList effectList, ShapeNode shapeNode, DrawCanvas basePicture, LayoutHost parent,
                            int zoom, ShapeEffectParams effectParams, boolean appearsBehindText) throws Exception {
        if (parent.getBuilder().getDmlEffectsRenderingMode() == 1) {
            return;
        }

        // Get the bounds of the shape.
        RectF originalBounds = new BoundsCalculator2().calculate(shapeNode);

        // Create a context.
        RenderContext context = new RenderContext(parent, originalBounds, 50 * 254, null, appearsBehindText);

        EffectRenderer effectRenderer = new EffectRenderer(effectList, context);

        effectRenderer.applyToShape(shapeNode, basePicture);
    }

    private CompositeNode2 applyEffects(CompositeNode2 original) throws Exception {
        // Nothing runs when the 3D mode is 0, the list is null or empty, and no scene 3D
        // parameters exist; the same node is returned.
        if (context.getParent().getBuilder().getDml3DEffectsRenderingMode() == 0 &&
                (effectList == null || effectList.getCount() == 0) &&
                (context.getColors() == null ||
                        !context.getColors().hasScene3D())) {
            return original;
        }

        DrawCanvas source = new DrawCanvas();
        source.append(original);
        // The original is wrapped in a new canvas with an identity transform, so the steps work on
        // the wrapper.
        source.applyTransform(new Transform());

        // With assemble false, applyPipeline joins all layers into a new canvas instead of writing
        // into a destination.
        return applyPipeline(source, null, false);
    }

    private void applyToShape(ShapeNode shape, DrawCanvas result) throws Exception {
        // Without effects, the shape is appended as is.
        if (((effectList == null || effectList.getCount() == 0) && context.getColors() == null)
                || context.isClear()) {
            // The clear flag in the context forces this unchanged append even when effects exist.
            result.append(shape);
            return;
        }

        DrawCanvas source = new DrawCanvas();
        source.append(shape);
        source.applyTransform(new Transform());

        // With assemble true, the effect layers are inserted around the existing content of result
        // instead of being returned.
        applyPipeline(source, result, true);
    }

    private boolean isNearQuarterTurn() {
        // True only when parameters exist, the camera kind is not 2, the content is not flipped,
        // and the X or Y rotation is ±90; for example, rotationX -90 gives abs 90.
        if (context.getColors() != null &&
                context.getColors().getCameraKind() != 2 &&
                !context.getColors().isFlipped() &&
                (DoubleUtil.areEqual(Math.abs(context.getColors().getRotationX()), 90f) ||
                        DoubleUtil.areEqual(Math.abs(context.getColors().getRotationY()), 90f)))
            return true;
        else
            return false;
    }

    private CompositeNode2 applyPipeline(DrawCanvas source, DrawCanvas destination, boolean assemble) throws Exception {
        DrawCanvas fill = null;
        DrawCanvas internalFill = null;
        DrawCanvas link = null;

        if (isUnrotated()) {
            // Such a rotation makes the pipeline return an empty canvas, so nothing is drawn.
            if (isNearQuarterTurn())
                return new DrawCanvas();

            // Steps 0 to 4 run only when isUnrotated holds; otherwise the source goes straight to
            // the mask split.
            source = applyFirstPass(source);
            // Steps 1 and 2 both start from the output of step 0, not from each other.
            fill = applyStep(1, source, true);

            DrawCanvas original = source;
            link = applyStep(2, original, false);

            if (this.hasEffectStep(3) && fill != null) {
                // When step 3 exists, the step 1 result is merged into the source before step 3
                // runs, and fill is cleared so it is not joined a second time later.
                source = joinPasses(source, fill);
                fill = null;
            }

            source = applySecondPass(source);
            original = source;
            internalFill = applyStep(4, original, false);
        }

        DrawCanvas path = null;
        DrawCanvas image = null;
        DrawCanvas[] groups = ContentFilter.splitByMask(source, 32768);
        // An empty first group means everything is path and there is no separate image.
        if (EmptyChecker.isEmptyExpression(groups[0])) {
            path = groups[1];
        } else {
            path = groups[0];
            image = groups[1];
        }

        if (context.getColors() != null &&
                (context.getParent().getBuilder().getDml3DEffectsRenderingMode() == 1 ||
                        context.getColors().hasScene3D())) {
            // Uses the same condition as the later applyScene3D call: parameters are present and
            // either the 3D mode is 1 or a scene 3D exists.
            path = PathConverter.convert(path, true, context.getModel(), context.getParent().getResources());
        }

        DrawCanvas softEdge = applyStep(5, path, true);
        // A step 5 result marks the context finished, which switches the next join to include the
        // soft edge, geometry and fill.
        if (softEdge != null)
            context.setFinished(true);

        // When step 4 produced output, it stands in for the plain path as geometry.
        DrawCanvas geometry = internalFill != null ? internalFill : path;

        source = context.isFinished() ? joinPasses(softEdge, geometry, fill, image)
                : joinPasses(path, image);

        // Step 6 runs twice: the assembled result is kept as its own layer, and the unassembled
        // one replaces source.
        DrawCanvas threeDimensional = applyStep(6, source, true);
        source = applyStep(6, source, false);

        DrawCanvas posterized = joinPasses(link, source, softEdge, geometry, image);

        // applyStep returns null when there is no step 7, so posterized can be null; joinPasses
        // skips null parts.
        posterized = applyFinalPass(posterized);

        if (context.getColors() != null &&
                (context.getParent().getBuilder().getDml3DEffectsRenderingMode() == 1 ||
                        context.getColors().hasScene3D())) {
            // Geometry is replaced by the 3D layout of path here, so any step 4 result is dropped
            // from the output.
            geometry = applyScene3D(path);
        }

        if (assemble)
            return assembleEffects(destination, softEdge, link, threeDimensional, geometry, fill);

        // The join order sets the drawing order: posterized comes first, and fill and image come
        // last.
        return joinPasses(posterized, threeDimensional, link, softEdge, geometry, fill, image);
    }

    private DrawCanvas applyScene3D(DrawCanvas image) throws Exception {
        if (context.getColors() == null)
            return image;

        // Fallback content is requested only when the builder's shape cache is not empty.
        boolean createFallbackContent = context.getParent().getBuilder().getShapeCache().size() > 0;

        ShapeTextLayoutBase layout = LayoutFactory.createLayout(context.getColors(), 50 * 254,
                context.getParent().getBuilder().getDml3DEffectsRenderingMode(),
                ((Document) context.getDocument()).getCacheStore(),
                context.getDocument().getWarningCallback());
        DrawCanvas content = layout.layoutParagraphWith(image, createFallbackContent);

        // The layout result replaces the children of the passed canvas in place, so the caller's
        // path object now holds the 3D content.
        image.clear();
        image.append(content);

        return image;
    }

    private static DrawCanvas assembleEffects(DrawCanvas result, DrawCanvas dmlSoftEdge, DrawCanvas glow,
                                              DrawCanvas reflection, DrawCanvas path, DrawCanvas soft) {
        // The soft edge goes two places before the end, so a count of 5 gives index 3, while a
        // count of 0 or 1 clamps to 0.
        if (dmlSoftEdge != null)
            result.insertAt(Math.max(0, result.getCount() - 2), dmlSoftEdge);

        if (glow != null)
            result.insertAt(0, glow);

        // Inserted at 0 after glow, so reflection ends up first and glow second, both below the
        // existing content.
        if (reflection != null)
            result.insertAt(0, reflection);

        // The path and soft layers are appended last, on top of everything else.
        result.append(joinPasses(path, soft));

        return result;
    }

    private DrawCanvas applyFirstPass(DrawCanvas image) throws Exception {
        DrawCanvas source = image;
        DrawCanvas result = applyStep(0, source, false);
        // A missing step 0 leaves the image unchanged instead of null.
        if (result != null)
            image = result;

        return image;
    }

    private DrawCanvas applySecondPass(DrawCanvas image) throws Exception {
        // Step 3 runs when there are no parameters, or when they are not bypassed, have zero
        // weight and have a finite extrusion height; an infinite extrusion height skips it.
        if (context.getColors() == null ||
                (!context.getColors().isBypassed() &&
                        DoubleUtil.isZero(context.getColors().getWeight()) &&
                        Double.isFinite(context.getColors().getExtrusionHeight()))) {
            DrawCanvas source = image;
            DrawCanvas result = applyStep(3, source, false);
            if (result != null) {
                context.setFinished(true);
                image = result;
            }
        }

        return image;
    }

    private boolean isUnrotated() {
        // For example, a Z offset of -10 with an extrusion height of 10 sums to 0 and counts as
        // unrotated.
        return context.getColors() == null ||
                DoubleUtil.areEqual(context.getColors().getZOffset() + context.getColors().getExtrusionHeight(), 0f);
    }

    private DrawCanvas applyFinalPass(DrawCanvas image) throws Exception {
        image = applyStep(7, image, true);
        return image;
    }

    private static DrawCanvas joinPasses(DrawCanvas... fragments) {
        DrawCanvas result = new DrawCanvas();

        for (int i = 0; i < fragments.length; i++) {
            // Null fragments from absent steps are skipped, so the result can be empty but never
            // null.
            if (fragments[i] != null)
                result.append(fragments[i]);
        }

        return result;
    }

    private DrawCanvas applyStep(int stepType, DrawCanvas image, boolean assemble) throws Exception {
        Transformer processor = createEffectStep(stepType);
        // Null means the list has no effect for this key, and callers treat the step as absent.
        if (processor == null)
            return null;

        // With visible parameters, the step transforms first and then lays out; when hidden, it
        // copies, lays out, merges sibling shapes and only then transforms.
        if (context.getColors() == null || !context.getColors().isHidden()) {
            image = processor.transform(image);
            if (assemble)
                image = resolveEffectParams(stepType, image);
            return image;
        } else {
            image = (DrawCanvas) image.deepCopy(true);

            if (assemble)
                image = resolveEffectParams(stepType, image);

            mergeContainers(image);
            return processor.transform(image);
        }
    }

    private static void mergeContainers(DrawCanvas picture) {
        // Merge the content of sibling shapes into the first one.
        DrawCanvas shapes = picture;
        // Descends through wrappers that have exactly one canvas child, to reach the level that
        // holds the shapes.
        while (shapes.getCount() == 1 && shapes.getChild(0) instanceof DrawCanvas)
            shapes = (DrawCanvas) shapes.getChild(0);

        // Merging happens only when the first child is a ShapeNode; non-shape siblings stay in
        // place.
        if (shapes.getCount() > 1 && shapes.getChild(0) instanceof ShapeNode) {
            ShapeNode bottomShape = (ShapeNode) shapes.getChild(0);

            for (int i = 1; i < shapes.getCount(); ++i) {
                if (shapes.getChild(i) instanceof ShapeNode) {
                    ShapeNode topNode = (ShapeNode) shapes.getChild(i);
                    for (int j = 0; j < topNode.getGeometry().getCount(); j++)
                        NodeUtils.addItem(bottomShape.getGeometry().getSubpaths(),
                                topNode.getGeometry().getSubpaths().get(j));

                    // Removing the merged shape shifts later children left, so i is decremented to
                    // revisit the same index; for example, after child 1 is removed, the old child
                    // 2 is checked as child 1.
                    shapes.removeAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * Creates the renderer for the given effect step.
     */
    private Transformer createEffectStep(int stepType) {
        if (effectList == null)
            return null;

        Effect effect = effectList.get(stepType);
        if (effect == null)
            return null;

        // Each key maps to one renderer and casts the stored effect to that renderer's type, so an
        // effect of another type under that key throws ClassCastException.
        switch (stepType) {
            case 0:
                return new BlurEffectHandler((Scene3DEffect) effect, this.context);
            case 1:
                return new InnerShadowRenderer((InnerShadowEffect) effect, this.context);
            case 2:
                return new NumberingBuilder((PresetShadowEffect) effect, this.context);
            case 3:
                return new ImageEffectFilter((RadiusEffect) effect, this.context);
            case 4:
                return new DmlEffectsRenderer((DmlEffectFormat) effect, this.context);
            case 5:
                return new SoftEdgeRenderer((EffectAttribute) effect, this.context);
            case 6:
                return new ReflectionRenderer((ReflectionEffect) effect, this.context);
            case 7:
                return new ReflectionEffectRenderer((ShadowEffect) effect, this.context);
        }

        // Keys outside 0 to 7 produce no step.
        return null;
    }

    private boolean hasEffectStep(int step) {
        if (this.effectList == null)
            return false;

        // Reports whether the list holds an effect under key 3.
        return this.effectList.get(3) != null;
    }

    /**
     * Applies the effect parameters of the given step to the content.
     */
    private DrawCanvas resolveEffectParams(int stepType, DrawCanvas image) throws Exception {
        // Parameters exist only for a scene 3D; otherwise the content passes through unchanged.
        ShapeEffectParams colors = effectParamsFor(stepType);

        if (colors == null)
            return image;

        ShapeTextLayoutBase layout = LayoutFactory.createLayout(colors, this.context.getZoom(),
                this.context.getParent().getBuilder().getDml3DEffectsRenderingMode(),
                null, this.context.getDocument().getWarningCallback());

        // Passes false here, so no fallback content is created, unlike in applyScene3D.
        image = layout.layoutParagraphWith(image, false);

        return image;
    }

    private ShapeEffectParams effectParamsFor(int stepType) {
        ShapeEffectParams colors = null;

        if (this.context.getColors() != null && this.context.getColors().hasScene3D()) {
            colors = this.context.getColors().copy();
            // For example, an extrusion height of 10 gives a Z offset of -10; the change is made
            // on the object returned by copy().
            colors.setZOffset(-colors.getExtrusionHeight());

            // Step 7 also mirrors the Z rotation, so 30 becomes -30.
            if (stepType == 7)
                colors.setRotationZ(-colors.getRotationZ());
        }

        return colors;
    }

    /**
     * Effects to render.
     */
    private EffectList effectList;

    /**
     * Render context.
     */
    private RenderContext context;
}
