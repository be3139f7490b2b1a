/*
 * Fills and then strokes a GeneralPath on a Graphics2D, using the fill and stroke geometry stored
 * on a ShapeContext. Each part is skipped when its paint counts as transparent. For both parts,
 * some cases take a device-space route: CollectionUtil.isScaleOf must accept the current transform
 * for the points-to-pixels factor, and the case must be simple enough. The shape is then
 * transformed by the current transform and drawn under an identity transform, and the original
 * transform is restored afterwards. Otherwise the shape is drawn directly in user space.
 */
package tika.words.internal;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.Closeable;

public final class PathRenderer implements Closeable
{
    public PathRenderer(float display)
    {
        // Fixed 96/72 ratio; the argument is not used.
        pointsToPixels = 1.3333334f;
    }

    /**
     * Holds no resources, so closing does nothing.
     */
    @Override
    public final void close()
    {
    }

    public final void paint(Graphics2D g, ShapeContext path, GeneralPath gp, boolean displayMode)
        throws Exception
    {
        AffineTransform m;
        FillStyle style;
        Shape shape;

        if (path.getFill() != null && !isTransparent(path.getFill()))
        {
            style = path.getFill();
            m = g.getTransform();
            // A solid fill of type 0 on a simple path at the plain points-to-pixels scale takes
            // the device-space route.
            if (style.getFillType() == 0 &&
                CollectionUtil.isScaleOf(m, pointsToPixels) && PathUtil.isSimplePath(gp))
            {
                // The geometry is already in device space, so the transform is reset to avoid
                // applying it twice. Restoring m afterwards keeps later drawing on the caller's
                // transform.
                g.setTransform(new AffineTransform());
                g.setPaint(CharUtils.toPaint(style));
                g.fill(gp.createTransformedShape(m));
                g.setTransform(m);
            }
            else
            {
                shape = gp;
                if (PathUtil.isSimplePath(gp))
                {
                    shape = new ForwardingShape(shape);
                }
                g.setPaint(CharUtils.toPaint(style));
                g.fill(shape);
            }
        }
        if (path.getGeometry() != null &&
            !isTransparent(path.getGeometry().getFill()))
        {
            StrokeStyle geometry = path.getGeometry();
            style = geometry.getFill();
            // This rewrites the StrokeStyle held by the ShapeContext, so the cleared dash style
            // persists for later paints. Example: a first dash entry of 0.0005 with width 1 gives
            // 0.0005, below .001.
            if (geometry.getDashStyle() == 5 &&
                PathAnalyzer.analyze(gp)[1] == 3 &&
                geometry.getDashPattern()[0] * geometry.getWidth() < .001f)
            {
                geometry.setDashStyle(0);
            }
            m = g.getTransform();
            // One-element out-parameter filled by isSmallScale or isThinAtScale; only the dashed
            // branch reads it.
            double[] scale = new double[]{0};
            // Under the identity transform the stroke width is not multiplied by m, so it is
            // measured in device pixels.
            if (isSolidUnitWidth(geometry) && CollectionUtil.isScaleOf(m, pointsToPixels))
            {
                g.setTransform(new AffineTransform());
                g.setPaint(CharUtils.toPaint(style));
                g.setStroke(CollectionUtil.createStroke(geometry, displayMode));
                g.draw(gp.createTransformedShape(m));
                g.setTransform(m);
            }
            else if (hasDash(geometry) &&
                style.getFillType() == 0 &&
                (isSmallScale(m, scale) ||
                isThinAtScale(geometry, m, scale)))
            {
                g.setTransform(new AffineTransform());
                g.setPaint(CharUtils.toPaint(style));
                g.setStroke(CollectionUtil.createScaledStroke(path.getGeometry(),
                    (float) scale[0]));
                g.draw(gp.createTransformedShape(m));
                g.setTransform(m);
            }
            else
            {
                g.setPaint(CharUtils.toPaint(style));
                g.setStroke(CollectionUtil.createStroke(geometry, displayMode));
                g.draw(gp);
            }
        }
    }

    private static boolean isTransparent(FillStyle style)
    {
        RectShape rs;

        // Only fill type 3 can be transparent, through the opacity of its Rect; null and every
        // other type count as visible.
        if (style != null && style.getFillType() == 3)
        {
            rs = (RectShape) style;
            Rect rc = rs.getRect();
            if (rc.getOpacity() < .01f) return true;
        }
        return false;
    }

    private static boolean isThinAtScale(StrokeStyle geometry, AffineTransform m, double[] scale)
    {
        if (geometry.getWidth() == 1f)
        {
            // Shear terms are ignored. A scaleX of 0.5 and a scaleY of -0.7 give 0.7, which is
            // below 0.8, so the stroke counts as thin.
            scale[0] =
                Math.max(Math.abs(m.getScaleX()),
                Math.abs(m.getScaleY()));
            if (scale[0] < 0.8) return true;
        }
        return false;
    }

    private static boolean isSmallScale(AffineTransform m, double[] scale)
    {
        // True only when a scale could be read and it is below 0.5.
        if (CollectionUtil.tryGetScale(m, scale) && scale[0] < .5) return true;
        return false;
    }

    private static boolean isSolidUnitWidth(StrokeStyle geometry)
    {
        // The width must be exactly 1 and the dash pattern null or empty.
        if (geometry.getWidth() == 1f &&
            (geometry.getDashPattern() == null ||
            geometry.getDashPattern().length == 0))
        {
            return true;
        }
        return false;
    }

    private static boolean hasDash(StrokeStyle geometry)
    {
        if (geometry.getDashPattern() != null &&
            geometry.getDashPattern().length > 0)
        {
            return true;
        }
        return false;
    }

    private final float pointsToPixels;
}
