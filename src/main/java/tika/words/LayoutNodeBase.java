/*
 * A one-unit span entity whose type code is the constructor value and whose height and top come
 * from its parent span.
 */
package tika.words;

abstract class LayoutNodeBase extends SpanEntity
{
    LayoutNodeBase(int sizeLimit)
    {
        this.sizeLimit = sizeLimit;
    }

    @Override
    final int getTypeCode()
    {
        return sizeLimit;
    }

    @Override
    final int getLength() {return 1;}

    private int sizeLimit;

    // Height of the parent span, capped at 13050
    @Override
    final int getHeightValue() throws Exception
    {
        getParentSpan().getHeightValue();
        return Math.min(getParentSpan().getHeightValue(), 13050);
    }

    @Override
    final int getHeight() throws Exception
    {
        return getHeightValue();
    }

    // 82% of the height above the parent's baseline, not below 0
    @Override
    final int getTop() throws Exception
    {
        // Example: height 1000 gives 820; with baseline 700 that is -120, clamped to 0. The parent
        // must be a BorderBox or the cast fails.
        int size = getHeightValue() * 82 / 100;
        return Math.max(0, ((BorderBox)getParentSpan()).getBaseline() - size);
    }
}
