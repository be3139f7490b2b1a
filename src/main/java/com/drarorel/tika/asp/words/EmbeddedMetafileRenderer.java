/*
 * Lays out a shape's text body as a drawing tree: the text format and bounds go into a new shape
 * placed in the document returned by deepCloneDocument, that shape's renderer yields a layout
 * tree, and the tree is then scaled, optionally framed, rotated, positioned and offset.
 * buildStandalone starts with no parent shape and given bounds. The static applyLayout starts from
 * a DmlShape, pushes the text body's run properties around renderTransformed and appends the
 * result to the caller's group. Bounds, largest run scale, packed group scale and the bounds
 * calculator are cached lazily per instance. bottomSpace and topSpace are written while the
 * renderer is chosen and read by positionContent, so buildLayout must pick the renderer before
 * positioning.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

final class EmbeddedMetafileRenderer extends DrawingShapeRenderer
{
    /**
     * Takes the text format from the shape's text body and the document from the shape itself;
     * empty bounds make getShapeBounds derive them later from the shape.
     */
    private EmbeddedMetafileRenderer(DmlShape shape, boolean useGroupLayout) {
        this(shape, shape.getTxBody(), com.drarorel.tika.asp.words.internal.RectF.EMPTY, shape.getShape().getDocument(), useGroupLayout);
    }

    /**
     * Builds a renderer with no parent shape and group layout off, so the scale factor falls back
     * to (1,1) and parent section properties to a fresh ShapeTransform.
     */
    private EmbeddedMetafileRenderer(DmlShape shape, TextFormat textFormat, com.drarorel.tika.asp.words.internal.RectF bounds, DocumentBase documentBase)
    {
        this(null, textFormat, bounds, documentBase, false);
    }

    private EmbeddedMetafileRenderer(DmlShape shape, TextFormat textFormat, com.drarorel.tika.asp.words.internal.RectF bounds, DocumentBase documentBase, boolean useGroupLayout)
    {
        super(shape);
        this.useGroupLayout = useGroupLayout;
        parentShape = shape;
        // rootContext must be set before the next line, because clampToPage reads layout options
        // and the largest run scale from it.
        rootContext = textFormat;
        // Empty bounds stay empty as the lazy-computation sentinel for getShapeBounds; non-empty
        // bounds are grown at once to fit the largest run.
        shapeBounds = bounds.isEmpty() ? bounds : clampToPage(bounds);
        this.documentBase = documentBase;
    }

    static com.drarorel.tika.asp.words.internal.DrawCanvas buildStandalone(TextFormat textFormat, com.drarorel.tika.asp.words.internal.RectF bounds, DocumentBase documentBase) throws Exception
    {
        // With a null parent shape, useGroupLayout is false and computeAnchorOffset returns 0, so
        // the plain renderShape path is taken.
        return (new EmbeddedMetafileRenderer(null, textFormat, bounds, documentBase)).buildLayout();
    }

    static com.drarorel.tika.asp.words.internal.DrawCanvas applyLayout(SeriesData data, DmlShape shape, com.drarorel.tika.asp.words.internal.DrawCanvas drawingGroup, boolean useGroupLayout) throws Exception
    {
        // Without a text body, or with one that holds no paragraphs (a wps shape keeps only its
        // bodyPr there; a text box's text is its child nodes), nothing is drawn and the group comes
        // back unchanged. Laying out an empty body would build a shape of the same body again.
        if (shape.getTxBody() == null || shape.getTxBody().getParaProps().getChildren().isEmpty())
        {
            return drawingGroup;
        }

        return (new EmbeddedMetafileRenderer(shape, useGroupLayout)).applyLayout(data, drawingGroup);
    }

    /**
     * Instance half of the layout: the result is attached only when the layout tree has at least
     * one node, and the caller's group is returned either way.
     */
    private com.drarorel.tika.asp.words.internal.DrawCanvas applyLayout(SeriesData data, com.drarorel.tika.asp.words.internal.DrawCanvas drawingGroup) throws Exception
    {
        computeShapeSize();

        com.drarorel.tika.asp.words.internal.DrawCanvas textLayout = buildLayout();

        if (textLayout.getCount() > 0)
        {
            // Run properties of the text body are applied only when they differ from the defaults.
            ShapeTransform cachedRunProperties;
            boolean hasContext = !(cachedRunProperties = parentShape.getTxBody().getRunProps().copy()).sameAs(new ShapeTransform());

            // The current scale is read before it may be overridden, so it can be restored after
            // rendering.
            double cachedScale = data.getStatistics().getScale().getValue();

            if (hasContext)
            {
                // While the text body's own run properties are pushed, the scale is forced to 1 so
                // the parent's scale is not applied on top of them.
                data.getStatistics().getScale().setValue(1);
                data.getStatistics().push(cachedRunProperties);
            }

            renderTransformed(data.getStatistics(), textLayout, true);

            // The layout is nested in its own node before it joins the caller's group.
            com.drarorel.tika.asp.words.internal.ValueNode dropShadowGroup = new com.drarorel.tika.asp.words.internal.ValueNode(32768);
            dropShadowGroup.append(textLayout);
            drawingGroup.append(dropShadowGroup);

            if (hasContext)
            {
                // The text body's transform is popped before the parent's scale is put back.
                data.getStatistics().pop();
                data.getStatistics().getScale().setValue(cachedScale);
            }
        }

        return drawingGroup;
    }

    /**
     * Fixed order: choose and run a renderer, scale its tree, optionally frame it, rotate,
     * position inside the shape, then translate to the shape's location.
     */
    private com.drarorel.tika.asp.words.internal.DrawCanvas buildLayout() throws Exception
    {
        // Choosing the renderer may set bottomSpace and topSpace, which positionContent reads a
        // few steps later.
        ShapeRenderer shapeRenderer = getShapeRenderer();

        com.drarorel.tika.asp.words.internal.DrawCanvas preTransform = shapeRenderer.getLayoutTree();

        com.drarorel.tika.asp.words.internal.ScalingVisitor scalingVisitor = new com.drarorel.tika.asp.words.internal.ScalingVisitor();
        scalingVisitor.scale(preTransform, 1, 12700);

        com.drarorel.tika.asp.words.internal.DrawCanvas postTransform = wrapInTransformedFrame(preTransform);

        applyRotation(postTransform);
        // The renderer's packed layout size supplies its Y component, converted to points, as the
        // group height for vertical placement.
        positionContent(postTransform, com.drarorel.tika.asp.words.internal.NodeUtils.toPoints(com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(shapeRenderer.getLayoutSize())));
        applyOffset(postTransform);

        return postTransform;
    }

    /**
     * Framing applies only with a parent shape and when line spacing is 1 or alignment is 2;
     * otherwise the group is returned as is.
     */
    private com.drarorel.tika.asp.words.internal.DrawCanvas wrapInTransformedFrame(com.drarorel.tika.asp.words.internal.DrawCanvas group) throws Exception
    {
        boolean matchContainingShapeWidth = getLayoutOptions().getLineSpacing() == 1;
        boolean unmatchContainingShapeHeight = getLayoutOptions().getAlignment() == 2;

        if ((matchContainingShapeWidth || unmatchContainingShapeHeight) && parentShape != null)
        {
            com.drarorel.tika.asp.words.internal.DrawCanvas newGroup = new com.drarorel.tika.asp.words.internal.DrawCanvas();

            com.drarorel.tika.asp.words.internal.RectF contentBounds = getMapper().calculate(group);

            float triggerHeight;
            float triggerWidth;

            // Uses the parent transform's bounds unless they are null or empty, falling back to
            // this renderer's shape bounds.
            com.drarorel.tika.asp.words.internal.RectF containingShapeBounds = com.drarorel.tika.asp.words.internal.NodeUtils.isNullOrEmpty(getParentSectionProps().getBounds()) ? getShapeBounds() : getParentSectionProps().getBounds();

            // Example: content right 80, bottom 30, container 100×50, line spacing 1 and alignment
            // not 2 gives a frame rectangle (0, 0, 100, 30).
            if (matchContainingShapeWidth)
            {
                triggerHeight = containingShapeBounds.getWidth();
            }
            else
            {
                triggerHeight = contentBounds.getRight();
            }

            if (unmatchContainingShapeHeight)
            {
                triggerWidth = containingShapeBounds.getHeight();
            }
            else
            {
                triggerWidth = contentBounds.getBottom();
            }

            com.drarorel.tika.asp.words.internal.RectF newBounds = new com.drarorel.tika.asp.words.internal.RectF(0, 0, triggerHeight, triggerWidth);
            // The frame rectangle goes in before the content, so it is the group's first child.
            newGroup.append(com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(newBounds));

            newGroup.append(group);

            return newGroup;
        }
        else
        {
            return group;
        }
    }

    /**
     * Alignment is reset on a deep copy, so the renderer's own text format and its layout options
     * stay unchanged.
     */
    private ShapeRenderer renderWithExtraWidth(float extraWidth) throws Exception
    {
        TextFormat deepCopy = rootContext.deepCopy();
        deepCopy.getParaProps().getSectionProperties().setAlignment(0);

        return renderShape(deepCopy, new com.drarorel.tika.asp.words.internal.RectF(
                getShapeBounds().getX(),
                getShapeBounds().getY(),
                getShapeBounds().getWidth() + extraWidth,
                getShapeBounds().getHeight()));
    }

    private ShapeRenderer getShapeRenderer() throws Exception
    {
        // The anchor offset is computed on every call, even when the group-edge branch wins.
        float extraWidth = computeAnchorOffset();
        // useGroupLayout is only true through the shape constructor, so parentShape is non-null
        // whenever this branch reads it; both the shape rotation and the text body rotation must
        // be non-zero.
        if (useGroupLayout && rootContext.getParaProps().getChildren().size() > 0 && com.drarorel.tika.asp.words.internal.DoubleUtil.isNonZero(parentShape.getTransform().getRotation().getValue()) && com.drarorel.tika.asp.words.internal.DoubleUtil.isNonZero(parentShape.getTxBody().getRunProps().getRotation().getValue()))
        {
            return renderGroupEdges();
        }
        else if (extraWidth > 0)
        {
            return renderWithExtraWidth(extraWidth);
        }
        else
        {
            return renderShape(rootContext, getShapeBounds());
        }
    }

    /**
     * Works on the document from deepCloneDocument: the new shape is appended to the first
     * paragraph of the first section, and that section's page is enlarged to hold it.
     */
    private ShapeRenderer renderShape(TextFormat textFormat, com.drarorel.tika.asp.words.internal.RectF bounds) throws Exception
    {
        Document doc = documentBase.deepCloneDocument();

        ShapeBase shape = ShapeUtil.createShape(textFormat, bounds, doc);

        doc.getFirstSection().getBody().getFirstParagraph().appendChild(shape);

        PageSetup pageSetup = (doc.getFirstSection().getPageSetup());

        double textWidth = pageSetup.getTextWidth();
        double textHeight = pageSetup.getTextHeight();

        double maxTextWidth;

        // At level 2 the page width is raised to at least 1584; otherwise to at least shape width
        // plus text width, e.g. page 612, shape 300, text 468 gives 768.
        if (getLayoutOptions().getLevel() == 2)
        {
            maxTextWidth = 1584;
        }
        else
        {
            maxTextWidth = shape.getWidth() + textWidth;
        }

        pageSetup.setPageWidth(Math.max(pageSetup.getPageWidth(), maxTextWidth));
        // The page never shrinks: Math.max keeps the larger of the existing and required sizes.
        pageSetup.setPageHeight(Math.max(pageSetup.getPageHeight(), shape.getHeight() + textHeight));

        return shape.getShapeRenderer();
    }

    /**
     * Temporarily changes the first paragraph's bullet size, the last paragraph's space after and
     * the section's right-to-left flag, renders, then puts the saved values back. With one
     * paragraph, first and last are the same properties object.
     */
    private ShapeRenderer renderGroupEdges() throws Exception
    {
        int calendarType = rootContext.getParaProps().getChildren().size();
        ParagraphProperties previousType = rootContext.getParaProps().getChildren().get(0).getProperties();
        ParagraphProperties nextType = rootContext.getParaProps().getChildren().get(calendarType - 1).getProperties();
        boolean previousRightToLeft = rootContext.getParaProps().getSectionProperties().isRightToLeft();

        // Saved before applyEdgeOffset may replace them.
        ExpressionNode previousBulletSize = previousType.getBulletSize();
        ExpressionNode nextBulletSize = nextType.getSpaceAfter();

        applyEdgeOffset(previousType, true);
        applyEdgeOffset(nextType, false);

        ShapeRenderer render = renderShape(rootContext, getShapeBounds());

        previousType.setBulletSize(previousBulletSize);
        nextType.setSpaceAfter(nextBulletSize);
        rootContext.getParaProps().getSectionProperties().setRightToLeft(previousRightToLeft);

        return render;
    }

    /**
     * Acts only when the paragraph's line spacing holds a ScaleValue below 1. It then turns on
     * right-to-left and stores the largest run scale as a Percent, e.g. 6350 / 12700 × 100 = 50,
     * truncated to int. It also records that scale as bottomSpace for the first paragraph or
     * topSpace for the last.
     */
    private void applyEdgeOffset(ParagraphProperties paraProps, boolean applyToPrevious)
    {
        double widthRatio = readRatio(paraProps);

        if (!Double.isNaN(widthRatio))
        {
            rootContext.getParaProps().getSectionProperties().setRightToLeft(true);

            int triggerWidth = (int) (getMaxBorderWidth() / EmbeddedMetafileRenderer.MILLIMETER_FACTOR * 100.0);

            if (applyToPrevious)
            {
                bottomSpace = getMaxBorderWidth();
                paraProps.setBulletSize(new ElementRecord(new Percent(triggerWidth)));
            }
            else
            {
                topSpace = getMaxBorderWidth();
                paraProps.setSpaceAfter(new ElementRecord(new Percent(triggerWidth)));
            }
        }
    }

    /**
     * NaN means no ratio: returned when no ScaleValue is found or its value is 1 or more, e.g. 0.8
     * comes back as 0.8 and 1.0 as NaN.
     */
    private static double readRatio(ParagraphProperties paraProps)
    {
        double ratio = Double.NaN;

        ScaleValue zoomFactor = com.drarorel.tika.asp.words.internal.NodeUtils.findOfType(paraProps.getLineSpacing(), ScaleValue.class);

        if (zoomFactor != null && zoomFactor.getValue() < 1)
        {
            ratio = zoomFactor.getValue();
        }

        return ratio;
    }

    /**
     * Runs only when keep-together is set, alignment is 0 or level is 2. Horizontal centring uses
     * the shape width minus hanging and first-line indents; vertical placement uses the shape
     * height minus right and left indents.
     */
    private void positionContent(com.drarorel.tika.asp.words.internal.DrawCanvas drawingGroup, float groupHeight) throws Exception
    {
        if ((getLayoutOptions().isKeepTogether() || getLayoutOptions().getAlignment() == 0 || getLayoutOptions().getLevel() == 2))
        {
            float x = 0;
            float y = 0;
            com.drarorel.tika.asp.words.internal.RectF contentsBounds = getMapper().calculate(drawingGroup);

            float triggerHeight = getShapeBounds().getWidth() - getLayoutOptions().getHangingIndent() - getLayoutOptions().getFirstLineIndent();
            float triggerWidth = getShapeBounds().getHeight() - getLayoutOptions().getRightIndent() - getLayoutOptions().getLeftIndent();

            if (getLayoutOptions().isKeepTogether() || getLayoutOptions().getLevel() == 2 && getLayoutOptions().getStyleId() == 1)
            {
                // Example: width 200, hanging and first-line indents 10 each, content width 100
                // gives x = (180 − 100) / 2 = 40.
                x = (triggerHeight - contentsBounds.getWidth()) / 2;
            }

            if (getLayoutOptions().getAlignment() == 0)
            {
                // Example: shape height 100, right and left indents 5 each, group height 50, no
                // edge spaces gives available 90 and expected 40, so style 1 yields y = 25 and
                // style 2 yields y = 50.
                float expectedHeight = groupHeight - getLayoutOptions().getRightIndent() - getLayoutOptions().getLeftIndent() - topSpace - bottomSpace;

                switch (getLayoutOptions().getStyleId())
                {
                    case 1:
                        y = (triggerWidth - expectedHeight) / 2 - bottomSpace;
                        break;
                    case 2:
                        y = triggerWidth - expectedHeight - topSpace;
                        break;
                    case 3:
                    default:
                        y = -bottomSpace;
                        break;
                }
            }

            // No transform is created when no shift is needed.
            if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(x) && com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(y))
            {
                return;
            }

            if (drawingGroup.getTransform() == null)
            {
                drawingGroup.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
            }

            drawingGroup.getTransform().translate(x, y);
        }
    }

    /**
     * Adds the shape's position last, after rotation and in-shape positioning have been put on the
     * same transform.
     */
    private void applyOffset(com.drarorel.tika.asp.words.internal.DrawCanvas group)
    {
        // The shape's position is applied only when its bounds are not at the origin.
        if (com.drarorel.tika.asp.words.internal.FixedPoint.isEmpty(getShapeBounds().getLocation()))
        {
            return;
        }

        if (group.getTransform() == null)
        {
            group.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
        }

        group.getTransform().translate(getShapeBounds().getX(), getShapeBounds().getY());
    }

    private void applyRotation(com.drarorel.tika.asp.words.internal.DrawCanvas group) throws Exception
    {
        // The angle in degrees comes from the section properties' preferred width; zero leaves the
        // group's transform untouched.
        float rotation = (float) rootContext.getParaProps().getSectionProperties().getPreferredWidth().getDegrees();

        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(rotation))
        {
            return;
        }

        com.drarorel.tika.asp.words.internal.RectF contentBounds = getMapper().calculate(group);

        if (group.getTransform() == null)
        {
            group.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
        }

        // Rotation pivots at x 0 and the vertical centre of the group's computed bounds.
        group.getTransform().rotateAt(rotation, com.drarorel.tika.asp.words.internal.FixedPoint.pack(0f, com.drarorel.tika.asp.words.internal.NodeUtils.centerY(contentBounds)));
    }

    /**
     * Starts from the parent transform's size at the origin. Non-empty run-property bounds replace
     * it, shifted relative to the parent's origin. Otherwise non-empty geometry bounds of the
     * parent shape replace it, divided by the group scale. The result is then scaled and clamped.
     */
    private com.drarorel.tika.asp.words.internal.RectF computeDefaultBounds()
    {
        com.drarorel.tika.asp.words.internal.RectF sizeBounds = getParentSectionProps().getBounds();
        com.drarorel.tika.asp.words.internal.RectF reboundedShapeBounds = new com.drarorel.tika.asp.words.internal.RectF(0, 0, sizeBounds.getWidth(), sizeBounds.getHeight());

        com.drarorel.tika.asp.words.internal.RectF parentShapeBounds = rootContext.getRunProps().getBounds();

        if (!parentShapeBounds.isEmpty())
        {
            // Example: run bounds at (120, 80), size 50×20, inside a parent at (100, 50) give (20,
            // 30, 50, 20) before scaling.
            reboundedShapeBounds = new com.drarorel.tika.asp.words.internal.RectF(parentShapeBounds.getX() - sizeBounds.getX(), parentShapeBounds.getY() - sizeBounds.getY(), parentShapeBounds.getWidth(), parentShapeBounds.getHeight());
        }
        else if (parentShape != null && !parentShape.getGeometry().getBounds().isEmpty())
        {
            // Dividing here and multiplying in scaleBounds brings a non-zero scale back to the
            // geometry's own size.
            reboundedShapeBounds = new com.drarorel.tika.asp.words.internal.RectF(
                    parentShape.getGeometry().getBounds().getX(),
                    parentShape.getGeometry().getBounds().getY(),
                    parentShape.getGeometry().getBounds().getWidth() / Float.intBitsToFloat((int) getScaleFactor()),
                    parentShape.getGeometry().getBounds().getHeight() / com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(getScaleFactor()));
        }

        return clampToPage(scaleBounds(reboundedShapeBounds));
    }

    /**
     * Climbs through nested GroupShapes until a top-level one is reached; true only when that
     * top-level group's shape kind is 5, false when no group is found.
     */
    private boolean isInsideGroup(ShapeBase shape)
    {
        boolean result = false;

        GroupShape parentGroup;

        while (true)
        {
            parentGroup = com.drarorel.tika.asp.words.internal.NodeUtils.findOfType(shape.getParentNode(), GroupShape.class);

            if (parentGroup != null)
            {
                if (parentGroup.isTopLevel())
                {
                    break;
                }

                shape = parentGroup;
            }
            else
            {
                return false;
            }
        }

        int parentShapeType = parentGroup.getShapeData().getShapeKind();

        switch (parentShapeType)
        {
            case 5:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Non-zero only inside such a group, when the last node of the last paragraph has a line or
     * page break on either side and its text run ends in a listed punctuation mark. The result is
     * then 0.4 times that node's scale, e.g. scale 20 gives 8.
     */
    private float computeAnchorOffset()
    {
        // isInsideGroup runs before the paragraph count is checked, because of short-circuit
        // order.
        if (parentShape == null
                || !isInsideGroup(parentShape.getShape())
                || parentShape.getTxBody().getParaProps().getChildren().size() == 0)
        {
            return 0;
        }
        else
        {
            ShapeGroup group = parentShape.getTxBody().getParaProps().getChildren().get(parentShape.getTxBody().getParaProps().getChildren().size() - 1);

            if (group.getChildren().size() == 0)
            {
                return 0;
            }

            ShapeNode shapeNode = group.getChildren().get(group.getChildren().size() - 1);

            if (!isBreakType(shapeNode.getEffects().getLeadingCharType()) && !isBreakType(shapeNode.getEffects().getTrailingCharType()))
            {
                return 0;
            }
            else
            {
                TextRun textRun = com.drarorel.tika.asp.words.internal.NodeUtils.findOfType(shapeNode, TextRun.class);

                if (textRun == null || textRun.getText().length() == 0)
                {
                    return 0;
                }

                char runEnd = textRun.getText().charAt(textRun.getText().length() - 1);

                for (char breakable : BREAKING_PUNCTUATION)
                {
                    if (breakable == runEnd)
                    {
                        return (float) shapeNode.getEffects().getScale() * 0.4F;
                    }
                }

                return 0;
            }
        }
    }

    private static boolean isBreakType(int charType)
    {
        return ShapeUtil.isLineBreak(charType) ||
                ShapeUtil.isPageBreak(charType);
    }

    private com.drarorel.tika.asp.words.internal.RectF scaleBounds(com.drarorel.tika.asp.words.internal.RectF bounds)
    {
        return new com.drarorel.tika.asp.words.internal.RectF(
                bounds.getX(),
                bounds.getY(),
                bounds.getWidth() * Float.intBitsToFloat((int) getScaleFactor()),
                bounds.getHeight() * com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(getScaleFactor()));
    }

    private com.drarorel.tika.asp.words.internal.RectF clampToPage(com.drarorel.tika.asp.words.internal.RectF bounds)
    {
        float textPadding = getLayoutOptions().getLeftIndent() + getLayoutOptions().getRightIndent();

        float triggerHeight = bounds.getHeight() - textPadding;
        if (getMaxBorderWidth() <= triggerHeight)
        {
            return bounds;
        }

        // Grow the bounds to fit the largest run, shifting them according to the style.
        float adjustedHeight = getMaxBorderWidth() + textPadding;
        float delta = adjustedHeight - bounds.getHeight();

        switch (getLayoutOptions().getStyleId())
        {
            case 1:
                return new com.drarorel.tika.asp.words.internal.RectF(bounds.getX(), bounds.getY() - delta / 2, bounds.getWidth(), adjustedHeight);
            case 2:
                return new com.drarorel.tika.asp.words.internal.RectF(bounds.getX(), bounds.getY() - delta, bounds.getWidth(), adjustedHeight);
            case 3:
            default:
                return new com.drarorel.tika.asp.words.internal.RectF(bounds.getX(), bounds.getY(), bounds.getWidth(), adjustedHeight);
        }
    }

    /**
     * Returns the largest effects scale over every node of every paragraph, or 0 when there are no
     * nodes.
     */
    private static float computeMaxBorderWidth(TextFormat textFormat)
    {
        float maxWidth = 0;

        Iterator iterator = textFormat.getParaProps().getChildren().iterator();
        while (iterator.hasNext())
        {
            ShapeGroup group = (ShapeGroup) iterator.next();
            for (ShapeNode shapeNode : group.getChildren())
            {
                maxWidth = (float) Math.max(shapeNode.getEffects().getScale(), maxWidth);
            }
        }

        return maxWidth;
    }

    /**
     * NaN marks "not yet computed"; the value is taken once from rootContext, so later edits to it
     * are not seen.
     */
    private float getMaxBorderWidth()
    {
        if (Float.isNaN(maxBorderWidth))
        {
            maxBorderWidth = computeMaxBorderWidth(rootContext);
        }

        return maxBorderWidth;
    }

    /**
     * A zero packed value marks "not yet computed"; without a parent shape the scale is (1,1) in
     * both components.
     */
    private long getScaleFactor()
    {
        if (com.drarorel.tika.asp.words.internal.FloatUtil.isZeroPacked(scaleFactorCache))
        {
            if (parentShape != null)
            {
                scaleFactorCache = getGroupScale(parentShape.getShape());
            }
            else
            {
                scaleFactorCache = com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(1, 1);
            }
        }

        return scaleFactorCache;
    }

    /**
     * Without a parent shape each call returns a new ShapeTransform.
     */
    private ShapeTransform getParentSectionProps()
    {
        if (parentShape != null)
        {
            return parentShape.getTransform();
        }

        return new ShapeTransform();
    }

    private com.drarorel.tika.asp.words.internal.RectF getShapeBounds()
    {
        if (shapeBounds.isEmpty())
        {
            shapeBounds = computeDefaultBounds();
        }

        return shapeBounds;
    }

    /**
     * Every layout flag (alignment, level, style, indents, keep-together) is read from the root
     * text format's section properties.
     */
    private VheaTable getLayoutOptions()
    {
        return rootContext.getParaProps().getSectionProperties();
    }

    private com.drarorel.tika.asp.words.internal.BoundsCalculator2 getMapper()
    {
        if (mapperCache == null)
        {
            mapperCache = new com.drarorel.tika.asp.words.internal.BoundsCalculator2();
        }

        return mapperCache;
    }

    /**
     * Divisor used when turning the largest run scale into a Percent.
     */
    private static final double MILLIMETER_FACTOR = 12700;
    /**
     * Characters that, at the end of a run next to a break, trigger the extra width in
     * computeAnchorOffset.
     */
    private static char[] BREAKING_PUNCTUATION = new char[] { '!', '?', ']', '}', '.', ',', ')', ':', ';' };
    /**
     * Edge spaces set by applyEdgeOffset and subtracted in positionContent; they stay 0 unless the
     * group-edge path ran.
     */
    private float bottomSpace = 0;
    private float topSpace = 0;
    private float maxBorderWidth = Float.NaN;
    private long scaleFactorCache = 0;
    private boolean useGroupLayout;
    /**
     * RectF.EMPTY means "derive on first use" in getShapeBounds.
     */
    private com.drarorel.tika.asp.words.internal.RectF shapeBounds = com.drarorel.tika.asp.words.internal.RectF.EMPTY;
    /**
     * Null for standalone layout, which switches several lookups to their defaults.
     */
    private DmlShape parentShape;
    private TextFormat rootContext;
    private DocumentBase documentBase;
    private com.drarorel.tika.asp.words.internal.BoundsCalculator2 mapperCache;
}
