/*
 * Converts a paragraph's direct-format settings into a scaled fill, line body and list of effect
 * entries once, in create, and then uses them to wrap text runs and shapes in layered containers.
 * create runs the static scale helpers, which work on copies and, in layout mode, divide raw sizes
 * by 12700 and scale some of them by font size; the results sit in fields that every later call
 * reads. renderTextAt is the main path: it resolves fill and outline paint against the run's
 * bounds, then either recolors the run directly or builds per-glyph paths, and stacks effect
 * layers around the run. Each paint resolution borrows the shared graphicsState and restores it
 * afterwards, and the two insets are computed lazily by rendering a probe run.
 */
package tika.words;

final class TextEffectsRenderer {

    /**
     * Stores values that create has already prepared and scaled. graphicsState is reused by every
     * paint resolution of this instance.
     */
    private TextEffectsRenderer(tika.words.internal.SizedFont document,
                                LineFormat textBody,
                                Fill2 fillStyle,
                                PropertyList effectList,
                                Scene3D styleSheet,
                                ContextHolder renderContext,
                                PlotItemContext graphicsState,
                                boolean bypass) {
        this.document = document;
        this.textBody = textBody;
        this.fillStyle = fillStyle;
        this.effectList = effectList;
        this.renderContext = renderContext;
        this.graphicsState = graphicsState;
        this.styleSheet = styleSheet;
        this.bypass = bypass;
    }

    /**
     * Maps each FormatKey getter to one ingredient as the code reads them: getTabs becomes the
     * line body, getBorders the fill, getShading, getNumbering and getSpacing become effect
     * entries, getIndent the Scene3D style sheet and isKeepLines the bypass flag. All scaling runs
     * in layout mode.
     */
    public static TextEffectsRenderer create(tika.words.internal.SizedFont document, ContextHolder renderContext, FormatKey directFormat) {

        PropertyList effectList = new PropertyList();

        LineFormat textBody = scaleBody(directFormat.getTabs(), true);

        Fill2 fillStyle = scaleFill(directFormat.getBorders());

        // Entries are only added for non-empty values, so the list can end up with no entries at
        // all; renderTextAt may then return the run without a layer container.
        if (directFormat.getShading() != null && !directFormat.getShading().isEmpty()) {
            effectList.add(scaleShadow(directFormat.getShading(), document, true));
        }
        if (directFormat.getNumbering() != null && !directFormat.getNumbering().isEmpty()) {
            effectList.add(scaleEffect(directFormat.getNumbering(), document, true));
        }
        if (directFormat.getSpacing() != null && !directFormat.getSpacing().isEmpty()) {
            effectList.add(scaleGlow(directFormat.getSpacing(), document, true));
        }

        boolean bypass = directFormat.isKeepLines();

        // A placeholder shape with empty style refs gives the paint context an initial state;
        // paintWithTransform swaps its shape and bounds on each call.
        DmlTypedShape graphic = new DmlTypedShape(0);
        PlotItemContext bounds = new PlotItemContext(graphic, renderContext, new StyleRefs());
        return new TextEffectsRenderer(document, textBody, fillStyle, effectList, directFormat.getIndent(), renderContext,
                bounds, bypass);
    }

    /**
     * Returns null for null or empty input and otherwise a copy, so the caller's ShapeProps is not
     * modified. Example in layout mode at 10 pt: a y offset of 25400 becomes 25400/12700*0.06*10 =
     * 1.2, an x offset of 25400 becomes 2, and depth grows by descent over line height, say 3/15 =
     * 0.2.
     */
    static ShapeProps scaleShadow(ShapeProps shadow, tika.words.internal.SizedFont document, boolean layout) {
        if (shadow == null || shadow.isEmpty()) {
            return null;
        }

        shadow = (ShapeProps) shadow.copy();

        if (!layout) {
            return shadow;
        }

        // Only layout mode hides and rescales; otherwise the unmodified copy is returned above.
        shadow.setHidden(true);
        shadow.setYOffset(shadow.getYOffset() / 12700.0 * 0.06 * document.getSizePoints());
        shadow.setXOffset(shadow.getXOffset() / 12700.0);
        shadow.setDepth(shadow.getDepth() + document.getDescentPoints() / document.getLineHeightPoints());

        return shadow;
    }

