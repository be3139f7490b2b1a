/*
 * Builds a text-wrap polygon for a picture. Vector images get the shape bounds as their outline.
 * Bitmaps are decoded into a mask, and each row's leftmost and rightmost set pixels are traced
 * into closed runs. Those runs are then scaled from pixel space onto the shape bounds.
 * decodeScaled must call parseBitmap before it reads sourceWidth and sourceHeight, since
 * parseBitmap is what sets them.
 */
package tika.words;

final class ImageWrapper 
{
    static WrapPolygon decodeScaled(final byte[] imageData, final tika.words.internal.Rect shapeBounds) throws Exception
    {
        if (tika.words.internal.EndRecordLocator.isVectorImage(imageData))
            return new WrapPolygon(new WrapPoints(shapeBounds));
        
        final ImageWrapper imageWrapper = new ImageWrapper();
        final WrapPolygon polygon = imageWrapper.parseBitmap(imageData);
        if (polygon.getCount() == 0)
            return new WrapPolygon();
        // These stay 0 unless parseBitmap finished; a zero side returns the polygon unscaled,
        // which also avoids dividing by zero.
        final float imageWidth = imageWrapper.sourceWidth;
        final float imageHeight = imageWrapper.sourceHeight;
        if ((shapeBounds.getWidth() == imageWidth && shapeBounds.getHeight() == imageHeight) || imageWidth == 0f || imageHeight == 0f)
            return polygon;
        if (tika.words.internal.Rect.areEqual(shapeBounds, tika.words.internal.Rect.EMPTY))
            return polygon;
        // Map the outline from bitmap pixels onto the shape bounds.
        final tika.words.internal.Matrix m = new tika.words.internal.Matrix();
        // Example: a 100x50 bitmap on 200x100 bounds at left 10, top 20 gives scale factors 2 and
        // 2 and an offset of (10, 20).
        m.scale(shapeBounds.getWidth() / imageWidth, shapeBounds.getHeight() / imageHeight);
        m.translate(shapeBounds.getLeft(), shapeBounds.getTop());
        for (int k = 0; k < polygon.getCount(); ++k)
        {
            polygon.getPath(k).transform(m);
        }
        return polygon;
    }
    
    private WrapPolygon parseBitmap(final byte[] imageData) throws Exception
    {
        final tika.words.internal.Bitmap bitmap = new tika.words.internal.Bitmap(imageData);
        try
        {
            // The sizes are recorded only after the mask and outline were built, and the bitmap is
            // disposed whether or not reading fails.
            final tika.words.internal.ParsedResult result = bitmap.readMask();
            final WrapPolygon polygon = buildOutline(result, bitmap.getWidth(), bitmap.getHeight());
            this.sourceWidth = (float)bitmap.getWidth();
            this.sourceHeight = (float)bitmap.getHeight();
            return polygon;
        }
        finally
        {
            bitmap.dispose();
        }
    }
    
    private static WrapPolygon buildOutline(final tika.words.internal.ParsedResult result, final int width, final int height)
    {
        // Without a mask the whole bitmap counts as filled, so the outline is its four corners,
        // clockwise from the origin.
        if (!result.hasMask())
        {
            return new WrapPolygon(new WrapPoints(new long[] { tika.words.internal.PointPacker.pack(0f, 0f), tika.words.internal.PointPacker.pack((float)width, 0f), tika.words.internal.PointPacker.pack((float)width, (float)height), tika.words.internal.PointPacker.pack(0f, (float)height) }));
        }
        final int[] rowStart = new int[height];
        final int[] rowEnd = new int[height];
        scanRows(result, width, height, rowStart, rowEnd);
        final WrapPolygon polygon = new WrapPolygon();
        WrapPoints currentRun = new WrapPoints();
        // runEnd is one past the lowest row (largest y) of the run being built; it starts at
        // height for a run that touches the bottom edge.
        int runEnd = height;
        boolean wasFilled = true;
        // Rows are walked bottom to top, adding right-edge points upward. When an empty row ends a
        // run, addRun adds the run's left-edge points from top to bottom, closing it. Example with
        // height 3: row 2 spans 0..4, row 1 is empty, row 0 spans 1..3. This gives the run
        // (4,2),(0,2), then the run (3,0),(1,0).
        for (int y = height - 1; y >= 0; --y)
        {
            if (rowEnd[y] != -1)
            {
                appendPoint(currentRun, tika.words.internal.PointPacker.pack((float)rowEnd[y], (float)y));
                // Coming back from an empty row starts a new run whose lowest row is this one.
                if (!wasFilled)
                    runEnd = y + 1;
                wasFilled = true;
                // Row 0 gets no later empty row to close its run, so the left edge is added here;
                // the append after the loop stores the run.
                if (y == 0)
                    addRun(currentRun, rowStart, y, runEnd);
            }
            else if (wasFilled)
            {
                wasFilled = false;
                addRun(currentRun, rowStart, y, runEnd);
                polygon.append(currentRun);
                currentRun = new WrapPoints();
            }
        }
        if (currentRun.size() > 0)
            polygon.append(currentRun);
        return polygon;
    }
    
    private static void addRun(final WrapPoints run, final int[] rowStart, final int from, final int to)
    {
        for (int i = from; i < to; ++i)
        {
            // Empty rows inside the range add no left-edge point.
            if (rowStart[i] != -1)
                appendPoint(run, tika.words.internal.PointPacker.pack((float)rowStart[i], (float)i));
        }
    }
    
    private static void scanRows(final tika.words.internal.ParsedResult result, final int width, final int height, final int[] rowStart, final int[] rowEnd)
    {
        for (int y = 0; y < height; ++y)
        {
            rowStart[y] = findFirstSet(y, width, result);
            // The end is searched only when a start exists, so rowStart and rowEnd are either both
            // -1 or both valid columns.
            if (rowStart[y] != -1)
            {
                rowEnd[y] = findLastSet(y, width, result);
            }
            else
            {
                rowEnd[y] = -1;
            }
        }
    }
    
    private static int findFirstSet(final int y, final int width, final tika.words.internal.ParsedResult result)
    {
        for (int x = 0; x < width; ++x)
        {
            // The mask is read row-major with one value per pixel; any nonzero value counts as
            // set. -1 means the row has no set pixel.
            if (result.getData()[y * width + x] != 0)
                return x;
        }
        return -1;
    }
    
    private static int findLastSet(final int y, final int width, final tika.words.internal.ParsedResult result)
    {
        for (int x = width - 1; x >= 0; --x)
        {
            if (result.getData()[y * width + x] != 0)
                return x;
        }
        return -1;
    }
    
    // Replaces the last point instead of adding when three points in a row share the same coordinate.
    private static void appendPoint(final WrapPoints points, final long packedPoint)
    {
        final int count = points.size();
        if (count < 2)
        {
            points.addPoint(packedPoint);
            return;
        }
        // Only the low 32 bits of each packed value are compared, read as a float. A straight run
        // along that coordinate therefore collapses to its first and latest points.
        final long last = points.get((int)(count - 2)).getCoords();
        final long penultimate = points.get((int)(count - 1)).getCoords();
        if (Float.intBitsToFloat((int)last) == Float.intBitsToFloat((int)penultimate) && Float.intBitsToFloat((int)penultimate) == Float.intBitsToFloat((int)packedPoint))
        {
            points.set((int)(count - 1), new PackedPoint(packedPoint));
        }
        else
        {
            points.addPoint(packedPoint);
        }
    }
    
    /**
     * Pixel width and height of the last decoded bitmap; both are 0 until parseBitmap succeeds.
     */
    private float sourceWidth;
    private float sourceHeight;
}
