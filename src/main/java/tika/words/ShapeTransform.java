/*
 * Holds a shape's unrotated position, size, rotation, flip code and hidden flag, and derives from
 * them the packed points and matrices used when a shape is laid out. Points travel as longs packed
 * by PackedPoint: x is read from the low 32 bits as float bits, and y is read through unpackY. The
 * center is always x plus half the width and y plus half the height. buildMatrix and scale both
 * pivot on that center, and scale moves the offset so that the center stays where it was.
 * XfrmParser fills instances from xfrm markup, and TransformBuilder reads them while building a
 * shape's transform state.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

/**
 * Stores layout, rotation, and flip information for shapes and groups.
 */
class ShapeTransform
{
    /**
     * Builds a transform matrix that rotates and mirrors content around its center.
     */
    final Matrix buildMatrix()
    {
        // The matrix is built as translate by minus the center, mirror, rotate, then translate
        // back by the center, so mirroring and rotation pivot on the shape center; e.g. x=10,
        // y=20, width=100, height=50 gives a center of (60, 45).
        Matrix m = new Matrix();
        long packedCenter = getPackedCenter();
        m.translate(-Float.intBitsToFloat((int) packedCenter), -PackedPoint.unpackY(packedCenter), 1);
        // Flip code 1 or 3 negates x and 2 or 3 negates y, matching the 0 none, 1 horizontal, 2
        // vertical, 3 both encoding; any other value leaves both axes at 1.
        m.scale(flipOrientation == 1 || flipOrientation == 3 ? -1.0F : 1.0F, flipOrientation == 2 || flipOrientation == 3 ? -1.0F : 1.0F, 1);
        m.rotate((float)rotation.toDegrees(), 1);
        m.translate(Float.intBitsToFloat((int) packedCenter), PackedPoint.unpackY(packedCenter), 1);
        return m;
    }

    void scale(double scaleX, double scaleY)
    {
        // Maps the offset through the same center-pivot pattern as buildMatrix and then scales the
        // size; e.g. x=0, y=0, width=100, height=50 scaled by 2 has center (50, 25), the offset
        // becomes (-50, -25) and the size becomes 200 by 100, which keeps the center at (50, 25).
        Matrix scaleMat = new Matrix();
        long packedCenter = getPackedCenter();
        scaleMat.translate(-Float.intBitsToFloat((int) packedCenter), -PackedPoint.unpackY(packedCenter), 1);
        scaleMat.scale((float)scaleX, (float)scaleY, 1);
        scaleMat.translate(Float.intBitsToFloat((int) packedCenter), PackedPoint.unpackY(packedCenter), 1);
        long newOffset = scaleMat.transformPoint(getPackedOffset());
        setPackedOffset(newOffset);
        width *= scaleX;
        height *= scaleY;
    }

    void translate(float x, float y)
    {
        // Shifts only the offset; size, rotation and flip are left unchanged.
        this.x += x;
        this.y += y;
    }

    ShapeTransform copy()
    {
        // The copy is always a plain ShapeTransform, so copying a subclass instance carries over
        // only the fields that copyInto sets.
        ShapeTransform newTransform = new ShapeTransform();
        copyInto(newTransform);
        return newTransform;
    }

    public final boolean isEqualTo(ShapeTransform other)
    {
        // cachedCenter is not compared, so transforms that differ only there count as equal; the
        // doubles and the raw rotation value are compared through MathUtil.areEqual.
        return other.flipOrientation == flipOrientation &&
                other.hidden == hidden &&
                MathUtil.areEqual(other.height, height) &&
                MathUtil.areEqual(other.rotation.getValue(), rotation.getValue()) &&
                MathUtil.areEqual(other.width, width) &&
                MathUtil.areEqual(other.x, x) &&
                MathUtil.areEqual(other.y, y);
    }

    protected final void copyInto(ShapeTransform other)
    {
        // Copies every field except cachedCenter, which the target keeps; the Angle reference is
        // assigned rather than cloned, so both transforms then share one rotation object.
        other.flipOrientation = flipOrientation;
        other.height = height;
        other.rotation = rotation;
        other.hidden = hidden;
        other.width = width;
        other.x = x;
        other.y = y;
    }

    /// <summary>
    /// Gets or sets the flip orientation: 0 none, 1 horizontal (flipH),
    /// 2 vertical (flipV), 3 both.
    /// </summary>
    final int getFlipOrientation()
    {
        return flipOrientation;
    }

    final void setFlipOrientation(int value)
    {
        flipOrientation = value;
    }

    /// <summary>
    /// Gets or sets rotation.
    /// </summary>
    final Angle getRotation()
    {
        return rotation;
    }

    final void setRotation(Angle value)
    {
        rotation = value;
    }

    /// <summary>
    /// Width of the shape, without rotation.
    /// </summary>
    final double getWidth()
    {
        return width;
    }

    final void setWidth(double value)
    {
        width = value;
    }

    /// <summary>
    /// Height of the shape, without rotation.
    /// </summary>
    final double getHeight() {
		return height;
	}

	final void setHeight(double value) {
		height = value;
	}

	/// <summary>
    /// Gets or sets the shape X position, without rotation and flip transformations
    /// </summary>
    final double getX()
    {
        return x;
    }

    final void setX(double value)
    {
        x = value;
    }

    final double getY()
    {
        return y;
    }

    final void setY(double value)
    {
        y = value;
    }

    final long getPackedOffset()
    {
        // Both doubles are narrowed to float to fit into the packed long, so a round trip through
        // setPackedOffset keeps only float precision.
        return PackedPoint.packFloats((float)x, (float)y);
    }

    final void setPackedOffset(long value)
    {
        // The low 32 bits hold x as float bits; y comes from PackedPoint.unpackY.
        x = Float.intBitsToFloat((int) value);
        y = PackedPoint.unpackY(value);
    }

    final Rect getBounds()
    {
        return new Rect((float)x, (float)y, (float)width, (float)height);
    }

    final long getCachedCenter()
    {
        // While cachedCenter holds the zero-packed value, as it does from its initial 0L, the
        // center falls back to half the size measured from the shape's own origin and ignores x
        // and y; e.g. width 100 and height 50 give (50, 25).
        return PackedPoint.isZeroPacked(cachedCenter) ? PackedPoint.packFloats((float)(width / 2.0), (float)(height / 2.0)) : cachedCenter;
    }

    final void setCachedCenter(long value)
    {
        cachedCenter = value;
    }

    final long getPackedCenter()
    {
        // Unlike getCachedCenter, this center includes the offset; e.g. x=10, y=20, width=100,
        // height=50 gives (60, 45).
        return PackedPoint.packFloats((float)(x + width / 2.0), (float)(y + height / 2.0));
    }

    float getScaleX()
    {
        // Both scale getters return a fixed 1 at this level and are not final.
        return 1F;
    }

    float getScaleY()
    {
        return 1F;
    }

    private long cachedCenter = 0L;
    private int flipOrientation = 0;
    private double height;
    /**
     * Starts as a fresh Angle, so a new instance has a non-null rotation, which buildMatrix and
     * isEqualTo dereference.
     */
    private Angle rotation = new Angle();
    private boolean hidden;
    private double width;
    private double x, y;

    static {
        new TextTransform();
    }
}