    static SoftEdgeParams scaleGlow(SoftEdgeParams glow, tika.words.internal.SizedFont document, boolean layout) {
        if (glow == null || glow.isEmpty()) {
            return null;
        }

        glow = (SoftEdgeParams) glow.copy();

        // Hidden follows layout, so non-layout copies stay visible and keep their raw radius.
        glow.setHidden(layout);

        glow.setColor(normalizeText(glow.getColor()));

        float size = TextEffectRenderer.pickSize(document.getSizePoints());

        // Example: a raw radius of 127000 gives 127000/12700/24 = 0.4167, which is then multiplied
        // by size^0.7, where size comes from pickSize rather than the raw font size.
        glow.setRadius(
                layout ?
                glow.getRadius() / 12700.0 / 24.0 * Math.pow(size, 0.7) :
                glow.getRadius());

        return glow;
    }

    static Effect scaleEffect(ReflectionParams reflection, tika.words.internal.SizedFont document, boolean layout) {
        if (reflection == null || reflection.isEmpty()) {
            return null;
        }

        AbstractColor color = normalizeText(reflection.getColor());
        // Radius uses the raw font size but distance uses pickSize's size; both divide by 20. At
        // 10 pt a raw radius of 254000 gives 254000/12700/20 = 1, times 10^0.7, about 5.01.
        double radius = reflection.getRadius() / 12700.0 / 20.0 * Math.pow(document.getSizePoints(), 0.7);
        float size = TextEffectRenderer.pickSize(document.getSizePoints());
        double distance = reflection.getDistance() / 12700.0 / 20.0 * Math.pow(size, 0.7);

        // Unscaled input turns into a new InnerShadowParams rather than a copy; it takes the
        // reflection's angle and half the layout radius, about 2.51 in the 10 pt example.
        if (reflection.isUnscaled()) {
            InnerShadowParams innerShadow = new InnerShadowParams();

            innerShadow.setHidden(layout);
            innerShadow.setColor(color);
            innerShadow.setRadius(
                    layout ? radius / 2.0 : reflection.getRadius());
            innerShadow.setAngle(reflection.getAngle());
            innerShadow.setDistance(layout ? distance : reflection.getDistance());

            return innerShadow;
        }

        // Other input keeps its type; the copy keeps the caller's object untouched by the setters
        // below.
        reflection = (ReflectionParams) reflection.copy();
        reflection.setHidden(layout);
        reflection.setColor(color);
        reflection.setRadius(layout ? radius : reflection.getRadius());
        reflection.setDistance(layout ? distance : reflection.getDistance());

        return reflection;
    }

    /**
     * Returns null when no body is given. Width is divided by 12700 only in layout mode, but the
     * fill is always rebuilt through scaleFill.
     */
    static LineFormat scaleBody(LineFormat textBody, boolean layout) {
        LineFormat body = null;
        if (textBody != null) {
            body = textBody.copy();
            if (layout) {
                body.setWidthRaw(body.getWidthRaw() / 12700.0);
            }
            body.setFill(scaleFill(body.getFill()));
        }
        return body;
    }

    /**
     * Every fill is duplicated; only type 5 fills, handled here as ShadingRenderer, also get their
     * color format normalized.
     */
    static Fill2 scaleFill(Fill2 fillStyle) {
        Fill2 fill = null;
        if (fillStyle != null) {
            fill = fillStyle.duplicate();
            if (fill.getFillType() == 5) {
                ((ShadingRenderer) fill).setFormat(normalizeText(((ShadingRenderer) fill).getFormat()));
            }
        }
        return fill;
    }

