/*
 * Describes a path-shaped fill region as a path type and a relative fill rectangle. render builds
 * a path for the current bounds by type, maps it onto the target rectangle unless the type is 0,
 * and wraps it in a Gradient built with the centre of the fill rectangle. attach writes the same
 * two settings as a path element in the a or w14 namespace. apply, when the context has a shape,
 * replaces the context's bounds with those built from that shape.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.CollectionUtil;
import tika.words.internal.GeometryPath;
import tika.words.internal.Glyph2;
import tika.words.internal.Gradient;
import tika.words.internal.Matrix;
import tika.words.internal.Outline;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ShapeElement;

class ShapeGeometry implements ShapeEffect
{
    @Override
    public final ShapeEffect duplicate()
    {
        ShapeGeometry g1;
        g1 = new ShapeGeometry();
        g1.setPathType(getPathType());
        // getFillRect never returns null, so the copy always gets its own rectangle, created empty
        // if this one had none.
        g1.setFillRect(getFillRect().copy());
        return (ShapeEffect)(g1);
    }

    @Override
    public boolean equals(Object f)
    {
        if (f == this)
            return true;
        if (!CollectionUtil.isSameType(this, f))
            return false;
        ShapeGeometry g1;
        g1 = (ShapeGeometry)f;
        if ((g1.getPathType() != getPathType()) ||
            (!CollectionUtil.areEqual(g1.getFillRect(),
            getFillRect())))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        result ^= getPathType();
        // Calls getFillRect, which creates the rectangle on first use, so hashing can allocate it.
        result ^= getFillRect().hashCode();
        return result;
    }

    @Override
    public final Outline render(Rect f, PlotItemContext g, boolean h)
    {
        // The centre comes from the fill rectangle mapped into the current bounds, packed into one
        // long as two floats.
        long i = centerKey(g.getBounds());
        ShapeElement element = createPath(g, f);
        Gradient g1;
        g1 = new Gradient(element.getTransform(), i);
        if ((h))
            g1.setBlend(NodeUtils.createBlend(g,
                CollectionUtil.convertRect(g.getBounds())));
        return (Outline)g1;
    }

    @Override
    public final void attach(DocxPartWriter g, boolean h)
    {
        // With h false this writes an a:path element with a path attribute and fillToRect under
        // the a prefix; with h true the tag, the attribute and fillToRect all use the w14 prefix.
        String tag = "a:path";
        if ((h))
            tag = "w14:path";
        g.writeStartElement(tag);
        g.writeAttribute(h ? "w14:path" : "path", ParseUtil.toPathString(getPathType()));
        g.writeBorders(getFillRect(), h ? "w14" : "a", "fillToRect", false);
        g.writeEndElement(tag);
    }

    @Override
    public final boolean isRemoved()
    {
        return true;
    }

    @Override
    public final void apply(PlotItemContext g)
        throws Exception
    {
        if (g.getShape() == null)
            return;
        ShapeBuilder f;
        f = new ShapeBuilder();
        // Replaces the bounds that render and the path builders read, so their result depends on
        // whether apply ran first.
        g.setBounds(f.build((Glyph2)(g.getShape())));
    }

    final int getPointCount()
    {
        final byte pathShape = 0;
        final byte pathCircle = 1;
        final byte pathRect = 2;
        switch (pathType)
        {
        case pathShape:
        case pathCircle:
            return 6;

        case pathRect:
            return 5;

        default:
            return 4;
        }

    }

    private static Matrix buildTransform(Rect f, Rect g)
    {
        Matrix h;
        h = new Matrix();
        h.translate(-f.getLeft(), -f.getTop(), 1);
        // Maps rectangle f onto g: remove f's origin, scale each axis by g's size over f's, then
        // move to g's origin. A non-positive f width or height keeps scale 1 instead of dividing
        // by zero; for f width 100 and g width 200 the x scale is 2.
        h.scale(f.getWidth() > 0.0F ? g.getWidth() /
            f.getWidth() : 1.0F,
            f.getHeight() > 0.0F ? g.getHeight() / f
                .getHeight() : 1.0F, 1);
        h.translate(g.getLeft(), g.getTop(), 1);
        return h;
    }

    final RelativeRect getFillRect()
    {
        if (fillRect == null)
            fillRect = new RelativeRect();
        return fillRect;
    }

    final void setFillRect(RelativeRect e)
    {
        fillRect = e;
    }

    final int getPathType()
    {
        return pathType;
    }

    final void setPathType(int e)
    {
        pathType = e;
    }

    private long centerKey(Rect e)
    {
        Rect f;
        f = getFillRect().transform(e);
        return PackedPoint.packFloats(f.getX() + f.getWidth() / 2.0F,
            f.getY() + f.getHeight() / 2.0F);
    }

    private ShapeElement createPath(PlotItemContext e, Rect f)
    {
        ShapeElement g;
        switch (pathType)
        {
        case 0:
            g = createDefaultPath(e);
            break;

        case 1:
            g = createEllipsePath(e);
            break;

        case 2:
            g = createBasicPath(e);
            break;

        // Any other path type throws IllegalArgumentException, so render fails for it.
        default:
            throw new IllegalArgumentException();
        }

        applyFillRect(e, g, f);
        return g;
    }

    private static ShapeElement createBasicPath(PlotItemContext g)
    {
        ShapeElement h;
        h = new ShapeElement();
        CollectionUtil.add(h.getTransform().getPaths(),
            GeometryPath.createFromRect(g.getBounds()));
        return h;
    }

    private static ShapeElement createDefaultPath(PlotItemContext g)
    {
        // Without a source shape, type 0 falls back to the ellipse path.
        if (g.getShape() == null)
            return createEllipsePath(g);
        return g.getShape().copy();
    }

    private static ShapeElement createEllipsePath(PlotItemContext e)
    {
        GeometryPath f;
        f = new GeometryPath();
        Rect g = e.getBounds();
        long h = PackedPoint.packFloats(g.getX() + g.getWidth() / 2.0F,
            g.getY() + g.getHeight() / 2.0F);
        // radius is the distance from the centre to the corner of the bounds;
        // the low 32 bits of the packed centre hold x
        float i = (float)Math.sqrt((g.getX() -
            Float.intBitsToFloat((int)(h))) *
            (g.getX() -
            Float.intBitsToFloat((int)(h))) +
            (g.getY() -
            PackedPoint.unpackY(h)) *
            (g.getY() -
            PackedPoint.unpackY(h)));
        Rect j;
        j = new Rect(Float.intBitsToFloat((int)(h)) -
            i, PackedPoint.unpackY(h) - i,
            i * 2.0F, i * 2.0F);
        f.addShape(new ArcDescriptor(j));
        ShapeElement k;
        k = new ShapeElement();
        CollectionUtil.add(k.getTransform().getPaths(), f);
        return k;
    }

    private void applyFillRect(PlotItemContext e, ShapeElement f, Rect g)
    {
        final byte pathShape = 0;
        // Type 0 keeps the source shape's own coordinates and is not mapped onto the target
        // rectangle.
        if (pathType == pathShape)
            return;
        f.applyPath(buildTransform(e.getBounds(), g));
    }

    private int pathType;
    private RelativeRect fillRect;
}
