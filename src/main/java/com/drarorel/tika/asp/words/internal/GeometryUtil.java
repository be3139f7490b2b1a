/*
 * Turns the bounds and two ray points of a VML arc command into an Arc with a start angle and a
 * signed sweep in degrees; atan2 gives the angles and a modulo step gives the sweep in the
 * requested direction.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Builds geometry from the parameters of VML path commands.
 */
public final class GeometryUtil
{
    private GeometryUtil()
    {
    }

    /**
     * The arc of the ellipse inscribed in the bounds that runs from the ray through the start point
     * to the ray through the end point, as the VML arc commands give it. Direction 1 runs
     * clockwise (with y pointing down), 0 counterclockwise; equal rays give the whole ellipse.
     */
    public static Arc createArc(RectF bounds, long startPoint, long endPoint, int direction)
    {
        double centerX = bounds.getX() + bounds.getWidth() / 2.0;
        double centerY = bounds.getY() + bounds.getHeight() / 2.0;
        double startAngle = angleOf(startPoint, centerX, centerY);
        double endAngle = angleOf(endPoint, centerX, centerY);
        double sweep;
        // With the start at 0 degrees and the end at 90, clockwise gives a sweep of 90, and
        // counterclockwise gives -normalize(-90) = -270.
        if (direction == 1)
        {
            sweep = normalize(endAngle - startAngle);
            // Equal angles would give a sweep of 0, which is turned into a full turn instead.
            if (sweep == 0.0)
            {
                sweep = 360.0;
            }
        }
        else
        {
            sweep = -normalize(startAngle - endAngle);
            if (sweep == 0.0)
            {
                sweep = -360.0;
            }
        }
        return new Arc(bounds, startAngle, sweep);
    }

    /**
     * The visual angle, in degrees clockwise from the positive x axis, of the ray from the centre
     * through the point.
     */
    private static double angleOf(long point, double centerX, double centerY)
    {
        // The low 32 bits of the point hold the float bits of x; y is read through
        // FixedPoint.getY.
        double dx = Float.intBitsToFloat((int) point) - centerX;
        double dy = FixedPoint.getY(point) - centerY;
        // With y pointing down, a positive dy gives a positive atan2 angle, so angles grow
        // clockwise on the page.
        return Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * The angle brought into [0, 360).
     */
    private static double normalize(double degrees)
    {
        // Java's % keeps the sign of the dividend, so -90 % 360 is -90, and adding 360 gives 270.
        double result = degrees % 360.0;
        return result < 0.0 ? result + 360.0 : result;
    }
}