    /**
     * A null color falls back to AbstractColor.DEFAULT. Otherwise the method works on
     * color.copy(), refreshing each transform that implements Refreshable and leaving the other
     * transforms as they are.
     */
    static AbstractColor normalizeText(AbstractColor color) {
        if (color == null) {
            color = AbstractColor.DEFAULT;
        } else {
            color = color.copy();
            for (ContextNode transform : color.getTransforms()) {
                Refreshable refreshable = tika.words.internal.CollectionUtil.safeCast(transform, Refreshable.class);
                if (refreshable != null) {
                    refreshable.refresh();
                }
            }
        }

        return color;
    }

    /**
     * NaN overrides tell buildFillPaint to use the run's own x position and packed width.
     */
    public final tika.words.internal.Glyph2 renderText(tika.words.internal.LayoutNode request)
            throws Exception {        //Render text at "natural" size
        return renderTextAt(request, Float.NaN, Float.NaN);
    }

    /**
     * Builds a new shape from the request's transform and geometry, gives it the stored fill and
     * outline resolved against its own bounds, and passes a one-child canvas to EffectRenderer in
     * mode 1. When bypass is set, the request itself is returned.
     */
    public final tika.words.internal.Glyph2 renderShape(tika.words.internal.ShapeElement request)
            throws Exception {
        if (bypass) {
            return request;
        }

        tika.words.internal.ShapeElement shape = new tika.words.internal.ShapeElement(
                tika.words.internal.ShapeFactory.create(request.getTransform(), request.getGeometry()));
        // The geometry's own fill is the fallback; it is replaced below only when the resolved
        // fill is non-empty.
        if (request.getGeometry() != null && request.getGeometry().getFill() != null) {
            shape.setFill(request.getGeometry().getFill());
        }

        // A scale of 12700 makes buildScaledPaint's factor 12700/12700 = 1, so the shape's bounds
        // are used unscaled.
        tika.words.internal.FillStyle fill = buildScaledPaint(shape, fillStyle, 12700);
        tika.words.internal.StrokeStyle outline = buildShapeOutline(shape, 12700);

        if (fill != null && !fill.isEmpty()) {
            shape.setFill(fill);
        }
        // The outline replaces the geometry only when its paint resolved to something non-empty.
        if (outline != null && outline.getFill() != null && !outline.getFill().isEmpty()) {
            shape.setGeometry(outline);
        }

        tika.words.internal.Canvas2 layers = new tika.words.internal.Canvas2();
        layers.addChild(shape);

        return (tika.words.internal.Canvas2) EffectRenderer.applyEffectsAtMode(effectList, layers, renderContext,
                1, false);
    }

    /**
     * Runs that fail needsEffects come back as the same object. Otherwise the result is either a
     * recolored run or a ValueNode whose children are added in this order: glow, blur, glyph
     * paths, inner shadow and finally the run, with the shadow inserted at index 0 ahead of all of
     * them.
     */
    public final tika.words.internal.Glyph2 renderTextAt(tika.words.internal.LayoutNode request, float overrideWidth, float overrideHeight)
            throws Exception {

        if (!needsEffects(request)) {
            return request;
        }

        tika.words.internal.FillStyle fill = buildFillPaint(request, fillStyle, overrideWidth, overrideHeight);

        tika.words.internal.StrokeStyle outline = buildOutline(request, overrideWidth, overrideHeight);

        // An empty resolved fill with no outline leaves nothing to draw, so the run's content is
        // cleared in place and the same object is returned.
        if (fill != null && fill.isEmpty() && outline == null) {
            request.clear();
            return request;
        }

        // resolveFill may write the solid color back into request, so later copies and effect
        // helpers see the new color.
        tika.words.internal.ColorValue colorCode = resolveFill(request, fill);
        // With no configured fill, the run's current color is wrapped so that the kind check below
        // has a value to test.
        fill = fill != null ? fill : new tika.words.internal.ShapeWrapper(request.getColor());

        // effect slot 1 holds the inner shadow
        boolean mutableColor = fill.getKind() == 0 && outline == null && effectList.get(1) == null;

        tika.words.internal.LayoutNode body = request;

        // mutableColor means a plain solid fill with no outline and no inner shadow, which can be
        // drawn by recoloring the run instead of building glyph paths.
        if (mutableColor && !tika.words.internal.ColorValue.equalColors(colorCode, request.getColor())) {
            body = copyWithFills(request, colorCode, tika.words.internal.ColorValue.BLACK_KEY);
        }

        // With no effect entries, the recolored or original run is the whole result.
        if (mutableColor && effectList.getCount() == 0) {
            return body;
        }

        tika.words.internal.ValueNode layers = new tika.words.internal.ValueNode(131072);

        applyGlowEffect(request, layers);

        applyBlurEffect(request, layers);

        // Outlined or non-solid text is drawn as glyph paths, and the run added last is swapped
        // for a copy colored BLACK_KEY. An empty glyph canvas leaves the run as it is and logs a
        // notice instead.
        if (!mutableColor) {
            tika.words.internal.Canvas2 glyphs = buildGlyphs(request, outline, fill, getLogger(), true);
            if (glyphs.getCount() > 0) {
                layers.addChild(glyphs);
                body = copyWithFill(request, tika.words.internal.ColorValue.BLACK_KEY);
            } else {
                getLogger().printText(1, 12,
                        "Gradient effects applied to CFF font text are not supported.");
            }
        }

        applyShadowEffect(body, layers);

        applyInnerShadow(request, layers);

        layers.addChild(body);

        return layers;
    }

