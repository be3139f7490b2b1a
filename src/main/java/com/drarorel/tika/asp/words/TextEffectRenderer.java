/*
 * Turns a text run or a shape into a drawable tree that carries its DrawingML fill, outline and
 * effects. The static create method copies and scales the outline, the fill and up to three
 * effects from a style bundle, and the instance reuses them on every call. renderText and
 * renderShape build each brush by pointing one shared RenderContext2 at the run or shape bounds,
 * then gather effect layers, glyph paths and the text itself into one composite. When the renderer
 * is pass-through the input comes back as it is; renderText also returns the run untouched for
 * blank text, the plain effects mode or a 3D scene. getHorizontalOffset and getVerticalOffset
 * lazily render a sample glyph to measure how far the effects reach beyond plain text.
 */
package com.drarorel.tika.asp.words;

/// <summary>
/// Renders text runs and shapes with their fill, outline and DrawingML effects.
/// </summary>
final class TextEffectRenderer {

    /**
     * Takes the parts create has already scaled; binnedToText becomes passThrough, which makes
     * render, renderText and renderShape return their input unchanged.
     */
    private TextEffectRenderer(com.drarorel.tika.asp.words.internal.ScaledFont fontInfo,
                               LineFormat textRun,
                               FormatSource fill,
                               EffectList effects,
                               Scene3D fontConfig,
                               LayoutHost context,
                               RenderContext2 drawCtx,
                               boolean binnedToText) {
        this.fontInfo = fontInfo;
        this.textRun = textRun;
        this.fill = fill;
        this.effects = effects;
        this.context = context;
        this.drawContext = drawCtx;
        this.fontConfig = fontConfig;
        // passThrough is read by needsEffects, needsSpacing and renderShape.
        this.passThrough = binnedToText;
    }

    /// <summary>
    /// Creates the object.
    /// </summary>
    public static TextEffectRenderer create(com.drarorel.tika.asp.words.internal.ScaledFont fontInfo, LayoutHost context, StyleKeyBundle scaleControl) {
        // The list gets up to three entries below; each key is checked for null and emptiness
        // here, and the scale methods repeat that check.
        EffectList effects = new EffectList();

        // The outline is copied with scaling on, so its raw width is divided by 12700 and its kind
        // 5 geometry gets its colour hints cleared.
        LineFormat textRun = scaleRun(scaleControl.getFontKey(), true);
        // The text fill is copied without any width scaling; only a kind 5 fill has its colour
        // rebuilt in resolveFill.
        FormatSource fill = resolveFill(scaleControl.getParaKey());

        if (scaleControl.getFrameKey() != null && !scaleControl.getFrameKey().isEmpty()) {
            // The frame key is a ReflectionEffect; scaleOuterShadow returns an InnerShadowEffect
            // instead when its alpha is opaque.
            effects.add(scaleOuterShadow(scaleControl.getFrameKey(), fontInfo, true));
        }

        if (scaleControl.getTabKey() != null && !scaleControl.getTabKey().isEmpty()) {
            effects.add(scaleGlowEffect(scaleControl.getTabKey(), fontInfo, true));
        }

        if (scaleControl.getShadingKey() != null && !scaleControl.getShadingKey().isEmpty()) {
            effects.add(scaleShadowEffect(scaleControl.getShadingKey(), fontInfo, true));
        }

        // This context serves all brush building in the instance; applyFillWithTransform repoints
        // its shape and bounds for each brush and puts them back afterwards.
        RenderContext2 drawCtx = new RenderContext2(new DmlShape(0), context, new StyleProperties());
        // The border key supplies the Scene3D that needsEffects tests, and the bundle flag becomes
        // passThrough.
        return new TextEffectRenderer(fontInfo, textRun, fill, effects, scaleControl.getBorderKey(), context, drawCtx, scaleControl.isFlagged());
    }

    // Make copy and scale the effect to fit the font size.
    static ShadowEffect scaleShadowEffect(ShadowEffect shadow, com.drarorel.tika.asp.words.internal.ScaledFont newFont, boolean applyScale) {
        // Same test as in create; a direct caller gets null for a null or empty shadow.
        if (shadow == null || shadow.isEmpty()) {
            return null;
        }

        // Every setter below acts on the result of copy() rather than on the argument.
        ShadowEffect newShadowEffect = (ShadowEffect) shadow.copy();
        if (!applyScale) {
            return newShadowEffect;
        }

        newShadowEffect.setMarked(true);
        // Example: opacity 127000 with font size 10 gives 127000 / 12700 = 10, times 0.06 = 0.6,
        // times 10 = 6, so the value grows linearly with font size.
        newShadowEffect.setOpacity(newShadowEffect.getOpacity() / 12700.0 * 0.06 * newFont.getSize());
        // Blur is only divided by 12700, so 63500 becomes 5, with no font-size factor.
        newShadowEffect.setBlurRadius(newShadowEffect.getBlurRadius() / 12700.0);
        // The horizontal scale grows by the descent-to-height ratio; descent 2 and height 10 turn
        // a scale of 1 into 1.2.
        newShadowEffect.setScaleX(newShadowEffect.getScaleX() + (newFont.getDescentPoints() / newFont.getHeightPoints()));

        return newShadowEffect;
    }

