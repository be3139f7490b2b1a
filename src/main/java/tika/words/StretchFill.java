/*
 * Content writer that stretches a picture element over the plot item's bounds, optionally reshaped
 * by a relative fill rectangle. It writes the same rectangle as the fillRect child of an a:stretch
 * element.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ImageElement;
import tika.words.internal.ImageParams;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.Rect;

class StretchFill implements ContentWriter3
{
    @Override
    public final ContentWriter3 getParentWriter()
    {
        StretchFill tmp = new StretchFill();
        if (path != null)
            tmp.path = path.copy();
        return tmp;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!CollectionUtil.haveSameType(this, obj))
            return false;
        StretchFill source = (StretchFill) obj;
        return CollectionUtil.areEqual(source.getPath(), getPath());
    }

    @Override
    public int hashCode()
    {
        // getPath creates the default rect when none is set, so hashing never meets a null path.
        return getPath().hashCode();
    }

    @Override
    public final void writeContent(ImageElement element, PlotItemContext context, ImageParams params)
    {
        // Index 4 is set before the early return below, so the element is tagged even when no
        // stretch transform is applied.
        element.setIndex(4);
        Rect dst = context.getBounds();

        Rect r1 = CollectionUtil.copyRect(dst);
        RelativeRect matrix = getPath();
        Rect r2 = matrix.transform(r1);
        // With a non-empty relative rect the origin is rounded through CollectionUtil.round, while
        // width and height keep their fractions.
        if (!getPath().isEmpty())
        {
            int l = CollectionUtil.round(r2.getX());
            int t = CollectionUtil.round(r2.getY());
            r2 = new Rect(l, t, r2.getWidth(), r2.getHeight());
        }

        // A zero-width or zero-height target would make a degenerate rect-to-rect matrix, so the
        // transform is left untouched.
        if (MathUtil.isZero(r2.getWidth()) || MathUtil.isZero(r2.getHeight()))
            return;

        Matrix m1 = Matrix.createRectToRect(element.getBounds(), r2);
        element.getTransform().multiply(m1, 1);
    }

    @Override
    public final void setStyle(DocxPartWriter writer)
    {
        writer.writeStartElement("a:stretch");
        writer.writeRelativeRect(getPath(), "a", "fillRect", true);
        writer.writeEndElement("a:stretch");
    }

    @Override
    public final int getWriterLevel()
    {
        // Level 3, where TileFill reports 2.
        return 3;
    }

    final RelativeRect getPath()
    {
        if (path == null)
            path = new RelativeRect();
        return path;
    }

    final void setPath(RelativeRect value)
    {
        path = value;
    }

    private RelativeRect path;
}
