/*
 * Carries a base transform together with X and Y scale factors and a rotation angle. Its fields
 * are assigned only in the constructors and have no setters, so an instance's scales and angle do
 * not change once it is built.
 */
package com.drarorel.tika.asp.words;

/**
 * The transform, scale factors and rotation angle that a group hands down to a child shape.
 */
final class ScaleTransform
{

    ScaleTransform(com.drarorel.tika.asp.words.internal.Transform dgp, float xScale, float yScale, float angle)
    {
        base = dgp;
        scaleX = xScale;
        scaleY = yScale;
        this.angle = angle;
    }

    /**
     * Defaults to a new identity transform, scale 1 on both axes and zero angle.
     */
    ScaleTransform()
    {
        // Scale 1 on both axes and angle 0 leave a child as it is; each default instance gets its
        // own new Transform.
        this(new com.drarorel.tika.asp.words.internal.Transform(), 1, 1, 0);
    }

    final com.drarorel.tika.asp.words.internal.Transform getBase()
    {
        return base;
    }

    final float getScaleX()
    {
        return scaleX;
    }

    final float getScaleY()
    {
        return scaleY;
    }

    final float getAngle()
    {
        return angle;
    }

    /**
     * getBase returns this object itself, so edits made through it are seen by every holder of
     * this ScaleTransform.
     */
    private com.drarorel.tika.asp.words.internal.Transform base;

    private float scaleX;
    private float scaleY;
    private float angle;
}