    // Make copy and scale the effect to fit the font size.
    static EffectAttribute scaleGlowEffect(EffectAttribute tab, com.drarorel.tika.asp.words.internal.ScaledFont newFont, boolean applyScale) {
        if (tab == null || tab.isEmpty()) {
            return null;
        }

        EffectAttribute copy = (EffectAttribute) tab.copy();
        // Here the mark always equals applyScale, whereas scaleShadowEffect only sets it when
        // scaling and otherwise keeps the copied mark.
        copy.setMarked(applyScale);
        // The effect colour is replaced by a copy whose transforms are flushed; a null colour
        // becomes DmlColor.DEFAULT.
        DmlColor strategy = clearLayoutHints(copy.getEffectData());
        copy.setEffectData(strategy);

        // The radius follows the value selectCacheSize returns for the font size, not the font
        // size itself.
        float imageQuality = TextEffectGlyphCache.selectCacheSize(newFont.getSize());
        if (applyScale) {
            // Example: amount 304800 gives 304800 / 12700 = 24, divided by 24 = 1, then times
            // imageQuality to the power 0.7; an imageQuality of 1 leaves 1.
            double radius = copy.getAmount() / 12700.0 / 24.0 * Math.pow(imageQuality, 0.7);
            copy.setAmount(radius);
        } else {
            // An unscaled copy takes its amount from the argument.
            copy.setAmount(tab.getAmount());
        }

        return copy;
    }

    // Make copy and scale the effect to fit the font size.
    static Effect scaleOuterShadow(ReflectionEffect reflection, com.drarorel.tika.asp.words.internal.ScaledFont newFont, boolean applyScale) {
        if (reflection == null || reflection.isEmpty()) {
            return null;
        }

        // The colour is copied and flushed once and shared by both branches below.
        DmlColor strategy = clearLayoutHints(reflection.getFill());
        // Example: distance 254000 gives 254000 / 12700 = 20, divided by 20 = 1, then times font
        // size to the power 0.7; size 1 keeps 1.
        double distance = reflection.getDistance() / 12700.0 / 20.0 * Math.pow(newFont.getSize(), 0.7);
        float cacheFontSize = TextEffectGlyphCache.selectCacheSize(newFont.getSize());
        // Unlike distance, the radius scales with selectCacheSize of the font size, not with the
        // font size itself.
        double radius = reflection.getRadius() / 12700.0 / 20.0 * Math.pow(cacheFontSize, 0.7);

        // With opaque alpha, the result has a different effect type, a InnerShadowEffect, and only
        // half the scaled distance. The start colour becomes its colour.
        if (reflection.isOpaqueAlpha()) // Replaced by a InnerShadowEffect
        {
            InnerShadowEffect newReflection = new InnerShadowEffect();
            newReflection.setMarked(applyScale);
            newReflection.setFill(strategy);
            newReflection.setDistance(applyScale ? distance / 2.0 : reflection.getDistance());
            newReflection.setColor(reflection.getStartColor());
            newReflection.setRadius(applyScale ? radius : reflection.getRadius());
            return newReflection;
        } else {
            ReflectionEffect copy = (ReflectionEffect) reflection.copy();
            copy.setMarked(applyScale);
            copy.setFill(strategy);
            // Without scaling, distance and radius are read from the argument, not from the copy.
            copy.setDistance(applyScale ? distance : reflection.getDistance());
            copy.setRadius(applyScale ? radius : reflection.getRadius());
            return copy;
        }
    }

    /**
     * Returns null for a null outline; otherwise a copy whose raw width is divided by 12700 when
     * applyScale is set, so 25400 becomes 2.
     */
    static LineFormat scaleRun(LineFormat border, boolean applyScale) {
        if (border != null) {
            LineFormat newBorder = border.copy();

            if (applyScale) {
                newBorder.setWidthRaw(newBorder.getWidthRaw() / 12700.0);
            }

            // A null geometry stays null through resolveFill, and buildOutlineBrush later treats
            // that as no outline.
            FormatSource fill = resolveFill(newBorder.getGeometry());
            newBorder.setGeometry(fill);
            return newBorder;
        }

        return null;
    }

    /**
     * Returns null for null input and otherwise a copy; only a kind 5 fill, cast to
     * ShadingAdapter, gets its colour rebuilt through clearLayoutHints.
     */
    static FormatSource resolveFill(FormatSource fill) {
        FormatSource strategy = null;
        if (fill != null) {
            strategy = fill.copy();
            // The cast below requires every kind 5 fill to be a ShadingAdapter; any other kind is
            // returned as copied.
            if (strategy.getFillType() == 5) {
                ((ShadingAdapter) strategy).setStrategy(clearLayoutHints(((ShadingAdapter) strategy).getStrategy()));
            }
        }
        return strategy;
    }

