/*
 * Content writer that lays a picture out as a tile. The flip mode picks the element's index. The
 * image is then scaled from pixels to points and by sx and sy, shifted to one of nine alignment
 * positions inside the plot bounds, and finally moved by the tx and ty offset. writeContent runs
 * these steps in that fixed order, each one composing onto the element's transform. The same six
 * settings are written as attributes of an a:tile element.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ImageElement;
import tika.words.internal.ImageParams;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class TileFill implements ContentWriter3
{
    @Override
    public final ContentWriter3 getParentWriter()
    {
        // All six settings are primitives, so this value copy shares nothing with the source.
        TileFill tmp = new TileFill();
        tmp.alignment = alignment;

        tmp.tx = tx;
        tmp.sx = sx;
        tmp.ty = ty;
        tmp.sy = sy;
        tmp.flip = flip;
        return tmp;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!CollectionUtil.haveSameType(this, obj))
            return false;
        TileFill source = (TileFill) obj;
        return source.alignment == alignment
            && source.flip == flip
            && (MathUtil.areEqual(source.tx, tx))
            && (MathUtil.areEqual(source.sx, sx))
            && (MathUtil.areEqual(source.ty, ty))
            && (MathUtil.areEqual(source.sy, sy));
    }

    @Override
    public final int hashCode()
    {
        // alignment and flip are XORed in as plain ints beside the hashed doubles.
        int hash = 0;
        hash ^= alignment;
        hash ^= BoolHash.hashDouble(tx);
        hash ^= BoolHash.hashDouble(sx);
        hash ^= BoolHash.hashDouble(ty);
        hash ^= BoolHash.hashDouble(sy);
        hash ^= flip;
        return hash;
    }

    @Override
    public final void writeContent(ImageElement element, PlotItemContext context, ImageParams params)
    {
        // Order matters, since each step multiplies or translates the transform left by the one
        // before.
        applyFlip(element);
        drawScale(element, params);
        drawTile(element, context, params);
        drawOffset(element);
    }

    private void drawTile(ImageElement element, PlotItemContext context, ImageParams params)
    {
        // The tile's size in points is scaled by sx and sy, and its centre and edges are compared
        // with those of the bounds moved to the origin.
        Rect r1 = new Rect(0, 0, params.getWidthPoints(), params.getHeightPoints());
        Matrix matrix = new Matrix();
        matrix.scale((float) sx, (float) sy);
        Rect r2 = matrix.transformRect(r1);
        long p1 = CollectionUtil.getCenter(r2);
        Rect bounds2 = context.getBounds();
        Rect r3 = new Rect(0, 0, bounds2.getWidth(), bounds2.getHeight());
        long p2 = CollectionUtil.getCenter(r3);
        float dx = 0, dy = 0;
        // a packed point keeps its x in the low 32 bits
        switch (alignment)
        {
            // Alignment 0 keeps the top-left; 1, 4 and 7 centre horizontally; 2, 5 and 8 align
            // right edges; 3, 4 and 5 centre vertically; 6, 7 and 8 align bottoms. E.g. a 100 by
            // 50 point tile at sx = sy = 0.5 is 50 by 25, and in 200 by 100 bounds case 4 gives dx
            // = 100 - 25 = 75 and dy = 50 - 12.5 = 37.5.
            case 0:
                break;
            case 1:
                dx = Float.intBitsToFloat((int) p2) - Float.intBitsToFloat((int) p1);
                break;
            case 2:
                dx = r3.getRight() - r2.getRight();
                break;
            case 3:
                dy = PackedPoint.getY(p2) - PackedPoint.getY(p1);
                break;
            case 4:
                dx = Float.intBitsToFloat((int) p2) - Float.intBitsToFloat((int) p1);
                dy = PackedPoint.getY(p2) - PackedPoint.getY(p1);
                break;
            case 5:
                dy = PackedPoint.getY(p2) - PackedPoint.getY(p1);
                dx = r3.getRight() - r2.getRight();
                break;
            case 6:
                dy = r3.getBottom() - r2.getBottom();
                break;
            case 7:
                dy = r3.getBottom() - r2.getBottom();
                dx = Float.intBitsToFloat((int) p2) - Float.intBitsToFloat((int) p1);
                break;
            case 8:
                dy = r3.getBottom() - r2.getBottom();
                dx = r3.getRight() - r2.getRight();
                break;
            default:
                // Any alignment outside 0 to 8 is rejected.
                throw new IllegalArgumentException();
        }
        element.getTransform().translate(dx, dy, 1);
    }

    private void drawScale(ImageElement element, ImageParams params)
    {
        Matrix m1 = new Matrix();
        // Dividing 72 by the resolution converts pixels to points: at resolution 96 the factor is
        // 0.75, so a 400-pixel image with sx = 0.5 spans 400 * 0.75 * 0.5 = 150.
        double scalex = (1.0 / params.getHorizontalResolution()) * 72;
        double scaley = (1.0 / params.getVerticalResolution()) * 72;
        m1.scale((float) scalex, (float) scaley);
        m1.scale((float) sx, (float) sy);
        element.getTransform().multiply(m1, 1);
    }

    private void applyFlip(ImageElement element)
    {
        // Flip modes 0 to 3 map straight to element indexes 0 to 3; any other value throws.
        switch (flip)
        {
            case 0:
                element.setIndex(0);
                break;
            case 1:
                element.setIndex(1);
                break;
            case 2:
                element.setIndex(2);
                break;
            case 3:
                element.setIndex(3);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    private void drawOffset(ImageElement element)
    {
        Matrix matrix = new Matrix();
        // The offset goes on last, after scaling and alignment.
        matrix.translate((float) tx, (float) ty, 1);
        element.getTransform().multiply(matrix, 1);
    }

    @Override
    public final void setStyle(DocxPartWriter writer)
    {
        // Format 2 switches PercentUtil to its compact form for the two scale attributes.
        boolean compact = (writer.getFormat() == 2);
        writer.writeStartElement("a:tile");
        writer.writeNumberAttribute("tx", tx);
        writer.writeNumberAttribute("ty", ty);
        writer.writeAttribute("sx", PercentUtil.format(sx, compact));
        writer.writeAttribute("sy", PercentUtil.format(sy, compact));
        writer.writeAttribute("flip", BwModeParser.flipToString(flip));
        writer.writeAttribute("algn", BwModeParser.alignmentToString(alignment));
        writer.writeEndElement("a:tile");
    }

    @Override
    public final int getWriterLevel()
    {
        return 2;
    }

    final void setAlignment(int value)
    {
        alignment = value;
    }

    final void setFlip(int value)
    {
        flip = value;
    }

    final void setSx(double value)
    {
        sx = value;
    }

    final void setSy(double value)
    {
        sy = value;
    }

    final void setTx(double value)
    {
        tx = value;
    }

    final void setTy(double value)
    {
        ty = value;
    }

    private int alignment;
    /**
     * Scales default to 1 and offsets to 0, so a new tile adds no extra scaling or offset.
     */
    private double tx, sx = 1.0, ty, sy = 1.0;
    private int flip;
}