    /**
     * Effects apply only when bypass is off, the normalized text has visible characters, the
     * rendering mode is not 1, and NodeUtils.matches reports no match between the style sheet and
     * null.
     */
    private boolean needsEffects(tika.words.internal.LayoutNode request) {
        return
                !bypass
                        && tika.words.internal.StringUtil.hasVisibleText(tika.words.internal.MessageFormatter.normalize(request.getText()))
                        && (renderContext.getStyles().getDmlEffectsRenderingMode() != 1
                        && !NodeUtils.matches(styleSheet, null));
    }

    /**
     * A kind 0 fill is handled as a solid ShapeWrapper, and its segment color is copied onto the
     * request as a side effect. Any other kind yields BLACK_KEY, and no fill keeps the run's own
     * color.
     */
    private static tika.words.internal.ColorValue resolveFill(tika.words.internal.LayoutNode request, tika.words.internal.FillStyle request1) {
        tika.words.internal.ColorValue colorCode;
        if (request1 == null) {
            colorCode = request.getColor();
        } else if (request1.getKind() == 0) {
            colorCode = ((tika.words.internal.ShapeWrapper) request1).getSegment();
            request.setColor(colorCode);
        } else {
            colorCode = tika.words.internal.ColorValue.BLACK_KEY;
        }
        return colorCode;
    }

    /**
     * Renders effect entry 7 around a fresh copy of the run, using that copy's built bounds as the
     * render boundary. The result is moved vertically by minus twice the font descent, for example
     * by -6 for a descent of 3, and placed first in layers. A null result leaves layers unchanged.
     */
    private void applyShadowEffect(tika.words.internal.LayoutNode request, tika.words.internal.ContainerNode layers)
            throws Exception {
        ShapeProps props = (ShapeProps) effectList.get(7);
        if (props == null) {
            return;
        }

        tika.words.internal.Canvas2 group = new tika.words.internal.Canvas2();
        group.addChild(layers);
        group.addChild(new tika.words.internal.LayoutNode(request.getFont(), request.getColor(), request.getOutline(),
                request.getPackedPosition(), request.getText(), request.getFlags()));
        // The bounds come from the last child, the run copy, not from the whole group.
        tika.words.internal.Rect boundary = getLayoutEngine().build(group.childAt(group.getCount() - 1));
        RenderContext context = new RenderContext(renderContext, boundary, 1, null, false);
        ReflectionRenderer helper = new ReflectionRenderer(props, context);

        float shift = -request.getFont().getDescentPoints() * 2.0f;

        tika.words.internal.Canvas2 node = helper.render(group);

        if (node == null) {
            return;
        }

        // A node without a pen gets a new Matrix so that the translation has something to act on.
        if (node.getPen() == null) {
            node.setPen(new tika.words.internal.Matrix());
        }
        node.getPen().translateBy(0.0f, shift, 1);

        layers.insertChild(0, node);
    }