    // Copies the color and clears the layout hints of its transforms.
    static DmlColor clearLayoutHints(DmlColor strategy) {
        // This never returns null. A missing colour becomes DmlColor.DEFAULT.
        if (strategy == null) {
            return DmlColor.DEFAULT;
        }

        // The flush loop below acts on the copy's transforms, so the argument's own transforms are
        // not touched here.
        DmlColor copy = strategy.copy();

        for (ElementContext current : copy.getTransforms()) {
            // safeCast yields null for transforms that are not Flushable; those are kept as they
            // are.
            Flushable matrix = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(current, Flushable.class);
            if (matrix != null) {
                matrix.flushContent();
            }
        }

        return copy;
    }

    /**
     * NaN offset and width make resolveFillForRun lay the fill over this run's own box only.
     */
    public final com.drarorel.tika.asp.words.internal.Drawable render(com.drarorel.tika.asp.words.internal.Annotation text) throws Exception {
        return renderText(text, Float.NaN, Float.NaN);
    }

    /**
     * Whether the text or outline fill is laid over the run bounds (any fill but a solid colour,
     * kind 5), so that the caller passes the span offsets to renderText: a gradient or picture
     * then runs across all the linked runs instead of restarting in each one.
     */
    final boolean needsSpacing() {
        // A pass-through renderer draws no fill of its own, so it never asks for span offsets.
        if (passThrough) {
            return false;
        }
        // Also true when only the outline geometry is of a kind other than 5.
        return isBoundsDependent(fill) || (textRun != null && isBoundsDependent(textRun.getGeometry()));
    }

    /**
     * Null counts as not bounds dependent, so an absent fill never asks for span offsets.
     */
    private static boolean isBoundsDependent(FormatSource source) {
        return source != null && source.getFillType() != 5;
    }

    /// <summary>
    /// Renders the shape with the text fill, outline and effects.
    /// </summary>
    public final com.drarorel.tika.asp.words.internal.Drawable renderShape(com.drarorel.tika.asp.words.internal.ShapeNode shape) throws Exception {
        // The same shape object is returned, not a copy.
        if (passThrough) {
            return shape;
        }

        // The new shape's path comes from OffsetLines.offsetPath applied to the original geometry
        // and stroke.
        com.drarorel.tika.asp.words.internal.ShapeNode result = new com.drarorel.tika.asp.words.internal.ShapeNode(com.drarorel.tika.asp.words.internal.OffsetLines.offsetPath(shape.getGeometry(), shape.getStroke()));
        // The stroke's fill becomes the new shape's fill, so the outlined path keeps the stroke
        // colour unless the text fill below replaces it.
        if (shape.getStroke() != null && shape.getStroke().getFill() != null) {
            result.setFill(shape.getStroke().getFill());
        }

        // Both this brush and the outline are laid over the new shape's bounds; the factor of
        // 12700 leaves them unscaled.
        com.drarorel.tika.asp.words.internal.FillFormat2 brush = resolveFillForShape(result, fill, 12700);
        com.drarorel.tika.asp.words.internal.StrokeStyle outline = createShapeOutline(result, 12700);
        // A missing or empty text fill keeps the fill copied from the stroke.
        if (brush != null && !brush.isEmpty()) {
            result.setFill(brush);
        }

        // The outline is set only when buildOutlineBrush made one and its resolved fill is
        // non-empty.
        if (outline != null && outline.getFill() != null && !outline.getFill().isEmpty()) {
            result.setStroke(outline);
        }

        com.drarorel.tika.asp.words.internal.DrawCanvas renderedText = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        renderedText.append(result);

        // All effects are handed to EffectRenderer in one call with the canvas, and the result is
        // cast back to DrawCanvas.
        renderedText = (com.drarorel.tika.asp.words.internal.DrawCanvas) EffectRenderer.renderAtIndex(effects, renderedText, context, 1, false);
        return renderedText;
    }

