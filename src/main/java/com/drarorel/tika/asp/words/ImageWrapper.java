/*
 * Builds a wrap polygon from image bytes. The bitmap is decoded, and each pixel row is scanned for
 * its leftmost and rightmost non-zero value. Those edge points are chained bottom-up into point
 * sets, and the result is scaled and moved into the target bounds. The pixel size found while
 * parsing is kept on the instance, so loadScaled can compute scale factors afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.PixelData;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

/// 转换图像为多边形。
final class ImageWrapper {
    /// 从图像数据转换为多边形。
    static WrapPolygon loadScaled(byte[] imageBytes, RectF bounds) throws Exception {
        WrapPolygon polygon;
        // 对此类图像数据，直接以边界作为环绕多边形
        if (ImageUtils.useBoundsAsWrap(imageBytes)) return new WrapPolygon(new WrapPoints(bounds));

        // 将从图像中获取的图像转换为多边形
        ImageWrapper wrapper = new ImageWrapper();
        polygon = wrapper.parseBytes(imageBytes);

        // 如果没有点，返回一个空的多边形
        if (polygon.getCount() == 0) return new WrapPolygon();

        // Set by parseBytes. For a 100x50 image placed in 200x100 bounds at (10, 20), the factors
        // below are 2 and 2, with an offset of (10, 20).
        final float oldWidth = wrapper.imageWidth;
        final float oldHeight = wrapper.imageHeight;

        // 如果图像大小已经等于边界宽度/高度，则不需要缩放
        if (bounds.getWidth() == oldWidth && bounds.getHeight() == oldHeight) return polygon;

        // 零宽或零高度图像无法缩放
        if (oldWidth == 0 || oldHeight == 0) return polygon;

        // 如果不是空边界，则缩放多边形以适应边界
        if (!RectF.areEqual(bounds, RectF.EMPTY)) {
            final Transform polyTransform = new Transform();
            polyTransform.scale(bounds.getWidth() / oldWidth, bounds.getHeight() / oldHeight);
            polyTransform.translate(bounds.getLeft(), bounds.getTop());

            for (int i = 0; i < polygon.getCount(); ++i)
                polygon.getPath(i).transform(polyTransform);
        }

        return polygon;
    }

    /// 将字节转换为多边形。
    private WrapPolygon parseBytes(byte[] imageBytes) throws Exception {
        Bitmap imageWrapper = new Bitmap(imageBytes);
        WrapPolygon polygon;

        // Width and height are recorded only after buildPolygons succeeds; the bitmap is disposed
        // either way.
        try {
            polygon = buildPolygons(imageWrapper.getPixelData(), imageWrapper.getWidth(), imageWrapper.getHeight());
            imageWidth = imageWrapper.getWidth();
            imageHeight = imageWrapper.getHeight();
        } finally {
            imageWrapper.dispose();
        }

        return polygon;
    }

    /// 从图像数据获取点数组。
    private static WrapPolygon buildPolygons(PixelData pixelData, final int width, final int height) {
        // 如果图像没有alpha通道，返回一个跨过整个图像的多边形
        if (!pixelData.hasAlpha())
            return new WrapPolygon(new WrapPoints(new long[]{FixedPoint.pack(0, 0),
                                                             FixedPoint.pack(width, 0),
                                                             FixedPoint.pack(width, height),
                                                             FixedPoint.pack(0, height)}));

        // Per row, dataTopX and dataBottomX hold the first and last non-zero column, or -1 for a
        // row with none. n is one past the bottom row of the run being traced.
        int[] dataTopX = new int[height];
        int[] dataBottomX = new int[height];
        int n = height;
        boolean prevFound = true;

        scanRows(pixelData, width, height, dataTopX, dataBottomX);

        WrapPolygon polygon = new WrapPolygon();
        WrapPoints points = new WrapPoints();

        // 自下而上扫描各行：先收集右边缘的点，遇到空行时补上左边缘的点并结束当前点集
        for (int y = height - 1; y >= 0; y--) {
            // Example: with height 3, rows 1 and 2 filled and row 0 empty, y=2 and y=1 add
            // right-edge points. Then y=0 adds the left edges of rows 1 and 2 through
            // addRunPoints(0, 3), giving R2, R1, L1, L2.
            if (dataBottomX[y] != -1) {
                // 顶点
                addPoint(points, FixedPoint.pack(dataBottomX[y], y));

                // A run that begins after empty rows moves n to just below its bottom row. This
                // way the left edges added later belong only to this run.
                if (!prevFound) n = y + 1;
                prevFound = true;

                // Row 0 has no empty row after it, so the left edge of the run is added here.
                if (y == 0) addRunPoints(points, dataTopX, y, n);
            } else {
                if (prevFound) {
                    // 顶点
                    prevFound = false;
                    addRunPoints(points, dataTopX, y, n);

                    polygon.add(points);
                    points = new WrapPoints();
                }
            }
        }

        // 添加剩余的点集
        if (points.size() > 0) polygon.add(points);
        return polygon;
    }

    /**
     * Adds left-edge points for rows y through n-1 in increasing row order, skipping rows marked
     * -1. This walks back along the side opposite the collected right edge.
     */
    private static void addRunPoints(WrapPoints polygon, int[] dataTopX, int y, int n) {
        for (int m = y; m < n; ++m)
            if (dataTopX[m] != -1)
                addPoint(polygon, FixedPoint.pack(dataTopX[m], m));
    }

    // 扫描所有行
    private static void scanRows(PixelData pixelData, int width, int height, int[] dataTopX, int[] dataBottomX) {

        for (int y = 0; y < height; y++) {
            dataTopX[y] = findFirstSetColumn(y, width, pixelData);

            if (dataTopX[y] != -1)
                dataBottomX[y] = findLastSetColumn(y, width, pixelData);
            else
                dataBottomX[y] = -1;
        }
    }

    /// 从左到右第一个非零的列索引。
    private static int findFirstSetColumn(int row, int width, PixelData pixelData) {
        // Pixel values are stored row by row, so row r, column x sits at index r*width + x.
        for (int x = 0; x < width; x++)
            if (pixelData.getData()[row * width + x] != 0)
                return x;

        return -1;
    }

    /// 从右到左计算的第一次出现的非零列索引。
    private static int findLastSetColumn(int row, int width, PixelData pixelData) {
        for (int x = width - 1; x >= 0; x--)
            if (pixelData.getData()[row * width + x] != 0)
                return x;

        return -1;
    }

    /// 添加点。
    private static void addPoint(WrapPoints points, long point) {
        // With fewer than two points there is nothing to compare against.
        int pointsCount = points.size();

        if (pointsCount < 2) {
            points.addPoint(point);
        } else {
            long prevPoint1 = points.get(pointsCount - 2).getPackedCoords();
            long prevPoint2 = points.get(pointsCount - 1).getPackedCoords();
            // Only the low 32 bits of each packed value are compared, read as float bits. When the
            // last two points and the new one share them, the last point is replaced instead of
            // appended, so a straight run keeps only its two ends.
            int pointY = (int) prevPoint1;
            int pointX = (int) prevPoint2;

            if (Float.intBitsToFloat(pointY) == Float.intBitsToFloat(pointX) &&
                Float.intBitsToFloat((int) prevPoint2) == Float.intBitsToFloat((int) point))
                points.set(pointsCount - 1, new PathPoint(point));
            else
                points.addPoint(point);
        }
    }

    /**
     * Filled by parseBytes and read by loadScaled; both stay zero until a parse succeeds.
     */
    private float imageWidth;
    private float imageHeight;
}