    /**
     * Entry 5 is cast to SoftEdgeParams and drawn by the theme's renderOutline; when it is absent,
     * nothing is added.
     */
    private void applyGlowEffect(tika.words.internal.LayoutNode request, tika.words.internal.ContainerNode layers)
            throws Exception {
        SoftEdgeParams props = (SoftEdgeParams) effectList.get(5);
        if (props == null) {
            return;
        }
        layers.addChild(getStyleHelper().renderOutline(request, props, getLayoutOptions()));
    }

    /**
     * Entry 6 is cast to ReflectionParams and drawn by the theme helper; when it is absent,
     * nothing is added.
     */
    private void applyBlurEffect(tika.words.internal.LayoutNode request, tika.words.internal.ContainerNode layers)
            throws Exception {
        ReflectionParams props = (ReflectionParams) effectList.get(6);
        if (props == null) {
            return;
        }
        layers.addChild(getStyleHelper().render(request, props, getLayoutOptions()));
    }

    /**
     * Renders shadow glyphs with the theme helper and white glyph paths without the extras
     * transform, then pairs the two lists by index. Each shadow glyph is wrapped in its own canvas
     * whose pen is the matching glyph's transform, or the run's extras when those are present.
     */
    private void applyInnerShadow(tika.words.internal.LayoutNode request, tika.words.internal.ContainerNode layers)
            throws Exception {
        InnerShadowParams props = (InnerShadowParams) effectList.get(1);
        if (props == null) {
            return;
        }

        ShadowTransform transform = new ShadowTransform(props, getLayoutOptions());

        tika.words.internal.Canvas2 shadow = getStyleHelper().renderSimple(request, props, getLayoutOptions());

        tika.words.internal.Canvas2 glyphs = buildGlyphs(request, null, new tika.words.internal.ShapeWrapper(tika.words.internal.ColorValue.WHITE_KEY), getLogger(), false /*shallow*/);

        shadow.getCount();
        glyphs.getCount();

        if (glyphs.getCount() == 0) {
            getLogger().printText(1, 12,
                    "Inner shadow effects applied to CFF font text are not supported.");
            return;
        }

        tika.words.internal.Canvas2 container = new tika.words.internal.Canvas2();

        for (int i = 0; i < shadow.getCount(); i++) {

            tika.words.internal.Canvas2 replacement = new tika.words.internal.Canvas2();

            tika.words.internal.Glyph2 shapeNode = (tika.words.internal.Glyph2) glyphs.childAt(i);
            tika.words.internal.ShapeElement shape = tika.words.internal.CollectionUtil.safeCast(shapeNode, tika.words.internal.ShapeElement.class);
            replacement.setPen((shape != null) ? shape.getTransform() : null);
            // The x coordinate is read as float bits from the low 32 bits of the packed position
            // and y through PackedPoint.unpackY; both are re-packed after adding the transform's
            // offset at index 0.
            tika.words.internal.ImageSource glyph = (tika.words.internal.ImageSource) shadow.childAt(i);
            // shift the shadow glyph by the shadow offset
            glyph.setPackedPosition(
                    tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) glyph.getPackedPosition()) + (float) transform.getOffsetX(0),
                            tika.words.internal.PackedPoint.unpackY(glyph.getPackedPosition()) + (float) transform.getOffsetY(0)));

            replacement.addChild(glyph);

            if (request.getExtras() != null) {
                replacement.setPen(request.getExtras());
            }

            container.addChild(replacement);
        }

        layers.addChild(container);
    }

    /**
     * The f and f1 overrides go to buildFillPaint just as they do for the main fill, so the
     * outline paint spans the same bounds as the text fill.
     */
    private tika.words.internal.StrokeStyle buildOutline(tika.words.internal.LayoutNode request, float f, float f1)
            throws Exception {
        tika.words.internal.StrokeStyle instance = buildSolidOutline();


        if (instance == null) {
            return null;

        }
        instance.setFill(buildFillPaint(request, textBody.getFill(), f, f1));

        return instance;
    }

    /**
     * Shape counterpart of buildOutline; the outline paint is resolved against the shape's own
     * bounds at scale 12700.
     */
    private tika.words.internal.StrokeStyle buildShapeOutline(tika.words.internal.ShapeElement newPoint, int i)
            throws Exception {
        tika.words.internal.StrokeStyle instance = buildSolidOutline();
        if (instance == null) {
            return null;

        }
        instance.setFill(buildScaledPaint(newPoint, textBody.getFill(), 12700));

        return instance;
    }

    /**
     * Returns null when there is no body, no body fill, a type 3 fill or a zero width, and callers
     * treat null as having no outline.
     */
    private tika.words.internal.StrokeStyle buildSolidOutline() throws Exception {
        if (
                textBody == null ||
                        textBody.getFill() == null ||
                        textBody.getFill().getFillType() == 3 ||
                        tika.words.internal.MathUtil.isZero(textBody.getWidthRaw())) {
            return null;
        }

        // build the outline with a temporary solid fill, then restore the original fill
        Fill2 fillStyle = textBody.getFill();
        textBody.setFill(new ShadingRenderer(AbstractColor.fromColor(tika.words.internal.ColorValue.SOLID_KEY)));
        tika.words.internal.StrokeStyle buildOutline = textBody.createShape(graphicsState, true);
        textBody.setFill(fillStyle);

        return buildOutline;
    }

    /**
     * Lays out one path per non-space character, starting at the run's packed x and y and
     * advancing by charWidthPoints after each drawn glyph; spaces only advance. Characters with no
     * outline in FontGlyphMap are skipped. deep decides whether the run's extras transform is
     * applied to each glyph and to synthesized bold outlines.
     */
    private static tika.words.internal.Canvas2 buildGlyphs(tika.words.internal.LayoutNode handler, tika.words.internal.StrokeStyle outline, tika.words.internal.FillStyle fill, tika.words.internal.TextPrinter logger, boolean deep) throws Exception {
        tika.words.internal.Canvas2 glyphs = new tika.words.internal.Canvas2();

        tika.words.internal.FontGlyphMap outlineMap = new tika.words.internal.FontGlyphMap(handler.getFont(), handler.getText(), false, false, logger);

        float nominal = Float.intBitsToFloat((int) handler.getPackedPosition());

        float ax = nominal;
        for (int i = 0; i < handler.getText().length(); i++) {
            char ch = handler.getText().charAt(i);
            if (ch == ' ') {
                ax += handler.getFont().charWidthPoints(ch);
                continue;
            }
            tika.words.internal.ShapeElement shape = outlineMap.getGlyph(ch);
            if (shape == null) {
                continue;
            }

            // Each glyph gets its own translation matrix at the running x and the run's y.
            setOffset(shape, ax, tika.words.internal.PackedPoint.unpackY(handler.getPackedPosition()));

            shape.setGeometry(outline);
            shape.setFill(fill);

            // For synthesized bold this replaces the glyph's stroke and may add a wider outline
            // copy to glyphs ahead of the glyph itself.
            addOutlineEffects(glyphs, shape, handler, outline, fill, deep);

            if (deep && handler.getExtras() != null) {
                shape.applyPath(handler.getExtras());
            }

            glyphs.addChild(shape);

            ax += handler.getFont().charWidthPoints(ch);
        }

        return glyphs;
    }

    private static void setOffset(tika.words.internal.ShapeElement shape, float tx, float ty) {
        tika.words.internal.Matrix matrix = new tika.words.internal.Matrix();
        matrix.translate(tx, ty);
        shape.applyPath(matrix);
    }

    /**
     * For synthesized bold, the glyph is stroked with its own fill at 0.5% of the font size, e.g.
     * 0.1 at 20 pt. With an outline, a copy is stroked at (outline width + bold width) * 2, e.g.
     * (1 + 0.1) * 2 = 2.2, and added before the glyph.
     */
    private static void addOutlineEffects(tika.words.internal.Canvas2 baseNode, tika.words.internal.ShapeElement node, tika.words.internal.LayoutNode request, tika.words.internal.StrokeStyle outline, tika.words.internal.FillStyle fill, boolean deep) {
        if (request.getFont().isItalicSynthesized2()) {
            node.applyPath(request.getItalicTransform());
        }

        if (request.getFont().isBoldSynthesized2()) {

            float fontFace = .005f;

            float boldWidth = request.getFont().getSizePoints() * fontFace;

            node.setGeometry(new tika.words.internal.StrokeStyle(fill, boldWidth));

            if (outline != null) {
                tika.words.internal.ShapeElement boldOult = node.copy();
                boldOult.setGeometry(new tika.words.internal.StrokeStyle(outline.getFill(), (outline.getWidth() + boldWidth) * 2.0f));
                if (deep && request.getExtras() != null) {
                    boldOult.applyPath(request.getExtras());
                }
                baseNode.addChild(boldOult);
            }
        }
    }

    /**
     * Scales the node's built bounds by 12700/scale before resolving the fill, so a scale of 6350
     * would double them and 12700 leaves them as they are.
     */
    private tika.words.internal.FillStyle buildScaledPaint(tika.words.internal.ShapeElement node, Fill2 fillStyle, int scale)
            throws Exception {
        if (fillStyle == null) {
            return null;
        }

        float emu = 12700.0f / scale;

        tika.words.internal.Matrix matrix = new tika.words.internal.Matrix();
        matrix.scaleBy(emu, emu, 1);

        tika.words.internal.Rect shapeBounds = getLayoutEngine().build((tika.words.internal.Glyph2) node);

        tika.words.internal.Rect frame = matrix.transform(shapeBounds);

        return paintWithTransform(fillStyle, frame);
    }

    /**
     * When given, the first override is subtracted from the run's x and the second replaces the
     * packed width. The bounds start at the ascent line and span one line height: x 100, y 50,
     * ascent 8, width 40 and line height 12 with NaN overrides give a rectangle at (100, 42) sized
     * 40 by 12.
     */
    private tika.words.internal.FillStyle buildFillPaint(tika.words.internal.LayoutNode request, Fill2 fillStyle, float overrideWidth, float overrideHeight)
            throws Exception {
        if (fillStyle == null) {
            return null;
        }

        float x = Float.isNaN(overrideWidth) ? 0 : overrideWidth;
        float width = Float.isNaN(overrideHeight) ? Float.intBitsToFloat((int) request.getPackedWidth()) : overrideHeight;

        tika.words.internal.Rect bounds = new tika.words.internal.Rect(Float.intBitsToFloat((int) request.getPackedPosition()) - x, tika.words.internal.PackedPoint.unpackY(request.getPackedPosition()) - request.getFont().getAscentPoints(),
                width,
                request.getFont().getLineHeightPoints());

        return paintWithTransform(fillStyle, bounds);
    }

    /**
     * Fill resolution reads the shared graphicsState, so its shape and bounds are set to the
     * target rectangle for the call and restored in finally, even when resolve throws.
     */
    private tika.words.internal.FillStyle paintWithTransform(Fill2 request, tika.words.internal.Rect contex)
            throws Exception {
        PlotItemContext instance = graphicsState;
        tika.words.internal.ShapeElement shape = tika.words.internal.ShapeElement.fromRect(contex);

        tika.words.internal.ShapeElement oldShapeContext = instance.getShape();
        tika.words.internal.Rect oldBoundsContext = instance.getBounds();
        try {
            instance.setShape(shape);
            instance.setBounds(contex);
            return request.resolve(instance);
        } finally {
            instance.setShape(oldShapeContext);
            instance.setBounds(oldBoundsContext);
        }
    }

    /**
     * Uses the same color for both fill and outline.
     */
    private static tika.words.internal.LayoutNode copyWithFill(tika.words.internal.LayoutNode handler, tika.words.internal.ColorValue fillCode) {
        return copyWithFills(handler, fillCode, fillCode);
    }

    /**
     * Builds a new run with the original font, position, text, width, flags, extra and extras;
     * only the two colors change.
     */
    private static tika.words.internal.LayoutNode copyWithFills(tika.words.internal.LayoutNode handler, tika.words.internal.ColorValue fillCode, tika.words.internal.ColorValue outlineCode) {
        tika.words.internal.LayoutNode node = new tika.words.internal.LayoutNode(handler.getFont(), fillCode, outlineCode, handler.getPackedPosition(), handler.getText(),
                handler.getPackedWidth(), handler.getFlags(), handler.getExtra());

        node.setExtras(handler.getExtras());

        return node;
    }

    /**
     * NaN means the inset has not been computed yet; either getter fills in both insets at once.
     */
    public final double getLeftInset()
            throws Exception {
        if (Double.isNaN(leftInset)) {
            computeInsets();
        }

        return leftInset;
    }

    public final double getTopInset()
            throws Exception {
        if (Double.isNaN(topInset)) {
            computeInsets();
        }

        return topInset;
    }

    /**
     * True only for a fill of type 1; no fill gives false.
     */
    public final boolean isVertical() {
        if (fillStyle != null && fillStyle.getFillType() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Renders a white "." probe run in the document font at position 0 and compares its plain
     * bounds with those of the rendered result. Any overhang to the left or top is expressed in
     * line heights: a 3-point overhang at a 12-point line height gives 0.25, and no overhang gives
     * 0.
     */
    private void computeInsets() throws Exception {
        tika.words.internal.LayoutNode wrapper = new tika.words.internal.LayoutNode(document, new tika.words.internal.ShapeWrapper(tika.words.internal.ColorValue.WHITE_KEY), 0L, ".", 0.0f);

        tika.words.internal.Glyph2 glyphs = renderText(wrapper);
        tika.words.internal.Rect expected = getLayoutEngine().build((tika.words.internal.Glyph2) wrapper);
        tika.words.internal.Rect returned = getLayoutEngine().build(glyphs);

        double left = expected.getLeft() - returned.getLeft();
        double top = expected.getTop() - returned.getTop();

        leftInset = (left > 0) ? left / document.getLineHeightPoints() : 0;
        topInset = (top > 0) ? top / document.getLineHeightPoints() : 0;
    }

    /**
     * Created on first use and reused for every later bounds computation.
     */
    private tika.words.internal.ShapeBuilder getLayoutEngine() {
        if (layoutEngine == null) {
            layoutEngine = new tika.words.internal.ShapeBuilder();
        }
        return layoutEngine;
    }

    /**
     * The render context's cursor, theme and settings serve as layout options, effect helper and
     * logger respectively.
     */
    private ColorContext getLayoutOptions()
            throws Exception {
        return renderContext.getCursor();
    }

    private TextEffectRenderer getStyleHelper() {
        return renderContext.getTheme();
    }

    private tika.words.internal.TextPrinter getLogger() {
        return renderContext.getSettings();
    }

    /**
     * NaN until computeInsets runs.
     */
    private double leftInset = Double.NaN;
    private double topInset = Double.NaN;
    private tika.words.internal.ShapeBuilder layoutEngine;
    private LineFormat textBody;
    private Fill2 fillStyle;
    private PropertyList effectList;
    private ContextHolder renderContext;
    /**
     * Shared paint-resolution context; paintWithTransform swaps its shape and bounds for the
     * duration of each call.
     */
    private PlotItemContext graphicsState;
    private tika.words.internal.SizedFont document;
    /**
     * When true, renderShape returns its input and needsEffects fails, so text passes through
     * unchanged.
     */
    private boolean bypass;
    private Scene3D styleSheet;
}
