package tika.words;

final class AffineParams
{

    AffineParams(tika.words.internal.Matrix dgp, float xScale, float yScale, float angle)
    {
        origin = dgp;
        scaleX = xScale;
        scaleY = yScale;
        // The angle argument is stored as offset and returned by getOffset.
        offset = angle;
    }

    /**
     * Defaults to a new Matrix, scale 1 on both axes and zero offset.
     */
    AffineParams()
    {
        this(new tika.words.internal.Matrix(), 1, 1, 0);
    }

    final tika.words.internal.Matrix getOrigin()
    {
        return origin;
    }

    final float getScaleX()
    {
        return scaleX;
    }

    final float getScaleY()
    {
        return scaleY;
    }

    final float getOffset()
    {
        return offset;
    }

    private tika.words.internal.Matrix origin;

    private float scaleX;
    private float scaleY;
    private float offset;
}
