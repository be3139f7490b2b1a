/*
 * Turns a document shape into a TransformState. It rejects unsupported or empty shapes, records
 * the size and the ancestor transforms in a ShapeContext, renders the shape, and then scales the
 * result, adjusts its bounds and moves its origin. build creates a private instance only to hold
 * the DocumentContext whose settings receive the warnings. A top-level target's offset is zeroed
 * while the shape renders, and each top-level ancestor's offset is zeroed while that ancestor's
 * transform is appended. prepareOffset returns the target's prior offset and assemble restores it
 * at the end. Any exception raised along the way is rethrown wrapped in a RuntimeException.
 */
package tika.words;

import java.util.Iterator;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;

/**
 * Builds a transform state for a shape before paint operations start.
 */
final class TransformBuilder
{
    private TransformBuilder(DocumentContext context)
    {
        this.context = context;
    }

    /**
     * Creates a transform state for the target shape.
     */
    static TransformState build(ShapeBase target, LayoutContext3 layoutSettings)
    {
        // A null target yields null without building a context.
        if (target == null)
        {
            return null;
        }

        DocumentContext context = new DocumentContext(target.getDocument(), layoutSettings);
        TransformBuilder r = new TransformBuilder(context);
        return r.createTransform(target);
    }

    private TransformState createTransform(ShapeBase target)
	{
        try
        {
            // A missing text box link is treated as SmartArt: a warning is issued and null is
            // returned, which also guards the getKind calls below.
            boolean dmlGroup = target.getTextBoxLink() == null;

            if (dmlGroup)
            {
                context.getSettings().warn(0, 2, "DrawingML SmartArt is not supported.");
                return null;
            }

            if (target.getTextBoxLink().getKind() == 11)
            {
                context.getSettings().warn(0, 2, "DrawingML ContentPart rendering is not supported.");
                return null;
            }

            boolean isTextBoxGroup = target.getTextBoxLink().getKind() == 5;

            boolean isVmlGroup = target.getTextBoxLink().getKind() == 10
                || target.getTextBoxLink().getKind() == 9;

            boolean isLine = target.getTextBoxLink().getKind() == 7
                || target.getTextBoxLink().getKind() == 6
                || target.getTextBoxLink().getKind() == 13;

            // A kind-5 shape whose width or height is near zero produces no state at all.
            if (isTextBoxGroup && (MathUtil.isNearZero(target.getWidth()) || MathUtil.isNearZero(target.getHeight())))
            {
                return null;
            }

            ShapeContext shapeContext = new ShapeContext(context);

            // Must run before rendering: it sets the context revision size, pushes the ancestor
            // transforms and zeroes a top-level target's offset, returning the old offset for
            // assemble to restore.
            long originalOffset = prepareOffset(target, shapeContext, isLine);
            Canvas2 graphics = (Canvas2) NodeUtils.getRenderer(target).render(shapeContext);

            TransformState state = assemble(target, graphics, isTextBoxGroup, isVmlGroup, originalOffset);
            return state;
        }
        catch (Exception ex)
        {
            // Every exception, checked or unchecked, is wrapped, so callers only ever see
            // RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    private static long prepareOffset(ShapeBase target, ShapeContext context, boolean isLineOrImage)
    {
        // A non-top-level shape flagged as a line (kinds 6, 7 and 13 in createTransform) takes its
        // parent's size in points; all other shapes use their own size.
        long sizePoints = (isLineOrImage && !target.isTopLevel() ? ((ShapeBase) target.getParentNode()).getBoundsInPointsRect().getSizePacked() : target.getBoundsInPointsRect().getSizePacked());
        context.setRevision(sizePoints);

        pushParentOffsets(target, context);

        // Read before resetTopLevelOffset so the real position survives the zeroing.
        long originalOffset = target.getTextBoxLink().getTransform().getPackedOffset();
        resetTopLevelOffset(target);
        return originalOffset;
    }

    private static void pushParentOffsets(ShapeBase target, ShapeContext context)
    {
        ShapeBase parentShape = CollectionUtil.castAs(target.getParentNode(), ShapeBase.class);
        // Walks up through the ancestors for as long as each parent node is a ShapeBase, appending
        // the nearest parent's transform first.
        while (parentShape != null)
        {
            long currentOffset = parentShape.getTextBoxLink().getTransform().getPackedOffset();
            // A top-level ancestor's offset is zeroed only for the append call and put back right
            // after, so the ancestor itself ends up unchanged.
            resetTopLevelOffset(parentShape);
            context.getTransform().append(parentShape.getTextBoxLink().getTransform());
            restoreTopLevelOffset(parentShape, currentOffset);
            parentShape = CollectionUtil.castAs(parentShape.getParentNode(), ShapeBase.class);
        }
    }

    private static void resetTopLevelOffset(ShapeBase target)
    {
        // Only top-level shapes are changed; nested shapes keep their offsets.
        if (!target.isTopLevel())
        {
            return;
        }

        target.getTextBoxLink().getTransform().setPackedOffset(0L);
    }

    private static void restoreTopLevelOffset(ShapeBase target, long offset)
    {
        if (!target.isTopLevel())
        {
            return;
        }

        target.getTextBoxLink().getTransform().setPackedOffset(offset);
    }

    private static TransformState assemble(ShapeBase target, Canvas2 graphics, boolean isTextBox, boolean isVmlGroup, long originalOffset) throws Exception
    {
        // Create initial transform state.
        TransformState transformState = new TransformState(graphics, 
    		createMatrix(graphics, isTextBox));

        // Scales the state to the appropriate size.
        applyInitialScale(target, isTextBox, isVmlGroup, transformState);

       // Applies insets and other structural bounds logic.
        Rect adjustedBounds = adjustBounds(target, transformState.getBounds(), isTextBox); 
        transformState.setBounds(adjustedBounds);

        // Adjusts the origin for child shapes.
        adjustChildOrigin(transformState, target);

        // Restores the original offset.
        restoreTopLevelOffset(target, originalOffset);

        return transformState;
    }

    private static Rect createMatrix(Canvas2 graphics, boolean isTextBox) throws Exception
	{
        // A kind-5 text box group builds its bounds with a plain ShapeBuilder, and every other
        // shape uses ExcludeMaskFilter with the argument 32768; the returned Rect becomes the
        // state's initial bounds.
        ShapeBuilder buildVisitor = isTextBox ? new ShapeBuilder() : new ExcludeMaskFilter(32768);
        return buildVisitor.build((Glyph2)graphics);
    }

    private static void applyInitialScale(ShapeBase target, boolean isTextBox, boolean isVmlGroup, TransformState transformState) throws Exception
	{
        if (isTextBox)
        {
            // Text box groups stretch their bounds to the target's packed size through a separate
            // scale on each axis.
            long sizePoints = target.getSizePacked();
            transformState.applyOffset(sizePoints);
        }
        else if (!isVmlGroup && target.isTopLevel() && !target.hasTextBoxLink())
        {
            ShapeTransform transform = target.getTextBoxLink().getTransform();
            // Applies only to non-VML top-level shapes for which hasTextBoxLink() is false; the
            // transform size is divided by 12700 and compared with the target size, and
            // computeScaleRatio picks the smaller axis ratio so the content fits.
            float widthUnits = (float)(transform.getWidth() / 12700.0);
            float heightUnits = (float)(transform.getHeight() / 12700.0);
            transformState.setCellScale(widthUnits, heightUnits, target.getSizePacked());
        }

        // Runs on every path, after any size-based scaling.
        transformState.applyEmuScale(1); 
    }

    private static Rect adjustBounds(ShapeBase target, Rect currentBounds, boolean isTextBox)
	{
        // Kind 10 skips the group-bounds branch even when its children are cropped.
        boolean isAutoShapeOfPath = target.getTextBoxLink().getKind() == 10;
        boolean hasWrapper = target.getTextBoxWrapper() != null;

        // The branches are tried in order and the first match wins: cropped children, text box
        // insets, a bare zero-inset wrapper, an unrotated shape, and finally rotation.
        if (!isAutoShapeOfPath && hasDecorations(target))
        {
            return applyGroupBounds(target, currentBounds, hasWrapper);
        }

        if (isTextBox)
        {
            return target.applyInsets(currentBounds);
        }

        boolean isBorderEmpty = hasWrapper && (
            target.getTextBoxWrapper().getBorders() == null ||
            target.getTextBoxWrapper().getBorders().getCount() <= 0);

        boolean useNoBorders = hasWrapper &&
            target.getTextBoxWrapper().getInnerBorder() == null &&
            target.getTextBoxWrapper().getOuterBorder() == null;

        boolean haveArrow = hasArrows(target);

        // Only a wrapper with no borders of any kind, no arrowheads and no text frame insets
        // reaches the height clamp.
        if (hasWrapper && isBorderEmpty && useNoBorders && !haveArrow && target.getTextBoxWrapper().getTextFrame().hasNoInsets())
        {
            return clampMinHeight(target, currentBounds);
        }

        // Shapes with neither a wrapper nor group status, and all unrotated shapes, skip rotation:
        // a nested one keeps the rendered bounds and a top-level one takes its effect bounds.
        if ((!hasWrapper && !target.isGroup()) || !hasRotation(target))
        {
            return !target.isTopLevel() ? currentBounds : target.getEffectBoundsRect();
        }

        // Rotation is applied against a rectangle placed at (0, 0) with the target's size in
        // points, not at the shape's page position.
        long zeroOffset = PackedPoint.packFloats(0.0F, 0.0F);
        Rect target2 = new Rect(zeroOffset, target.getBoundsInPointsRect().getSizePacked());
        return BookmarkFieldHelper.applyShapeRotation(currentBounds, target2, target);
    }

    private static Rect clampMinHeight(ShapeBase target, Rect currentBounds)
	{
        // A target height under 0.05 collapses the bounds to zero height while x, y and width are
        // kept; e.g. 0.04 gives a zero-height rectangle, while 0.05 keeps the rendered bounds.
        if (target.getHeight() < 0.05)
        {
            return new Rect(
                currentBounds.getX(),
                currentBounds.getY(),
                currentBounds.getWidth(),
                0f);
        }

        return currentBounds;
    }

    private static Rect applyGroupBounds(ShapeBase target, Rect currentBounds, boolean hasWrapper)
	{
        // Image bounds replace the rendered bounds only when a wrapper exists, the shape has
        // insets and the image bounds are non-empty; the insets are then applied to those image
        // bounds.
        if (hasWrapper && !target.hasNoInsets() && !target.getTextBoxWrapper().getImageInfo().getBounds().isEmpty())
        {
            return target.applyInsets(target.getTextBoxWrapper().getImageInfo().getBounds());
        }

        return currentBounds;
    }

    private static void adjustChildOrigin(TransformState transformState, ShapeBase target)
	{
        if (!target.isTopLevel())
        {
            // Nested shapes are shifted so that their bounds start at the origin; e.g. bounds at
            // (30, 40) sized 100 by 50 become (0, 0) sized 100 by 50.
            Rect currentBounds = transformState.getBounds();
            Matrix offsetMatrix = new Matrix();
            offsetMatrix.offset(-currentBounds.getX(), -currentBounds.getY());

            // The offset becomes the output transform when none exists yet; otherwise it is
            // concatenated onto the existing transform.
            if (transformState.getOutput().getTransform() == null)
            {
                transformState.getOutput().setTransform(offsetMatrix);
            }
            else
            {
                transformState.getOutput().getTransform().concat(offsetMatrix);
            }

            currentBounds = offsetMatrix.transformRect(currentBounds);
            transformState.setBounds(currentBounds);
        }
    }

    private static boolean hasRotation(ShapeBase shape)
	{
        // Degrees are normalized first, so any angle that MathUtil.normalizeDegrees maps to 0
        // counts as unrotated.
        return !MathUtil.areEqual(MathUtil.normalizeDegrees(shape.getTextBoxLink().getTransform().getRotation().toDegrees()), 0.0);
    }

    private static boolean hasArrows(ShapeBase shape)
	{
        if (shape.getTextBoxWrapper() == null)
        {
            return false;
        }

        // A non-zero start or end arrow type is enough.
        if (shape.getTextBoxWrapper().getStroke().getEndArrowType() != 0 ||
        shape.getTextBoxWrapper().getStroke().getStartArrowType() != 0)
        {
            return true;
        }

        return false;
    }

    private static boolean hasDecorations(ShapeBase shape)
	{
        // Without nested shape children there is nothing to inspect.
        if (!shape.hasNestedShapeChildren())
        {
            return false;
        }

        if (shape.isOffsetPositioned())
        {
            return hasCropping(shape);
        }

        boolean hasCroppedChildren = false;

        // Collects cropping over every node returned by getChildNodes(18, true), casting each to
        // Shape; |= visits all of them rather than stopping at the first hit.
        Iterator iterator = shape.getChildNodes(18, true).iterator();
        while (iterator.hasNext())
        {
            hasCroppedChildren |= hasCropping((Shape) iterator.next());
        }

        return hasCroppedChildren;
    }

    private static boolean hasCropping(ShapeBase target)
    {
        // A missing wrapper or missing image info means no cropping.
        if (target.getTextBoxWrapper() == null || target.getTextBoxWrapper().getImageInfo() == null)
        {
            return false;
        }

        if (target.getTextBoxWrapper().hasHorizontalCrop() || target.getTextBoxWrapper().hasVerticalCrop())
        {
            return true;
        }

        return false;
    }

    /**
     * Set once in the constructor; createTransform reads its settings to issue warnings.
     */
    private ContextHolder context;
}
