/*
 * Turns an elliptical arc, given by a bounding box and visual angles, into points and cubic Bezier
 * curves. Every query converts the visual angles to ellipse parameters with toParameter and
 * resolves the end with getEndParameter, so the sweep keeps its direction. It then evaluates
 * points on the box's ellipse; the path list splits the parameter range into cubics of at most a
 * quarter turn.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A part of the ellipse inscribed in a bounding box. Angles are in degrees, measured clockwise
 * from the positive x axis (y points down), and are visual angles: a ray at that angle from the
 * centre meets the ellipse at the point meant. Points are packed, x in the low and y in the high
 * 32 bits.
 */
public class Arc
{
    private float x;
    private float y;
    private float width;
    private float height;
    private double startAngle;
    private double sweepAngle;
    // half axes that convert visual angles to ellipse parameters; 0 means those of the box
    private double angleRadiusX;
    private double angleRadiusY;

    public Arc()
    {
    }

    /**
     * The whole ellipse of the box.
     */
    public Arc(RectF bounds)
    {
        this(bounds, 0.0, 360.0);
    }

    public Arc(RectF bounds, double startAngle, double sweepAngle)
    {
        this.x = bounds.getX();
        this.y = bounds.getY();
        this.width = bounds.getWidth();
        this.height = bounds.getHeight();
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    /**
     * An arc whose angles, given in radians as DrawingML arcTo evaluates them, are visual angles
     * of an ellipse with the half axes radiusX and radiusY rather than of the bounding box; the box
     * may be scaled from that ellipse.
     */
    public Arc(RectF bounds, float startAngle, float sweepAngle, double radiusX, double radiusY)
    {
        this(bounds, Math.toDegrees(startAngle), Math.toDegrees(sweepAngle));
        this.angleRadiusX = radiusX;
        this.angleRadiusY = radiusY;
    }

    /**
     * Top left corner of the bounding box.
     */
    public void setLocation(long point)
    {
        this.x = Float.intBitsToFloat((int)point);
        this.y = FixedPoint.getY(point);
    }

    /**
     * Width and height of the bounding box.
     */
    public long getSize()
    {
        return FixedPoint.pack(this.width, this.height);
    }

    public void setSize(long size)
    {
        this.width = Float.intBitsToFloat((int)size);
        this.height = FixedPoint.getY(size);
    }

    public void setStartAngle(double degrees)
    {
        this.startAngle = degrees;
    }

    public void setSweepAngle(double degrees)
    {
        this.sweepAngle = degrees;
    }

    public long getCenter()
    {
        return FixedPoint.pack(this.x + this.width / 2.0f, this.y + this.height / 2.0f);
    }

    public long getStartPoint()
    {
        return this.pointAt(this.toParameter(this.startAngle));
    }

    public long getEndPoint()
    {
        return this.pointAt(this.getEndParameter(this.toParameter(this.startAngle)));
    }

    /**
     * The arc as cubic Bezier curves of at most a quarter turn each, from the start point on.
     * Every call gives a new list.
     */
    public ArcPathList getPathList()
    {
        ArcPathList list = new ArcPathList();
        double t0 = this.toParameter(this.startAngle);
        double t1 = this.getEndParameter(t0);
        double total = t1 - t0;
        // The small epsilon keeps an exact quarter turn from rounding up to two curves: 90° gives
        // 1 curve, 180° gives 2 and a full ellipse 4.
        int segments = (int)Math.ceil(Math.abs(total) / (Math.PI / 2.0) - 1e-9);
        // A zero sweep still yields one curve, degenerate at the start point, since step and k are
        // then 0.
        if (segments < 1)
        {
            segments = 1;
        }
        double step = total / segments;
        double rx = this.width / 2.0;
        double ry = this.height / 2.0;
        double cx = this.x + rx;
        double cy = this.y + ry;
        // control point distance for a cubic that follows a circle over the step
        double k = 4.0 / 3.0 * Math.tan(step / 4.0);
        double t = t0;
        for (int i = 0; i < segments; i++)
        {
            double a = t;
            // The last curve ends exactly at t1, so accumulated rounding of the steps cannot leave
            // a gap at the end point.
            double b = i == segments - 1 ? t1 : t + step;
            double cosA = Math.cos(a);
            double sinA = Math.sin(a);
            double cosB = Math.cos(b);
            double sinB = Math.sin(b);
            long start = pack(cx + rx * cosA, cy + ry * sinA);
            // The control points lie along the tangents, (−sin, cos) at a and its reverse at b,
            // scaled per axis by rx and ry.
            long control1 = pack(cx + rx * (cosA - k * sinA), cy + ry * (sinA + k * cosA));
            long control2 = pack(cx + rx * (cosB + k * sinB), cy + ry * (sinB - k * cosB));
            long end = pack(cx + rx * cosB, cy + ry * sinB);
            list.addBezier(start, control1, control2, end);
            t = b;
        }
        return list;
    }

    /**
     * The ellipse parameter of the end: the sweep's visual end angle, turned so that it lies on
     * the side the sweep goes, and at most one full turn from the start.
     */
    private double getEndParameter(double t0)
    {
        // A sweep of a full turn or more draws exactly one turn in its direction, so 450° becomes
        // 360°.
        if (Math.abs(this.sweepAngle) >= 360.0)
        {
            return t0 + Math.copySign(2.0 * Math.PI, this.sweepAngle);
        }
        double t1 = this.toParameter(this.startAngle + this.sweepAngle);
        if (this.sweepAngle > 0.0)
        {
            // These loops make t1 lie after t0 for a positive sweep and before it for a negative
            // one, adding or removing whole turns as needed.
            while (t1 <= t0)
            {
                t1 += 2.0 * Math.PI;
            }
        }
        else if (this.sweepAngle < 0.0)
        {
            while (t1 >= t0)
            {
                t1 -= 2.0 * Math.PI;
            }
        }
        else
        {
            t1 = t0;
        }
        return t1;
    }

    /**
     * The ellipse parameter t, with the point (cx + rx cos t, cy + ry sin t), of a visual angle.
     */
    private double toParameter(double degrees)
    {
        // Without explicit half axes, the box's own half axes define the visual angles.
        double rx = this.angleRadiusX != 0.0 ? this.angleRadiusX : this.width / 2.0;
        double ry = this.angleRadiusY != 0.0 ? this.angleRadiusY : this.height / 2.0;
        double radians = Math.toRadians(degrees);
        // In a box flat in either direction the ratio cannot be formed, so the angle itself serves
        // as the parameter.
        if (rx == 0.0 || ry == 0.0)
        {
            return radians;
        }
        // Example: half axes 100 and 50 with 45° give atan2(sin45°/50, cos45°/100) = atan 2, about
        // 63.4°, and the point (cx + 44.7, cy + 44.7) does lie on the 45° ray.
        double t = Math.atan2(Math.sin(radians) / ry, Math.cos(radians) / rx);
        // keep the whole turns of the angle, so that angles past 360 stay past it
        // (t and the angle lie in the same quadrant, so they differ by less than half a turn)
        double turns = Math.rint((radians - t) / (2.0 * Math.PI));
        return t + turns * 2.0 * Math.PI;
    }

    private long pointAt(double t)
    {
        // Points always use the box's half axes, so with explicit angle half axes the parameter
        // found on that ellipse is placed on the box's ellipse.
        double rx = this.width / 2.0;
        double ry = this.height / 2.0;
        return pack(this.x + rx + rx * Math.cos(t), this.y + ry + ry * Math.sin(t));
    }

    private static long pack(double x, double y)
    {
        return FixedPoint.pack((float)x, (float)y);
    }
}
