/*
 * Produces integer outline points for preset shapes. computeVertices looks up the shape type,
 * evaluates its stored vertices against adjustment values, applies a per-id correction in
 * transformByType and rounds the packed float points to Point2. For ids 7 to 9, when the shape is
 * not taller than wide, the adjustment values are temporarily scaled first. Points travel as longs
 * whose low 32 bits hold the x float bits, with y read by PackedPoint.unpackY. circleVertices,
 * arrowVertices and rectangleVertices build fixed outlines in a 0 to 21600 square without touching
 * a shape.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.PackedPoint;

/**
 * Computes vertex geometry for preset shapes.
 */
final class ShapeVertexCalculator
{
    /** Computes transformed vertex coordinates for a shape at the given bounds. */
    static Point2[] computeVertices(Shape shape, int shapeId, double width, double height)
    {
        PropertySource shapeType = ShapeTypeRegistry.getShapeType(shapeId);

        // Base vertices come from attribute 325 of the shape type and are evaluated against the
        // adjustment values chosen by getAdjustedPath.
        Point2[] vertices = (Point2[])shapeType.fetchAttr(325);

        // The shape keeps this new raw size after the call returns.
        shape.setWidthRaw(width);
        shape.setHeightRaw(height);

        long[] pathPoints = NodeUtils.evaluatePath(vertices, getAdjustedPath(shape, shapeType, width, height));
        pathPoints = transformByType(shapeId, pathPoints);

        Point2[] output = new Point2[pathPoints.length];
        // The x float is taken from the low 32 bits and y from unpackY, and both are rounded with
        // MathUtil2.round before the int cast.
        for (int i = 0; i < pathPoints.length; i++)
            output[i] = new Point2((int)MathUtil2.round(Float.intBitsToFloat((int)pathPoints[i])), (int)MathUtil2.round(PackedPoint.unpackY(pathPoints[i])));
        return output;
    }
    
    /** Generates circle vertex coordinates with a fixed 20° step. */
    static Point2[] circleVertices()
    {
        final int step = 20;
        final int radius = 10800;
        final int center = 10800;

        // Size 18 equals 360 / step, so changing the step requires changing this size. The int
        // cast truncates: at 20°, x = 10800 + 10148.68, which gives 20948.
        Point2[] vertices = new Point2[18];

        int index = 0;
        for (int angle = 0; angle < 360; angle += step)
        {
            int dx = (int)(center + radius * Math.cos(angle * Math.PI / 180.00));
            int dy = (int)(center + radius * Math.sin(angle * Math.PI / 180.00));
            vertices[index] = new Point2(dx, dy);
            index++;
        }
        return vertices;
    }
    
    /**
     * Builds a six-point outline from the ratio of height to diagonal, or a
     * rectangle when the ratio is below 0.03 or above 0.9998.
     */
    static Point2[] arrowVertices(double widthRaw, double heightRaw)
    {
        final double fullTurn = 1.00;
        final double thickness = 0.25;
        final double size = 21600.00;
        final double embellish = 0.03;

        double diagLen = Math.sqrt(widthRaw * widthRaw + heightRaw * heightRaw);
        // ratio is the sine of the diagonal's angle. A zero-length diagonal gives 0, which falls
        // below 0.03 and so yields a rectangle.
        double ratio = MathUtil.isZero(diagLen) ? 0.00 : heightRaw / diagLen;

        if (ratio < embellish || ratio > 0.9998)
        {
            return rectangleVertices();
        }
        else
        {
            // Values above √2/2 are folded back, so √2/2 maps to itself and values near 1 map near
            // 0. Width 300 and height 400 give ratio 0.8, folded to 0.4828, so adjust =
            // round(0.5172 × 0.25 × 21600) = 2793. Width 400 and height 300 give 0.6 and adjust
            // 2160.
            if (ratio > HALF_SQRT2)
                ratio = HALF_SQRT2 - (ratio - HALF_SQRT2) * HALF_SQRT2 / (1.00 - HALF_SQRT2);
            int adjust = (int)MathUtil2.round((fullTurn - ratio) * thickness * size);

            // The six points trace a band along the diagonal from the top-left to the bottom-right
            // corner, with adjust setting its width.
            Point2[] vertices = new Point2[6];
            vertices[0] = new Point2(0, 0);
            vertices[1] = new Point2(0, adjust);
            vertices[2] = new Point2(21600 - adjust, 21600);
            vertices[3] = new Point2(21600, 21600);
            vertices[4] = new Point2(21600, 21600 - adjust);
            vertices[5] = new Point2(adjust, 0);

            return vertices;
        }
    }
    /**
     * √2/2 ≈ 0.7071, the ratio of a square's height to its diagonal.
     */
    private static double HALF_SQRT2 = Math.sqrt(2.00) / 2.00;
    
    /** Returns the four corners of an axis-aligned rectangle in shape coordinates. */
    static Point2[] rectangleVertices()
    {
        Point2[] vertices = new Point2[4];

        vertices[0] = new Point2(0, 0);
        vertices[1] = new Point2(0, 21600);
        vertices[2] = new Point2(21600, 21600);
        vertices[3] = new Point2(21600, 0);

        return vertices;
    }



