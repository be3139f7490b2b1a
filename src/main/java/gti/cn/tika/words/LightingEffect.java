/*
 * Lights the facets of a 3D shape using two light sources and a cached LayoutStyle. beginSection
 * must run before render: it picks the base colours and the template fill that render deep-clones
 * for each facet. render handles each facet by its type. Types 5 and 6 get only a lit stroke. Side
 * faces may keep their own fill. Other faces get either a solid colour from computeColor or an
 * image or texture fill. That image or texture fill is fitted to the current bounds, moved in
 * depth, or perspective-warped into the facet's quad. The bounds and whether the fit was already
 * applied are kept as state across render calls.
 */
package gti.cn.tika.words;

import tika.words.internal.BoundsCalculator;
import tika.words.internal.BoundsRect;
import tika.words.internal.ByteStream;
import tika.words.internal.Facet;
import tika.words.internal.Figure;
import tika.words.internal.Fill;
import tika.words.internal.Geometry;
import tika.words.internal.HsbColor;
import tika.words.internal.ImageFill;
import tika.words.internal.LightSource;
import tika.words.internal.LineSegment;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix2D;
import tika.words.internal.Matrix3D;
import tika.words.internal.PackedPointF;
import tika.words.internal.PackedSize;
import tika.words.internal.PointList;
import tika.words.internal.PolylineSegment;
import tika.words.internal.RasterImage;
import tika.words.internal.RgbColor;
import tika.words.internal.Segment;
import tika.words.internal.SolidFill;
import tika.words.internal.Stroke;
import tika.words.internal.TextureFill;
import tika.words.internal.Utils;
import tika.words.internal.Vector3;
import gti.cn.tika.words.ref.Ref;

import java.util.HashMap;