    /// <summary>
    /// Renders the text fill, border and effects.
    /// </summary>
    public final com.drarorel.tika.asp.words.internal.Drawable renderText(com.drarorel.tika.asp.words.internal.Annotation text, float offsetX, float width) throws Exception {
        // Blank text, effects mode 1, a 3D scene or pass-through return the same Annotation object
        // untouched.
        if (!needsEffects(text)) {
            return text;
        }

        // offsetX and width come from callers that checked needsSpacing; NaN means the run's own
        // box.
        com.drarorel.tika.asp.words.internal.FillFormat2 fill = resolveFillForRun(text, this.fill, offsetX, width);
        com.drarorel.tika.asp.words.internal.StrokeStyle stroke = createOutlineStyle(text, offsetX, width);
        // A resolved but empty fill with no outline leaves nothing to draw, so the run is marked
        // empty; a null fill falls through and keeps the text colour.
        if (fill != null && fill.isEmpty() && stroke == null) {
            text.markEmpty();
            return text;
        }

        // For a kind 0 fill this also writes the fill colour into text, so later copies of text
        // carry it; other kinds give transparent.
        com.drarorel.tika.asp.words.internal.Color2 contentMatrix = resolveFillStyle(text, fill);
        if (fill == null) {
            // With no style fill, the run's current colour is wrapped as a kind 0 fill so the test
            // below sees a solid fill.
            fill = new com.drarorel.tika.asp.words.internal.ValueNode3(text.getTextColor());
        }

        // A non-solid fill, an outline or an inner shadow requires the text to be drawn as glyph paths.
        boolean hasUnsupportedEffect = !((fill.getFillType() == 0) && stroke == null && (effects.get(1) == null));
        com.drarorel.tika.asp.words.internal.Annotation transform = text;

        if (hasUnsupportedEffect == false && !com.drarorel.tika.asp.words.internal.Color2.areEqual(contentMatrix, text.getTextColor())) {
            transform = copyWithStyles(text, contentMatrix, com.drarorel.tika.asp.words.internal.Color2.TRANSPARENT);
        }

        // With a kind 0 fill, no outline and no effects at all, the run is returned without any
        // composite wrapper.
        if ((hasUnsupportedEffect == false) && (effects.getCount() == 0)) {
            return transform;
        }

        // Layers are gathered in this order: index 5 and 6 effects, glyph paths, the inner shadow
        // and finally the run, with the reflected layer later inserted at position 0.
        com.drarorel.tika.asp.words.internal.ValueNode result = new com.drarorel.tika.asp.words.internal.ValueNode(131072);

        // Both of these are rendered by the shared TextEffectGlyphCache from the host and appended
        // before any glyph paths.
        applyReflection(text, result);
        applyGlow(text, result);

        if (hasUnsupportedEffect) {
            // The glyph paths carry the fill and outline, and each glyph gets the run's transform.
            com.drarorel.tika.asp.words.internal.DrawCanvas textPath = buildGlyphRun(text, stroke, fill, getLogger(), true);
            if (textPath.getCount() > 0) {
                result.append(textPath);
                // The paths now draw the visible text, so the run appended last is a copy with
                // both colour arguments transparent.
                transform = copyWithStyles(text, com.drarorel.tika.asp.words.internal.Color2.TRANSPARENT);
            } else {
                // With no glyph paths the run keeps its own colours, so the text still shows as
                // plain text and only a warning is logged.
                getLogger().drawText(1, 12, "Gradient effects applied to CFF font text are not supported.");
            }
        }

        // Uses the final run object, which may be the transparent copy, as the source of the
        // reflected layer.
        applyOuterShadow(transform, result);
        // The inner shadow is appended after the glyph paths and before the run.
        applyInnerShadow(text, result);
        result.append(transform);

        return result;
    }