    /** Reads adjustment values from the shape and scales them to fit given dimensions. */
    private static int[] getAdjustedPath(Shape shape, PropertySource shapeType, double srcWidth, double srcHeight)
    {
        // The id here comes from shape attribute 4155, not from the shapeId passed to
        // computeVertices.
        int shapeId = (Integer)shape.getShapeAttrs().get(4155);
        int[] adjValue;

        switch (shapeId)
        {
            case 7:
            case 8:
            case 9:
            // Ids 7 to 9 scale defaults by height/width only when the shape is not taller than
            // wide. Width 200 and height 100 give ratio 0.5, so a default of 10800 becomes 5400.
            // Zero width gives ratio 0.
            if (!(srcHeight > srcWidth))
            {
                final double ratio = MathUtil.isZero(srcWidth) ? 0.00 : srcHeight / srcWidth;
                adjValue = scaleAdjustments(shape, shapeType, ratio);
            }
            else
                adjValue = NodeUtils.getAdjustValues(shape);
            break;

            default:
            adjValue = NodeUtils.getAdjustValues(shape);
            break;
        }

        return adjValue;
    }

    /** Scales adjustment values in the shape's attribute range by the given ratio. */
    private static int[] scaleAdjustments(Shape shape, PropertySource shapeType, double ratio)
    {
        // Ten attributes, 327 through 336, each tracked in overridden at index i - 327.
        final int attrI = 327;
        final int attrIMax = 336;

        // Set scaled adjustment values into the shape
        boolean[] overridden = new boolean[attrIMax - attrI + 1];
        for (int i = attrI; i <= attrIMax; i++)
        {
            // Only defaults the shape does not already set are written, so the shape's own values
            // survive both the scaling and the cleanup.
            if (shapeType.hasAttr(i) && shape.getShapeAttrs().get(i) == null)
            {
                int adjVal = (Integer)shapeType.get(i);
                int scaledVal = (int)MathUtil2.round(adjVal * ratio);
                shape.setShapeAttr(i, scaledVal);
                overridden[i - attrI] = true;
            }
        }

        // Read resolved adjustment array, then clean up temporary overrides
        int[] adjValue = NodeUtils.getAdjustValues(shape);

        // Removal covers only the overrides set above; values the shape held before are kept.
        for (int i = attrI; i <= attrIMax; i++)
        {
            if (overridden[i - attrI])
                shape.removeShapeAttr(i);
        }

        return adjValue;
    }

    /** Applies shape-type-specific vertex transformations to correct path coordinates. */
    private static long[] transformByType(int shapeId, long[] payload)
    {
        // Ids not listed return the evaluated points unchanged.
        switch (shapeId)
        {
            case 8:
            return normalizeAngles(payload);
            
            case 43:
            case 46:
            case 49:
            case 52:
            return clampPoints(shapeId, payload);

            case 44:
            case 45:
            case 50:
            case 51:
            return removeHandlePoint(shapeId, payload);

            case 178:
            case 179:
            case 180:
            case 181:
            {
                // The first point is replaced by CollectionUtil.rotate of it with the second point
                // and 18, so payload needs at least two points. The rest are repacked from their x
                // and y.
                final float scale = 18.00F;
                long[] vertex = new long[payload.length];
                vertex[0] = CollectionUtil.rotate(payload[0], payload[1], scale);
                for (int i = 1; i < payload.length; ++i)
                    vertex[i] = PackedPoint.packFloats(Float.intBitsToFloat((int)payload[i]), PackedPoint.unpackY(payload[i]));
                return vertex;
            }

            default:
            return payload;
        }
    }
    
    /** Rotates every point by 180 degrees about the center of all points. */
    private static long[] normalizeAngles(long[] payload)
    {
        // The center is taken once from the input, so every point is rotated about the same pivot.
        long norm = CollectionUtil.centerOf(payload);
        long[] vertex = new long[payload.length];
        for (int i = 0; i < payload.length; ++i)
        {
            vertex[i] = CollectionUtil.rotate(payload[i], norm, 180.00F);
        }

        return vertex;
    }

    /** Returns a new array with one control/badge point removed by index. */
    private static long[] removeHandlePoint(int shapeId, long[] payload)
    {
        long[] vertex = new long[payload.length - 1];
        final int badgeIndex;
        // Ids 44 and 50 drop index 3, while 45 and 51 drop index 4. payload must have more points
        // than that index, or the loop writes past the shorter output.
        if (shapeId > 45)
            badgeIndex = 3 + (shapeId - 50);
        else
            badgeIndex = 3 + (shapeId - 44);
        int j = 0;
        for (int i = 0; i < payload.length; ++i)
        {
            if (i != badgeIndex)
            {
                vertex[j] = PackedPoint.packFloats(Float.intBitsToFloat((int)payload[i]), PackedPoint.unpackY(payload[i]));
                ++j;
            }
        }

        return vertex;
    }

    /** Drops the extra points of shapes 46 and 52 and mirrors x values beyond 21600. */
    private static long[] clampPoints(int shapeId, long[] payload)
    {
        final int clampEnd;

        switch (shapeId)
        {
            case 46:
            // Output length must match the skips below: 46 needs at least six points and 52 at
            // least seven, or the skipped indices are never reached and the output is too short.
            clampEnd = payload.length - 1;
            break;

            case 52:
            clampEnd = payload.length - 2;
            break;

            default:
            clampEnd = payload.length;
        }

        long[] vertex = new long[clampEnd];
        int j = 0;
        for (int i = 0; i < payload.length; ++i)
        {
            if ((shapeId == 46 && i == 5) || (shapeId == 52 && (i == 5 || i == 6)))
                continue;

            // An x beyond 21600 is mirrored to a negative distance, for example 22000 becomes
            // -400; y is unchanged.
            if (Float.intBitsToFloat((int)payload[i]) > 21600.00F)
            {
                vertex[j] = PackedPoint.packFloats(-(Float.intBitsToFloat((int)payload[i]) - 21600.00F), PackedPoint.unpackY(payload[i]));
            }
            else
                vertex[j] = PackedPoint.packFloats(Float.intBitsToFloat((int)payload[i]), PackedPoint.unpackY(payload[i]));
            ++j;
        }

        return vertex;
    }
}
