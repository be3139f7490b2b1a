/*
 * Renders metafile bytes into a DrawCanvas placed at the image's position and size. render
 * computes a packed size and looks in a per-bytes cache for a canvas already played at that size.
 * On a miss it plays the metafile with MetafilePlayer into a 1000 by 1000 space, optionally runs
 * CanvasOptimizer, applies limitScale and stores the canvas. Each call then copies the cached
 * canvas and wraps it in a new canvas, with a crop clip and a transform mapping the crop area onto
 * the image rectangle.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class WmfRenderer {
    public WmfRenderer(RenderOptions options, LayoutProvider fontConfig) {
        // Passes optimize as false with a zoom limit of 0, so limitScale returns at once.
        this(options, false, 0, fontConfig);
    }

    public WmfRenderer(RenderOptions options, boolean optimize, float zoomLimit, LayoutProvider fontConfig) {
        this.options = options;
        this.optimize = optimize;
        maxZoom = zoomLimit;
        this.fontConfig = fontConfig;
    }

    public final DrawCanvas render(ImageCanvasSource format, Transform matrix)
            throws Exception {
        ImageDecoder decoder;
        decoder = (new ImageDecoder(format.getImageBytes()));
        // This size is both the cache key within one image's entries and the position given to the
        // ReaderContext.
        long size = computeScaledSize(format.getSize(), format.getCrop(), matrix, decoder);
        ByteKey key = new ByteKey(format.getImageBytes());
        CacheEntry cached;
        // findCacheEntry also creates the empty list for unseen bytes, which storeCacheEntry
        // relies on.
        cached = findCacheEntry(key, size);
        if (cached == null) {
            ReaderContext res;
            res = new ReaderContext(options.getFontResolver(), this.fontConfig);
            res.setPosition(size);
            // The packed 1000 by 1000 matches the rectangle used below for the crop, clip and
            // scale.
            DrawCanvas dc = MetafilePlayer.create(decoder, res).render(FloatUtil.packFloats(1000, 1000), options);
            if (options.getOptimizeOutput())
                dc = CanvasOptimizer.optimize(dc);

            limitScale(dc);
            cached = new CacheEntry(size, dc);
            storeCacheEntry(key, cached);
        }

        DrawCanvas picture = cached.getPicture();
        // An entry stored with a null canvas makes every later call with the same bytes and size
        // return null here.
        if (picture == null)
            return null;

        picture = ((DrawCanvas) picture.copy());
        DrawCanvas result = new DrawCanvas();
        RectF bounds = new RectF(0, 0, 1000, 1000);
        // A crop narrows the full 1000 by 1000 rectangle through ImageCrop.cropRect.
        if (!ImageCrop.isNoCrop(format.getCrop()))
            bounds = format.getCrop().cropRect(bounds);

        // A crop of zero width or height returns the empty result, with no content, clip or
        // transform, and skips the divisions below.
        if (!DoubleUtil.isZero(bounds.getWidth()) && !DoubleUtil.isZero(bounds.getHeight())) {
            result.append(picture);
            result.setClip(Path.createFromRectangle(bounds));
            result.setTransform(new Transform());
            // packed values keep the first coordinate as float bits in the low 32 bits
            result.getTransform().translate(Float.intBitsToFloat(((int) format.getPosition())), FixedPoint.getY(format.getPosition()), 0);
            // Together the three steps map the crop rectangle onto the image rectangle; with a
            // crop 500 units wide and an image 250 wide, the x scale is 250 / 500 = 0.5.
            result.getTransform().scale((Float.intBitsToFloat(((int) format.getSize())) / bounds.getWidth()),
                    FloatUtil.unpackY(format.getSize()) / bounds.getHeight(), 0);
            result.getTransform().translate(-bounds.getLeft(), -bounds.getTop(), 0);
            return result;
        }
        return result;
    }

    /**
     * Returns the header's own size unless the picture is WMF, font scaling to metafile size is on
     * and a matrix is given. In that case the displayed size is imageSize times the matrix scale,
     * converted from points to pixels and enlarged to cover the uncropped picture.
     */
    private long computeScaledSize(long imageSize, ImageCrop crop, Transform matrix, ImageDecoder decoder) {
        if (!decoder.isWmf())
            return decoder.getHeader().getSize();

        if (!options.getScaleWmfFontsToMetafileSize())
            return decoder.getHeader().getSize();

        if (matrix == null)
            return decoder.getHeader().getSize();

        float[] elements = matrix.getElements();
        // The low 32 bits hold the width as float bits; elements 0 and 3 scale the width and
        // height, taken as absolute values.
        float width = Float.intBitsToFloat(((int) imageSize)) * Math.abs(elements[0]);
        float height = FloatUtil.unpackY(imageSize) * Math.abs(elements[3]);
        // points to pixels at 96 dpi
        double scaledWidth = (double) width / 72 * 96;
        double scaledHeight = (double) height / 72 * 96;
        if (!ImageCrop.isNoCrop(crop)) {
            // Dividing by the kept fraction scales back up to the whole picture: crops of 0.1 left
            // and right keep 0.8, so 96 pixels become 120.
            scaledWidth /= 1 - crop.getCropLeft() - crop.getCropRight();
            scaledHeight /= (1 - crop.getCropTop() - crop.getCropBottom());
        }

        // Rounded to ints and packed into one long, the form that findCacheEntry compares with ==.
        return StreamUtil.packSize(DoubleUtil.roundToInt(scaledWidth), DoubleUtil.roundToInt(scaledHeight));
    }

    /**
     * Finds the list for the image bytes, creating and storing an empty one on a miss. Returns the
     * first entry whose packed size equals the given one, or null.
     */
    private CacheEntry findCacheEntry(ByteKey key, long size) {
        ArrayList list = cacheMap.get(key);
        if (list == null) {
            list = new ArrayList();
            cacheMap.put(key, list);
        }
        for(CacheEntry res: (ArrayList<CacheEntry>)list){
            if(res.getKey() == size)
                return res;
        }

        return null;
    }

    private void storeCacheEntry(ByteKey key, CacheEntry cached) {
        // The list exists because render always calls findCacheEntry for the same key first.
        NodeUtils.add(cacheMap.get(key), cached);
    }

    /**
     * When optimize is on and the factor is below 1, shrinks the canvas contents through
     * ScalingVisitor, then scales its transform by 1 / scale in x and y; a factor of 0.5 adds a
     * scale of 2.
     */
    private void limitScale(DrawCanvas action) throws Exception {
        if (!optimize)
            return;

        if (action == null)
            return;

        float scale = computeScaleFactor(action);
        // A factor of 1 or more means both measured extents are within their limits, so nothing
        // changes.
        if (scale >= 1f)
            return;

        ScalingVisitor visitor = new ScalingVisitor();
        visitor.scale(action, scale);
        if (action.getTransform() == null)
            action.setTransform(new Transform());

        action.getTransform().scale((1f / scale), (1f / scale), 1);
    }

    /**
     * Takes the smaller of two factors: one keeps the widest measured width below maxZoom, the
     * other caps the largest x at 1296. For example, maxZoom 100 and width 200 give 99 / 200 =
     * 0.495, a max x of 2592 gives 0.5, and the result is 0.495.
     */
    private float computeScaleFactor(DrawCanvas canvas) throws Exception {
        ExtentMeasurer measurer;
        measurer = (new ExtentMeasurer());
        measurer.measure(canvas);
        float zoomFactor = 1f;
        if (measurer.getMaxWidth() >= maxZoom)
            zoomFactor = ((maxZoom - 1f) / measurer.getMaxWidth());

        float extentFactor = 1f;
        if (((double) measurer.getMaxX()) >= ((double) 1296f))
            extentFactor = (1296f / measurer.getMaxX());

        return Math.min(zoomFactor, extentFactor);
    }

    /**
     * Keyed by the image bytes, with one entry per packed size stored by render, since it stores
     * only after a miss.
     */
    private ShapeRegistry<ArrayList<CacheEntry>> cacheMap = new ShapeRegistry<>();

    /**
     * Pairs a packed size with the canvas played at that size.
     */
    final static class CacheEntry {
        public CacheEntry(long key, DrawCanvas picture) {
            this.key = key;
            this.picture = picture;
        }

        public final long getKey() {
            return key;
        }

        public final DrawCanvas getPicture() {
            return picture;
        }

        private long key = 0;
        private DrawCanvas picture;
    }


    private RenderOptions options;
    private float maxZoom;
    private LayoutProvider fontConfig;
    private boolean optimize;
}