final class LightingEffect
    implements Renderer
{
    /**
     * Only the first two light sources are copied, so sources needs at least two entries. The
     * style's height, rotation, squared skew and flags are read once here, so later style changes
     * (other than background) are not seen.
     */
    LightingEffect(LightSource[] sources, LayoutStyle style, boolean keepGeometry, int depth)
    {
        sourceVectors = new HashMap<>();
        lightSources = new LightSource[2];
        System.arraycopy(sources, 0, lightSources, 0, 2);

        height = style.getHeight();
        rotation = style.getRotation();
        skewSquared = (float)Math.pow(style.getSkew(), 2);
        locked = style.isLocked();
        selected = style.isSelected();

        this.style = style;
        this.keepGeometry = keepGeometry;
        this.depth = depth;
    }

    @Override
    public final void beginSection(Fill fill)
    {
        // When the style has neither background nor fill, a default background is written back
        // into the shared style object. Every later check against DEFAULT_BACKGROUND then sees it.
        if (RgbColor.areEqual(style.getBackground(), RgbColor.EMPTY) &&
                RgbColor.areEqual(style.getFill(), RgbColor.EMPTY))
        {
            style.setBackground(RgbColor.DEFAULT_BACKGROUND);
        }

        // This first activeColor only seeds the fallback SolidFill; it is replaced a few lines
        // below.
        activeColor = new HsbColor(!RgbColor.areEqual(style.getBackground(), RgbColor.EMPTY) ? style.getBackground() : style.getFill());
        fillStyle = fill != null ? fill : new SolidFill(activeColor.toRgb());
        // A solid fill passed in supplies the colour that front and back faces (types 1 and 2) are
        // lit from; otherwise the style's fill colour is used.
        lightColor = new HsbColor(fill != null && fill instanceof SolidFill ? ((SolidFill)fill).getSegment() : style.getFill());
        // Faces of other types use the background when set, otherwise the same colour as
        // lightColor.
        activeColor = !RgbColor.areEqual(style.getBackground(), RgbColor.EMPTY) ? new HsbColor(style.getBackground()) : lightColor;

        hasStyle = fill != null;
    }

    @Override
    public final void endSection(Stroke stroke)
    {
    }

    @Override
    public final Geometry render(Geometry geometry, Facet path, Matrix3D matrix, BoundsRect bounds)
        throws Exception
    {
        Vector3 normal = path.getNormal();
        int type = path.getType();
        // Works on a deep clone so that per-facet changes (texture shape, transform, warped bytes)
        // do not leak into fillStyle. The fitting branch in lightImage writes to fillStyle
        // deliberately.
        Fill fill = fillStyle.deepClone();

        // New bounds clear rectApplied, so the next untiled image fill is fitted to them once
        // more.
        if (!BoundsRect.areEqual(rect, bounds))
        {
            rect = bounds;
            rectApplied = false;
        }

        if (type == 5 || type == 6)
        {
            // Fill type 0 is treated as SolidFill. Only a fully opaque solid (alpha 0xFF) gets a
            // lit stroke; anything else strokes transparently.
            geometry.setStroke(fill.getFillType() == 0 && ((SolidFill)fill).getSegment().getAlpha() == 0xFF
                ? new Stroke(computeColor(normal, type))
                : new Stroke(RgbColor.TRANSPARENT));
        }
        else
        {
            // A side face with its own solid fill keeps that fill, but only while the style
            // background is still the default one.
            if (path.getFill() != null && path.getFill().getFillType() == 0 && Utils.isSideFace(type) && RgbColor.areEqual(style.getBackground(), RgbColor.DEFAULT_BACKGROUND))
            {
                geometry.setFill(path.getFill());
            }
            else
            {
                // With no fill given to beginSection, side faces keep their own fill and stroke,
                // or a SolidFill of RgbColor(0) when they have none.
                if (!hasStyle && Utils.isSideFace(type))
                {
                    geometry.setFill(path.getFill() != null ? path.getFill() : new SolidFill(new RgbColor(0)));
                    geometry.setStroke(path.getStroke());
                }
                else
                {
                    geometry.setFill(lightFill(geometry, normal, type, matrix, fill));
                }
            }
        }

        return geometry;
    }

    /**
     * Front and back faces (types 1 and 2) whose fill is not an opaque solid go to lightImage.
     * Every other case becomes a solid colour from computeColor.
     */
    private Fill lightFill(Geometry geometry, Vector3 normal, int selectorType, Matrix3D matrix, Fill fill)
        throws Exception
    {
        if ((selectorType == 1 || selectorType == 2) && (fill.getFillType() != 0 || ((SolidFill)fill).getSegment().getAlpha() != 0xFF))
        {
            return lightImage(geometry, matrix, selectorType, fill);
        }
        else
        {
            return new SolidFill(computeColor(normal, selectorType));
        }
    }

    private Fill lightImage(Geometry geometry, Matrix3D matrix, int selectorType, Fill fill)
        throws Exception
    {
        // An unlocked texture (type 4) is shaped to the geometry's transform in place on the
        // clone, which is then returned.
        if (fill.getFillType() == 4 && !locked)
        {
            TextureFill tile = (TextureFill)fill;
            tile.applyShape(geometry.getTransform());
        }
        else
        {
            if (fill.getFillType() == 2 && !((ImageFill)fill).isTiled())
            {
                // The fit runs only once per bounds. After that, or always when keepGeometry is
                // set, facets are placed by lightPath instead.
                if (keepGeometry || rectApplied)
                {
                    return lightPath(geometry, matrix, selectorType, fill);
                }
                else
                {
                    rectApplied = true;

                    // The fitted transform is copied into fillStyle, so later deep clones in
                    // render start from the fitted placement.
                    ImageFill image = (ImageFill)ImageFillFitter.fit(fill, rect, depth);
                    Fill clip = fillStyle;
                    ((ImageFill)clip).setTransform(image.getTransform());

                    return image;
                }
            }
        }

        return fill;
    }

    private Fill lightPath(Geometry geometry, Matrix3D matrix, int selectorType, Fill fill)
        throws Exception
    {
        ImageFill image = (ImageFill)fill;
        Figure figure;
        PolylineSegment path;

        // The fill gets its own copy of the transform before anything below changes it.
        Matrix2D clip = image.getTransform();
        clip = clip.deepClone();
        image.setTransform(clip);

        // The warp path needs style index 1 and a transform holding exactly one figure whose
        // single segment is a polyline. Any other shape is only moved in depth by applyRotation.
        if (style.getIndex() == 1 &&
            geometry.getTransform().getCount() == 1 &&
            (path = (figure = (Figure)geometry.getTransform().getFigures().get(0)).getCount() == 1 ?
            Utils.asType(figure.getSegments().get(0), PolylineSegment.class) : null) != null)
        {
            BoundsRect itemRect = BoundsCalculator.getBounds((Segment)path);

            PointList points = new PointList();
            for (int i = 0; i < path.getPoints().getCount(); i++)
            {
                // Each vertex is made relative to the polyline's bounding box and divided by
                // 12700.0. The x is read from the low 32 bits as float bits.
                points.add(PackedPointF.make((float)((Float.intBitsToFloat((int)path.getPoints().get(i)) - itemRect.getX()) / 12700.0), (float)((PackedPointF.getY(path.getPoints().get(i)) - itemRect.getY()) / 12700.0)));
            }

            applyImageLighting(image, points);
            // After warping, the image transform is rebuilt from identity. It moves to the box
            // origin, then shifts by minus half the box size, scales by 1.01 and shifts back, all
            // with order 1.
            image.setTransform(new Matrix2D());
            image.getTransform().translate(itemRect.getX(), itemRect.getY());
            image.getTransform().translateWithOrder(-itemRect.getWidth() / 2.00f, -itemRect.getHeight() / 2.00f, 1);
            image.getTransform().scale(1.01f, 1.01f, 1);
            image.getTransform().translateWithOrder(itemRect.getWidth() / 2.00f, itemRect.getHeight() / 2.00f, 1);
        }
        else
        {
            image = (ImageFill)applyRotation(image, matrix, selectorType);
        }

        return image;
    }

    private Fill applyRotation(ImageFill image, Matrix3D matrix, int selectorType)
    {
        // Front faces (type 1) move by the top margin along z. Others move by minus top plus left
        // margin. For example, top 10 and left 4 give +10 for type 1 and −14 otherwise.
        float offset = selectorType == 1 ? style.getTopMargin() : -style.getTopMargin() - style.getLeftMargin();

        Matrix3D translate = new Matrix3D();
        translate.translate(0, 0, offset);
        translate.multiply(matrix);

        // Only the 2D affine part of the combined matrix is kept; its z terms are dropped.
        Matrix2D transform = new Matrix2D((float)translate.getM11(), (float)translate.getM12(), (float)translate.getM21(), (float)translate.getM22(), (float)translate.getOffsetX(), (float)translate.getOffsetY());
        image.getTransform().multiply(transform, 1);

        return image;
    }


    private RgbColor computeColor(Vector3 normal, int selectorType)
    {
        float specularFactorSum = 0;
        float diffuseFactorSum = 0;
        // colorOffset is the lowest brightness the face can reach. For example, height 0.5 and
        // brightness 100 give 50.
        HsbColor color = selectorType == 1 || selectorType == 2 ? lightColor : activeColor;
        float colorOffset = height * color.getBrightness();

        for (int i = 0; i < lightSources.length; i++)
        {
            Vector3 lightVector = getLightVector(lightSources[i]);
            float specularCoef = normal.dot(lightVector);

            // Directional sources add to both sums through specularTerm and computeFactor. Other
            // sources add only to the brightness sum, through diffuseTerm.
            if (lightSources[i].isDirectional())
            {
                specularFactorSum += specularTerm(specularCoef, color.getBrightness(), lightSources[i].getIntensity());
                diffuseFactorSum += computeFactor(lightVector, normal);
            }
            else
            {
                specularFactorSum += diffuseTerm(specularCoef, color.getBrightness(), lightSources[i].getIntensity());
            }
        }

        // The new brightness stays between colorOffset and 255. With offset 50 and a sum of 30 it
        // becomes 80.
        float att = MathUtil.clamp(colorOffset + specularFactorSum, colorOffset, 255);
        HsbColor newColor = new HsbColor(color.getAlpha(), color.getHue(), color.getSaturation(), att);
        RgbColor rgb = newColor.toRgb();
        int r, g, b;

        if (selected)
        {
            // A selected shape scales each channel, others add to it. With diffuseFactorSum 0.25
            // and red 100, selected gives 100×1.3 = 130 and unselected gives 100 + 63.75,
            // truncated to 163.
            float diffuseFactor = 1 + 1.2f * diffuseFactorSum;
            r = (int)MathUtil.clamp((rgb.getRed() * diffuseFactor), 0, 255);
            g = (int)MathUtil.clamp((rgb.getGreen() * diffuseFactor), 0, 255);
            b = (int)MathUtil.clamp((rgb.getBlue() * diffuseFactor), 0, 255);
        }
        else
        {
            r = (int)MathUtil.clamp(rgb.getRed() + diffuseFactorSum * 255, 0, 255);
            g = (int)MathUtil.clamp(rgb.getGreen() + diffuseFactorSum * 255, 0, 255);
            b = (int)MathUtil.clamp(rgb.getBlue() + diffuseFactorSum * 255, 0, 255);
        }

        return new RgbColor(rgb.getAlpha(), r, g, b);
    }

    private float computeFactor(Vector3 lightVector, Vector3 normal)
    {
        // The cross product with the z axis is zero when the normal lies along z; the light vector
        // is then used without projection.
        Vector3 unitBasisVector = new Vector3(0, 0, 1);
        Vector3 normalCrossedBasisVector = normal.cross(unitBasisVector);
        if (normalCrossedBasisVector.length() != 0.0)
        {
            lightVector = project(lightVector, normalCrossedBasisVector);
        }

        // Math.acos needs dot products in [−1, 1], so both vectors are expected to be unit length.
        // sign is +1 when both cross products point the same way.
        float angle1 = (float)Math.acos(normal.dot(lightVector));
        float angle2 = (float)Math.acos(normal.dot(unitBasisVector));
        int sign = normalCrossedBasisVector.isCodirectional(normal.cross(lightVector)) ? 1 : -1;

        // Only light within 30 degrees contributes
        if (Math.abs(angle1 + sign * angle2) >= 0.5235988F)
        {
            return 0;
        }

        // For example, angle1 0.1, angle2 0.2 and sign −1 give cos(−0.1) ≈ 0.995. With rotation
        // 0.4 the result is about 0.199.
        return (float)Math.cos(angle1 + sign * angle2) * rotation / 2;
    }

    // Removes from <vector> its component along <w>
    private static Vector3 project(Vector3 vector, Vector3 w)
    {
        // w is not normalised here, so the subtraction removes the full component only when w has
        // unit length.
        float dot = (float)
            (w.getX() * vector.getX() +
            w.getY() * vector.getY() +
            w.getZ() * vector.getZ());

        Vector3 projection = new Vector3(
            w.getX() * dot,
            w.getY() * dot,
            w.getZ() * dot);

        return vector.subtract(projection);
    }

    /**
     * Vectors are cached per LightSource key in sourceVectors. The first lookup copies the
     * direction's components, so later changes to the source's direction are not seen.
     */
    private Vector3 getLightVector(LightSource lightSource)
    {
        Ref<Vector3> vector = new Ref<Vector3>(null);
        boolean missing = !Utils.tryGetValue(sourceVectors, lightSource, vector);

        if (missing)
        {
            vector.set(new Vector3(lightSource.getDirection().getX(), lightSource.getDirection().getY(), lightSource.getDirection().getZ()));
            Utils.putValue(sourceVectors, lightSource, vector.get());
        }

        return vector.get();
    }

    /**
     * Only light hitting the front of the face (positive dot) counts. For example, height 0.2,
     * brightness 100, intensity 0.8, coefficient 0.5 and skew 1 give 0.8×100×1.0×0.5 = 40.
     */
    private float specularTerm(float coefficient, float min, float max)
    {
        if (coefficient > 0)
        {
            return (1 - height) * min * (height + max) * coefficient * skewSquared;
        }

        return (1 - height) * min * (height + max) * 0 * skewSquared;
    }

    private float diffuseTerm(float coefficient, float min, float max)
    {
        // The coefficient is shifted from [−1, 1] to [0, 2] and halved through the /2. For
        // example, brightness 100, intensity 0.6, coefficient 0 and skew 1 give 30.
        return min * max / 2 * (coefficient + 1) * skewSquared;
    }

    // Sizes and points are packed into longs: the low 32 bits hold x (width), the high 32 bits y (height)
    private void applyImageLighting(ImageFill image, PointList points)
            throws Exception
    {
        // Only quadrilaterals are warped; any other vertex count leaves the image bytes untouched.
        if (points.getCount() != 4)
        {
            return;
        }

        RasterImage img = new RasterImage(image.getImageBytes());
        long imageSize = PackedSize.make(img.getWidth(), img.getHeight());

        long pointSize = maxSize(points);
        long newSize = pointSize;
        RasterImage newImg = new RasterImage((int)newSize, (int)(newSize >>> 32));

        // Vertices are taken in order top-left, top-right, bottom-right, bottom-left.
        long topLeftPoint = points.get(0);
        long topRightPoint = points.get(1);
        long bottomRightPoint = points.get(2);
        long bottomLeftPoint = points.get(3);

        LineSegment xSide1 = new LineSegment(topLeftPoint, topRightPoint);
        LineSegment ySide1 = new LineSegment(topLeftPoint, bottomLeftPoint);
        LineSegment xSide2 = new LineSegment(topRightPoint, bottomRightPoint);
        LineSegment ySide2 = new LineSegment(bottomRightPoint, bottomLeftPoint);

        long[] intersectionPoint = new long[1];
        // di1xPoint is where the top and bottom edges meet and di1yPoint where the left and right
        // edges meet. A false result marks that pair as parallel, and the edge itself is used in
        // place of the line through the meeting point.
        boolean colinearX = !LineSegment.intersect(xSide1, ySide2, intersectionPoint, true);
        long di1xPoint = intersectionPoint[0];
        boolean colinearY = !LineSegment.intersect(ySide1, xSide2, intersectionPoint, true);
        long di1yPoint = intersectionPoint[0];

        // Pixels are copied into an [x][y] array so sampleColor can read neighbours by index.
        RgbColor[][] original = new RgbColor[(int)imageSize][(int)(imageSize >>> 32)];
        for (int i = 0; i < (int)imageSize; i++)
        {
            for (int j = 0; j < (int)(imageSize >>> 32); j++)
            {
                original[i][j] = new RgbColor(img.getPixel(i, j));
            }
        }

        for (int i = 0; i < (int)(pointSize >>> 32); i++)
        {
            for (int j = 0; j < (int)pointSize; j++)
            {
                long point = PackedPointF.make(j, i);

                // For each target pixel, one line runs toward the top/bottom meeting point and one
                // toward the left/right meeting point. These lines cut the opposite edges, and a
                // corner is used where a cut is not found.
                LineSegment mainDiagonal = colinearX ? xSide1 : new LineSegment(point, di1xPoint);
                LineSegment secondaryDiagonal = colinearY ? xSide2 : new LineSegment(di1yPoint, point);
                LineSegment secondaryDiagonalLine = mainDiagonal.parallelThrough(point);
                LineSegment mainDiagonalLine = secondaryDiagonal.parallelThrough(point);

                long xSide1Point = LineSegment.intersect(secondaryDiagonalLine, ySide1, intersectionPoint, true) ? intersectionPoint[0] : topLeftPoint;
                long ySide1Point = LineSegment.intersect(mainDiagonalLine, xSide1, intersectionPoint, true) ? intersectionPoint[0] : topRightPoint;
                long xSide2Point = LineSegment.intersect(secondaryDiagonalLine, xSide2, intersectionPoint, true) ? intersectionPoint[0] : bottomRightPoint;
                long ySide2Point = LineSegment.intersect(mainDiagonalLine, ySide2, intersectionPoint, true) ? intersectionPoint[0] : bottomLeftPoint;

                // The distance ratios map the pixel to fractions of the source. For example, in an
                // unskewed 100×100 square, (25, 50) gives 0.25 and 0.5, which in a 400×200 source
                // is (100, 100).
                double xRatio = Utils.distance(xSide1Point, point) / Utils.distance(xSide1Point, xSide2Point);
                double yRatio = Utils.distance(ySide1Point, point) / Utils.distance(ySide1Point, ySide2Point);

                long oldPoint = Utils.makePoint((int)((int)imageSize * xRatio), (int)((int)(imageSize >>> 32) * yRatio));
                // A coordinate equal to the width or height passes this check. sampleColor then
                // returns transparent for every tap outside the image.
                if ((int)oldPoint > (int)imageSize || (int)(oldPoint >> 32) > (int)(imageSize >>> 32))
                {
                    continue;
                }

                RgbColor newPx = sampleColor(oldPoint, imageSize, original);
                // Fully transparent samples are not written, so those target pixels keep whatever
                // the new RasterImage starts with.
                if (newPx.getAlpha() != 0)
                {
                    newImg.setPixel(j, i, newPx);
                }
            }
        }

        // The result is re-encoded in the source image's type and replaces the fill's bytes.
        image.setImageBytes(encodeBitmap(newImg, img.getImageType()));
    }

    private static long maxSize(PointList points)
    {
        int xSize = Integer.MIN_VALUE;
        int ySize = Integer.MIN_VALUE;

        for (int i = 0; i < points.getCount(); i++)
        {
            long point = points.get(i);
            // Coordinates are truncated, so a largest x of 3.7 gives width 3. A zero size is
            // raised to 1 so the new image is never empty.
            xSize = Math.max(xSize, (int)Float.intBitsToFloat((int)point));
            ySize = Math.max(ySize, (int)PackedPointF.getY(point));
        }

        if (xSize == 0)
        {
            xSize = 1;
        }

        if (ySize == 0)
        {
            ySize = 1;
        }

        return PackedSize.make(xSize, ySize);
    }

    private static RgbColor sampleColor(long point, long imageSize, RgbColor[][] original)
    {
        RgbColor[][] blockSamples = new RgbColor[2][2];

        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 2; j++)
            {
                // Samples the 2×2 block starting at the point. Taps beyond the image become
                // TRANSPARENT.
                blockSamples[i][j] = (int)point + i < (int)imageSize && (int)(point >> 32) + j < (int)(imageSize >>> 32) ?
                        original[(int)point + i][(int)(point >> 32) + j] : RgbColor.TRANSPARENT;
            }
        }

        RgbColor[][] samples = blockSamples;
        for (int i = 0; i < 2; i++)
        {
            // samples aliases blockSamples, so the pair averages overwrite row 0. For example,
            // reds 200/100 and 50/150 average to 150 and 100, then to 125.
            samples[0][i] = averageColor(samples[0][i], samples[1][i]);
        }

        return averageColor(samples[0][0], samples[0][1]);
    }

    private static byte[] encodeBitmap(RasterImage img, int type)
            throws Exception
    {
        ByteStream output = new ByteStream();
        // The stream is closed in finally even when saving throws.
        try
        {
            img.save(output, type);
            return Utils.toByteArray(output);
        }
        finally
        {
            output.close();
        }
    }

    private static RgbColor averageColor(RgbColor first, RgbColor second)
    {
        // Integer division truncates, so 255 and 0 average to 127.
        return new RgbColor(
                (first.getAlpha() + second.getAlpha()) / 2,
                (first.getRed() + second.getRed()) / 2,
                (first.getGreen() + second.getGreen()) / 2,
                (first.getBlue() + second.getBlue()) / 2);
    }

    /**
     * Always exactly the two sources copied by the constructor.
     */
    private LightSource[] lightSources;
    private HsbColor lightColor;
    private HsbColor activeColor;
    private float height;
    private float rotation;
    /**
     * Template fill for the current section, set by beginSection and deep-cloned per facet.
     */
    private Fill fillStyle;
    /**
     * True only when beginSection received a non-null fill.
     */
    private boolean hasStyle;
    private HashMap<LightSource, Vector3> sourceVectors;
    private float skewSquared;
    private LayoutStyle style;
    private boolean locked;
    private boolean keepGeometry;
    /**
     * Bounds last seen by render. rectApplied tells whether the image fill was already fitted to
     * them.
     */
    private BoundsRect rect = BoundsRect.EMPTY;
    private boolean rectApplied;
    private boolean selected;
    private int depth;
}
