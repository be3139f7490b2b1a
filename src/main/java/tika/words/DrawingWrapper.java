package tika.words;

/// <summary>Overrides the outline and fill of a drawing node's shape.</summary>
final class DrawingWrapper extends tika.words.internal.ImageField
    {
    /// <summary>Initializes the state of the class.</summary>
    /// <param name="outline">Text box outline.</param>
    /// <param name="fill">Text box fill.</param>
    /// <param name="hasOutline">A value indicating whether to overwrite the value of the exterior outline.</param>
    /// <param name="hasFill">A value indicating whether to overwrite the value of the exterior fill.</param>
    private DrawingWrapper(tika.words.internal.StrokeStyle outline, tika.words.internal.FillStyle fill, boolean hasOutline, boolean hasFill)
        {
        // The flags record whether the run set an outline or a fill, separately from the resolved
        // values, which visit then applies.
        this.outline = outline;
        this.fill = fill;
        this.hasOutline = hasOutline;
        this.hasFill = hasFill;
        }

    /// <summary>Applies the effects of the shape's first run to the content.</summary>
    static tika.words.internal.Canvas2 wrapDrawing(tika.words.internal.Canvas2 content, ClassUtil state, DmlTypedShape shape) throws Exception
        {
        Run run;
        // When the shape's content has no run, the content is returned unchanged and no effects
        // are added.
        if ((run = (Run)shape.getContentNode().getChild(21, 0, true)) == null)
            return content;

        // This font, built from the run's size, style flags and a font found by its name, is
        // passed to each scaling call below.
        tika.words.internal.SizedFont font = new tika.words.internal.SizedFont((float)run.getFont().getSize(), run.getFont().getStyleFlags(), run.getDocument().getDocumentProperties().findFont(run.getFont().getName(), run.getFont().getStyleFlags()));
        BorderStyle outline = tika.words.internal.CollectionUtil.safeCast(run.getRunPr().getAttribute(825), BorderStyle.class);
        FormatSource fill = tika.words.internal.CollectionUtil.safeCast(run.getRunPr().getAttribute(830), FormatSource.class);
        ReflectionParams reflection = tika.words.internal.CollectionUtil.safeCast(run.getRunPr().getAttribute(815), ReflectionParams.class);
        SoftEdgeParams softEdge = tika.words.internal.CollectionUtil.safeCast(run.getRunPr().getAttribute(810), SoftEdgeParams.class);
        ShapeProps shadow = tika.words.internal.CollectionUtil.safeCast(run.getRunPr().getAttribute(820), ShapeProps.class);

        PropertyList effects = new PropertyList();
        effects.add(TextEffectsRenderer.scaleEffect(reflection, font, false));
        effects.add(TextEffectsRenderer.scaleGlow(softEdge, font, false));
        effects.add(TextEffectsRenderer.scaleShadow(shadow, font, false));

        // The outline and fill wrapper is attached before the 3D effects run, so the effect pass
        // receives content that already carries it.
        applyEffects(content, state, outline, fill);
        // The effect pass returns the result, so callers must use the returned canvas rather than
        // the one they passed in.
        content = (tika.words.internal.Canvas2) EffectRenderer.applyEffects3D(effects, content, state.getShape(), null, false);
        return content;
        }

    private static void applyEffects(tika.words.internal.Canvas2 node, ClassUtil state, BorderStyle outline, FormatSource fill) throws Exception
        {
        //fabricate shape node
        DmlTypedShape shape = new DmlTypedShape(0);
        // A throwaway shape and context exist only to resolve the outline and fill against the
        // bounds of the content.
        RenderContext2 context = new RenderContext2(shape, state.getShape(), new StyleRefs());
        // The cast requires the node to be a DrawingNode.
        context.setBounds(new tika.words.internal.ShapeBuilder().computeBounds((tika.words.internal.DrawingNode) node));
        context.setShape(tika.words.internal.ShapeElement.fromRect(context.getBounds()));

        //apply styles
        boolean hasOutline = (outline != null);
        boolean hasFill = (fill != null);

        BorderStyle localOutline = TextEffectsRenderer.scaleBody(outline, false);
        FormatSource localFill = TextEffectsRenderer.scaleFill(fill);
        
        // Only attributes that are present get resolved. Missing ones stay null, and their flag
        // keeps visit from overriding the shape.
        tika.words.internal.StrokeStyle borderShape = (hasOutline ? localOutline.createShape(context, true) : null);
        tika.words.internal.FillStyle fillSolution = (hasFill ? localFill.resolve(context) : null);
		node.addField(new DrawingWrapper(borderShape, fillSolution, hasOutline, hasFill));
        }

    /// <summary>
    /// Replaces the outline and fill of the shape where they are set.
    /// </summary>
    /// <param name="shape">Shape node that holds outline/fill properties.</param>
    @Override
    public final void visit(tika.words.internal.ShapeElement shape)
        {
        // An absent outline or fill keeps the shape's existing value. A present one replaces it,
        // even when its resolved value is null.
        shape.setFill(hasFill ? fill : shape.getFill());
        shape.setGeometry(hasOutline ? outline : shape.getGeometry());
        }

    private tika.words.internal.StrokeStyle outline;
    private tika.words.internal.FillStyle fill;
    private boolean hasOutline;
    private boolean hasFill;
    }