    /// <summary>
    /// Determines if the effects need to be rendered, or can the text be rendered directly.
    /// </summary>
    private boolean needsEffects(com.drarorel.tika.asp.words.internal.Annotation text) {
        if (passThrough) {
            return false;
        }

        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(text.getText())) == false) {
            return false;
        }

        if (context.getBuilder().getDmlEffectsRenderingMode() == 1) {
            return false;
        }

        // Text in a 3D scene (with a camera and a light rig) gets no 2D effects.
        if (Shape3DUtil.isCompatible(fontConfig, null)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the colour for the plain-text path: the run's colour for no fill, the solid colour
     * for kind 0 (also stored on text, which renderText relies on), and transparent for any other
     * kind.
     */
    private static com.drarorel.tika.asp.words.internal.Color2 resolveFillStyle(com.drarorel.tika.asp.words.internal.Annotation text, com.drarorel.tika.asp.words.internal.FillFormat2 fill) {
        com.drarorel.tika.asp.words.internal.Color2 observer;

        if (fill == null) {
            observer = text.getTextColor();
        } else if (fill.getFillType() == 0) {
            observer = ((com.drarorel.tika.asp.words.internal.ValueNode3) fill).getValue();
            text.setTextColor(observer);
        } else {
            observer = com.drarorel.tika.asp.words.internal.Color2.TRANSPARENT;
        }

        return observer;
    }

    /// <summary>
    /// Applies the reflection.
    /// </summary>
    private void applyOuterShadow(com.drarorel.tika.asp.words.internal.Annotation text, com.drarorel.tika.asp.words.internal.CompositeNode2 message) throws Exception {
        // The ShadowEffect at index 7 drives a ReflectionEffectRenderer; without one nothing is
        // added.
        ShadowEffect shadow = (ShadowEffect) effects.get(7);
        if (shadow == null) {
            return;
        }

        com.drarorel.tika.asp.words.internal.DrawCanvas result = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        result.append(message);
        // A fresh Annotation copy of the run is added last, and only its bounds set the render
        // context box below.
        result.append(new com.drarorel.tika.asp.words.internal.Annotation(text.getFont(), text.getTextColor(), text.getStrokeColor(), text.getPosition(), text.getText(),
                text.getCharSpacing()));

        com.drarorel.tika.asp.words.internal.RectF bounds = getLayoutEngine().calculate(result.getChild(result.getCount() - 1));
        RenderContext renderContext = new RenderContext(context, bounds, 1, null, false);

        ReflectionEffectRenderer reflectionRenderer = new ReflectionEffectRenderer(shadow, renderContext);
        // Example: a font descent of 3 points gives a vertical move of -6 on the reflected layer.
        float reflectionMargin = -text.getFont().getDescentPoints() * 2.0f;
        com.drarorel.tika.asp.words.internal.DrawCanvas reflected = reflectionRenderer.transform(result);
        if (reflected == null) {
            return;
        }

        // A missing transform is created so translate has something to act on.
        if (reflected.getTransform() == null) {
            reflected.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
        }

        reflected.getTransform().translate(0.0f, reflectionMargin, 1);
        // Inserted at position 0, this layer comes before every layer renderText has gathered.
        message.insertAt(0, reflected);
    }

    /// <summary>
    /// Appends the effect rendered from the ReflectionEffect.
    /// </summary>
    private void applyGlow(com.drarorel.tika.asp.words.internal.Annotation text, com.drarorel.tika.asp.words.internal.CompositeNode2 message) throws Exception {
        // The ReflectionEffect at index 6 goes to renderRun together with the colour context read
        // from the host.
        ReflectionEffect tab = (ReflectionEffect) effects.get(6);
        if (tab == null) {
            return;
        }

        com.drarorel.tika.asp.words.internal.CompositeNode2 glow = getEffectFactory().renderRun(text, tab, getRenderSettings());
        message.append(glow);
    }

    /// <summary>
    /// Appends the effect rendered from the EffectAttribute.
    /// </summary>
    private void applyReflection(com.drarorel.tika.asp.words.internal.Annotation text, com.drarorel.tika.asp.words.internal.CompositeNode2 message) throws Exception {
        // The EffectAttribute at index 5 goes to renderCell; its layer is the first appended by
        // renderText.
        EffectAttribute effect = (EffectAttribute) effects.get(5);
        if (effect == null) {
            return;
        }

        com.drarorel.tika.asp.words.internal.CompositeNode2 reflectionRenderer = getEffectFactory().renderCell(text, effect, getRenderSettings());
        message.append(reflectionRenderer);
    }

    /// <summary>
    /// Appends the inner shadow effect to the text line
    /// </summary>
    private void applyInnerShadow(com.drarorel.tika.asp.words.internal.Annotation text, com.drarorel.tika.asp.words.internal.CompositeNode2 message) throws Exception {
        // Index 1 holds the InnerShadowEffect; renderText also counts its presence as needing
        // glyph paths.
        InnerShadowEffect shadow = (InnerShadowEffect) effects.get(1);
        if (shadow == null) {
            return;
        }

        // Only the offsets at index 0 of this transformer are used, read again for every glyph.
        InnerShadowTransform shadowTransformer = new InnerShadowTransform(shadow, this.getRenderSettings());

        com.drarorel.tika.asp.words.internal.DrawCanvas shadowGlyphs = getEffectFactory().renderParagraph(text, shadow, this.getRenderSettings());
        // The mask is a white glyph run with no outline and without the run transform, so mask and
        // shadow share untransformed coordinates until the container transform below.
        com.drarorel.tika.asp.words.internal.DrawCanvas mask = buildGlyphRun(text, null, new com.drarorel.tika.asp.words.internal.ValueNode3(com.drarorel.tika.asp.words.internal.Color2.WHITE), getLogger(), false);
        shadowGlyphs.getCount();
        mask.getCount();

        // An empty mask means no glyph outlines came back; the shadow is dropped and a warning
        // logged.
        if (mask.getCount() == 0) {
            getLogger().drawText(1, 12, "Inner shadow effects applied to CFF font text are not supported.");
            return;
        }

        com.drarorel.tika.asp.words.internal.DrawCanvas shadowContainer = new com.drarorel.tika.asp.words.internal.DrawCanvas();

        // Each shadow glyph is clipped by the matching text glyph.
        for (int i = 0; i < shadowGlyphs.getCount(); i++) {
            com.drarorel.tika.asp.words.internal.DrawCanvas temp = new com.drarorel.tika.asp.words.internal.DrawCanvas();
            // Mask child i is paired with shadow glyph i by index; a child that is not a ShapeNode
            // leaves that glyph unclipped.
            com.drarorel.tika.asp.words.internal.ShapeNode layer = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(mask.getChild(i), com.drarorel.tika.asp.words.internal.ShapeNode.class);
            temp.setClip(layer != null ? layer.getGeometry() : null);

            // The cast requires every child from renderParagraph to be an ImageCanvasSource.
            com.drarorel.tika.asp.words.internal.ImageCanvasSource brush = (com.drarorel.tika.asp.words.internal.ImageCanvasSource) shadowGlyphs.getChild(i);

            // Move the shadow by its offset
            brush.setPosition(com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int) brush.getPosition()) + (float) shadowTransformer.getOffsetX(0),
                    com.drarorel.tika.asp.words.internal.FixedPoint.getY(brush.getPosition()) + (float) shadowTransformer.getOffsetY(0)));
            temp.append(brush);

            // The run transform goes on the clip container, so clip and shadow move together.
            if (text.getTransform() != null) {
                temp.setTransform(text.getTransform());
            }

            shadowContainer.append(temp);
        }

        message.append(shadowContainer);
    }

    /// <summary>
    /// Creates the outline style.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.StrokeStyle createOutlineStyle(com.drarorel.tika.asp.words.internal.Annotation text, float offsetX, float width)
            throws Exception {
        // Null when there is no usable outline; otherwise the stroke gets its real fill below,
        // over the run or span box.
        com.drarorel.tika.asp.words.internal.StrokeStyle result = buildOutlineBrush();
        if (result == null) {
            return null;
        }

        // The outline brush uses the same offsetX and width as the text fill, so both cover the
        // same box.
        com.drarorel.tika.asp.words.internal.FillFormat2 textInnerStyle = resolveFillForRun(text, textRun.getGeometry(), offsetX, width);
        result.setFill(textInnerStyle);
        return result;
    }

    /// <summary>
    /// Creates the outline style.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.StrokeStyle createShapeOutline(com.drarorel.tika.asp.words.internal.ShapeNode shape, int scale) throws Exception {
        com.drarorel.tika.asp.words.internal.StrokeStyle result = buildOutlineBrush();
        if (result == null) {
            return null;
        }

        // The outline fill is laid over the shape's own bounds with a factor of 12700, so those
        // bounds stay unscaled.
        com.drarorel.tika.asp.words.internal.FillFormat2 push = resolveFillForShape(shape, textRun.getGeometry(), 12700);
        result.setFill(push);
        return result;
    }

    /// <summary>
    /// Builds the outline brush.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.StrokeStyle buildOutlineBrush() throws Exception {
        // No outline when the run has none, its geometry is missing, its fill is kind 3 or its raw
        // width is zero.
        if (textRun == null
                || textRun.getGeometry() == null
                || textRun.getGeometry().getFillType() == 3
                || com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(textRun.getWidthRaw())) {
            return null;
        }

        FormatSource current = textRun.getGeometry();
        // The geometry is swapped for solid black only while the stroke is created, so
        // createStroke works from a solid fill; callers then set the real fill.
        textRun.setGeometry(new ShadingAdapter(DmlColor.fromSolid(com.drarorel.tika.asp.words.internal.Color2.BLACK)));

        com.drarorel.tika.asp.words.internal.StrokeStyle result = textRun.createStroke(this.drawContext, true);
        // Putting the geometry back keeps textRun unchanged for later calls on this reused
        // instance.
        textRun.setGeometry(current);
        return result;
    }

    /// <summary>
    /// Resolves the fill for the text run bounds.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.FillFormat2 resolveFillForRun(com.drarorel.tika.asp.words.internal.Annotation text, FormatSource fill, float offsetX, float width) throws Exception {
        if (fill == null) {
            return null;
        }

        // A NaN offset means the fill box starts at the run itself.
        if (Float.isNaN(offsetX)) {
            offsetX = 0;
        }

        if (Float.isNaN(width)) {
            // The width falls back to the run's size, read as float bits from the low 32 bits of
            // the long.
            width = Float.intBitsToFloat((int) text.getSize());
        }

        // Example: a run at x 50 with offsetX 30 gets a box starting at 20 and spanning the given
        // width; its top is baseline y minus ascent and its height the font height.
        com.drarorel.tika.asp.words.internal.RectF bounds = new com.drarorel.tika.asp.words.internal.RectF(Float.intBitsToFloat((int) text.getPosition()) - offsetX,
                com.drarorel.tika.asp.words.internal.FixedPoint.getY(text.getPosition()) - text.getFont().getAscentPoints(), width, text.getFont().getHeightPoints());

        return applyFillWithTransform(fill, bounds);
    }

    /// <summary>
    /// Resolves the fill for the shape bounds.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.FillFormat2 resolveFillForShape(com.drarorel.tika.asp.words.internal.ShapeNode text, FormatSource src, int flag) throws Exception {
        if (src == null) {
            return null;
        }

        // Scale factor relative to 12700 units per point.
        float pixels = 12700.0f / flag;
        com.drarorel.tika.asp.words.internal.Transform matrix = new com.drarorel.tika.asp.words.internal.Transform();
        matrix.scale(pixels, pixels, 1);

        return applyFillWithTransform(src, matrix.transformRect(getLayoutEngine().calculate((com.drarorel.tika.asp.words.internal.Drawable) text)));
    }

    /// <summary>
    /// Creates the brush of the fill for the given bounds.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.FillFormat2 applyFillWithTransform(FormatSource fill, com.drarorel.tika.asp.words.internal.RectF bounds) throws Exception {
        // The shared draw context is pointed at the given box only for this one brush. The finally
        // block restores its shape and bounds even when createFill throws.
        RenderContext2 previous = drawContext;
        // createFill sees a rectangle equal to bounds as its shape as well as its bounds.
        com.drarorel.tika.asp.words.internal.ShapeNode textPath = com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(bounds);
        com.drarorel.tika.asp.words.internal.ShapeNode shapeCopy = previous.getShape();
        com.drarorel.tika.asp.words.internal.RectF boundsCopy   = previous.getBounds();

        try {
            previous.setShape(textPath);
            previous.setBounds(bounds);
            return fill.createFill(previous);
        } finally {
            previous.setShape(shapeCopy);
            previous.setBounds(boundsCopy);
        }
    }

    /**
     * Gives both colours of the copy the same value; renderText uses it with transparent to hide
     * the run under glyph paths.
     */
    private static com.drarorel.tika.asp.words.internal.Annotation copyWithStyles(com.drarorel.tika.asp.words.internal.Annotation text, com.drarorel.tika.asp.words.internal.Color2 fill) {
        return copyWithStyles(text, fill, fill);
    }

    private static com.drarorel.tika.asp.words.internal.Annotation copyWithStyles(
            com.drarorel.tika.asp.words.internal.Annotation text, com.drarorel.tika.asp.words.internal.Color2 style, com.drarorel.tika.asp.words.internal.Color2 style2) {
        // The copy keeps font, position, text, size, spacing and direction, and replaces only the
        // two colours.
        com.drarorel.tika.asp.words.internal.Annotation transform = new com.drarorel.tika.asp.words.internal.Annotation(text.getFont(), style, style2,
                text.getPosition(), text.getText(), text.getSize(), text.getCharSpacing(), text.isRightToLeft());
        transform.setTransform(text.getTransform());
        return transform;
    }

    /**
     * Builds one ShapeNode for each non-space character that the loader has a glyph for, placed at
     * a running x advance from the run's x and at its baseline y.
     */
    private static com.drarorel.tika.asp.words.internal.DrawCanvas buildGlyphRun(com.drarorel.tika.asp.words.internal.Annotation run,
                                                                             com.drarorel.tika.asp.words.internal.StrokeStyle border,
                                                                             com.drarorel.tika.asp.words.internal.FillFormat2 fill,
                                                                             com.drarorel.tika.asp.words.internal.ShapeSink logger, boolean applyWordTransform) throws Exception {
        com.drarorel.tika.asp.words.internal.DrawCanvas result = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        com.drarorel.tika.asp.words.internal.FontCmapLoader glyphLoader = new com.drarorel.tika.asp.words.internal.FontCmapLoader(run.getFont(), run.getText(), false,
                false, logger);
        // x starts at the run position, read from the low 32 bits of the packed long.
        float decorationX = Float.intBitsToFloat((int) run.getPosition());

        for (int i = 0; i < run.getText().length(); i++) {
            char ch = run.getText().charAt(i);
            // Spaces only advance x and make no shape, so the result can hold fewer children than
            // the text has characters.
            if (ch == ' ') {
                decorationX += run.getFont().getCharWidthPoints(ch);
                continue;
            }

            com.drarorel.tika.asp.words.internal.ShapeNode glyph = glyphLoader.getGlyph(ch);
            if (glyph == null) {
                // A character without a glyph is skipped before x is advanced, so it adds no
                // width.
                continue;
            }

            offsetGlyph(glyph, decorationX, com.drarorel.tika.asp.words.internal.FixedPoint.getY(run.getPosition()));
            // Stroke and fill are set before addGlowGlyphs, which replaces the stroke for
            // synthetic bold.
            glyph.setStroke(border);
            glyph.setFill(fill);
            decorationX += run.getFont().getCharWidthPoints(ch);
            // Any outline copy from the helper is appended before this glyph, so it precedes it in
            // the canvas.
            addGlowGlyphs(result, glyph, run, border, fill, applyWordTransform);

            // With applyWordTransform false, as for the inner shadow mask, the glyphs stay
            // untransformed.
            if (applyWordTransform && run.getTransform() != null) {
                glyph.applyTransform(run.getTransform());
            }

            result.append(glyph);
        }

        return result;
    }

    private static void offsetGlyph(com.drarorel.tika.asp.words.internal.ShapeNode glyph, float decorationX, float decorationY) {
        com.drarorel.tika.asp.words.internal.Transform postDecoration = new com.drarorel.tika.asp.words.internal.Transform();
        postDecoration.translate(decorationX, decorationY);
        glyph.applyTransform(postDecoration);
    }

    /**
     * Applies synthetic italic and bold to one glyph and, for bold with an outline, appends a
     * wider outline copy to out.
     */
    private static void addGlowGlyphs(com.drarorel.tika.asp.words.internal.DrawCanvas out, com.drarorel.tika.asp.words.internal.ShapeNode glyph, com.drarorel.tika.asp.words.internal.Annotation run, com.drarorel.tika.asp.words.internal.StrokeStyle border, com.drarorel.tika.asp.words.internal.FillFormat2 fill, boolean applyScaling) {
        if (run.getFont().needsSyntheticItalic()) {
            glyph.applyTransform(run.getItalicTransform());
        }

        if (run.getFont().needsSyntheticBold()) {
            // Emulated bold is drawn as a stroke in the fill brush.
            float borderPx = run.getFont().getSize() * 0.005f;
            glyph.setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(fill, borderPx));

            // The outline is drawn as a separate, wider glyph behind the text.
            if (border != null) {
                // The copy is taken after italic and the bold stroke are applied, and before the
                // caller adds the run transform.
                com.drarorel.tika.asp.words.internal.ShapeNode borderGlyph = glyph.deepCopy();
                // Example: an outline of width 1 with the 0.1 bold stroke gives (1 + 0.1) × 2 =
                // 2.2.
                borderGlyph.setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(border.getFill(), (border.getWidth() + borderPx) * 2.0f));

                // The copy is appended now, before the caller transforms the original glyph, so it
                // needs the run transform here.
                if (applyScaling && run.getTransform() != null) {
                    borderGlyph.applyTransform(run.getTransform());
                }

                out.append(borderGlyph);
            }
        }
    }

    /**
     * NaN marks not yet measured; computeOffsets fills both values at once on the first call of
     * either getter, and later calls reuse them.
     */
    public final double getHorizontalOffset() throws Exception {
        if (Double.isNaN(horizontalOffset)) {
            computeOffsets();
        }

        return horizontalOffset;
    }

    public final double getVerticalOffset() throws Exception {
        if (Double.isNaN(verticalOffset)) {
            computeOffsets();
        }

        return verticalOffset;
    }

    /**
     * True only for fill kind 5; a null fill or any other kind gives false.
     */
    public final boolean isSolidFill() {
        if (fill != null && fill.getFillType() == 5) {
            return true;
        }
        return false;
    }

    // Computes the amount of space that the effects add around the text, relative to the font height.
    private void computeOffsets() throws Exception {
        // Measures with a single '.' filled white at position 0, so only the reach of the effects
        // matters, not text length.
        com.drarorel.tika.asp.words.internal.Annotation text = new com.drarorel.tika.asp.words.internal.Annotation(fontInfo, new com.drarorel.tika.asp.words.internal.ValueNode3(com.drarorel.tika.asp.words.internal.Color2.WHITE), 0L, ".", 0.0f);
        // render goes through renderText, so pass-through or any other reason to skip effects
        // gives equal bounds and zero offsets.
        com.drarorel.tika.asp.words.internal.Drawable rendered = render(text);

        com.drarorel.tika.asp.words.internal.RectF plainBounds = getLayoutEngine().calculate((com.drarorel.tika.asp.words.internal.Drawable) text);
        com.drarorel.tika.asp.words.internal.RectF effectBounds = getLayoutEngine().calculate(rendered);

        // Example: plain left 0 and effect left -3 with a font height of 12 give 3 / 12 = 0.25.
        double horizontal = (plainBounds.getLeft() - effectBounds.getLeft());
        // Only the reach below the plain bottom is measured; reach above or to the right does not
        // count.
        double vertical = (effectBounds.getBottom() - plainBounds.getBottom());
        // A zero or negative difference, where effects do not reach out, becomes 0.
        horizontalOffset = horizontal > 0 ? (horizontal / fontInfo.getHeightPoints()) : 0;
        verticalOffset = vertical > 0 ? (vertical / fontInfo.getHeightPoints()) : 0;
    }

    /**
     * Created on first use and reused for every bounds calculation of this instance.
     */
    private com.drarorel.tika.asp.words.internal.BoundsCalculator2 getLayoutEngine() {
        if (layoutEngine == null) {
            layoutEngine = new com.drarorel.tika.asp.words.internal.BoundsCalculator2();
        }

        return layoutEngine;
    }

    /**
     * This and the two helpers below read from the host on every call rather than caching.
     */
    private ColorContext getRenderSettings() throws Exception {
        return context.getPosition();
    }

    private TextEffectGlyphCache getEffectFactory() {
        return context.getContext();
    }

    private com.drarorel.tika.asp.words.internal.ShapeSink getLogger() {
        return context.getResources();
    }

    /**
     * NaN means not computed yet; see getHorizontalOffset.
     */
    private double horizontalOffset = Double.NaN;
    private double verticalOffset = Double.NaN;

    private LineFormat textRun;
    private FormatSource fill;
    /**
     * The render methods read entries by the indices 1, 5, 6 and 7 and cast each to a fixed type.
     */
    private EffectList effects;
    private LayoutHost context;
    /**
     * Shared and temporarily repointed by applyFillWithTransform.
     */
    private RenderContext2 drawContext;
    private com.drarorel.tika.asp.words.internal.ScaledFont fontInfo;

    private boolean passThrough;
    private Scene3D fontConfig;
    private com.drarorel.tika.asp.words.internal.BoundsCalculator2 layoutEngine;
}
