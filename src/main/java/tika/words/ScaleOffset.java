/*
 * Holds a scale and offset pair that starts at scale 1.0 and offset 0.0, with plain getters and
 * setters.
 */
package tika.words;

class ScaleOffset extends CloneableBase
{

    private double scale;

    final double getScale()
    {
        return this.scale;
    }

    final void setScale(double arg)
    {
        this.scale = arg;
    }

    private double offset;

    final double getOffset()
    {
        return this.offset;
    }

    final void setOffset(double arg)
    {
        this.offset = arg;
    }

    ScaleOffset()
    {
        this.scale = 1.0D;
        this.offset = 0.0D;

    }

}
