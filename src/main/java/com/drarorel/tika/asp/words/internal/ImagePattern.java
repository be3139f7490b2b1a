package com.drarorel.tika.asp.words.internal;

/**
 * Tiles an image according to a brush wrap mode, which is taken from the node's layer index.
 */
final class ImagePattern extends TilingPattern {
    public ImagePattern(DocumentContext context, ImageNode imageNode, RectF bounds,
            Transform matrix) throws Exception {
        super(context, matrix);
        imageTransform = imageNode.getTransform();
        // Only values 0 to 4 are handled; any other value throws once the tile size or content is
        // requested.
        wrapMode = imageNode.getLayerIndex();
        this.bounds = bounds;
        imageBytes = imageNode.getImageBytes();

        // Cache the image metadata.
        ImageInfo info = ImageUtils.readImageInfo(imageNode.getImageBytes());
        imageWidth = info.getWidth();
        imageHeight = info.getHeight();
    }

    @Override
    protected final int tileWidth() {
        switch (wrapMode) {
        case 0:
        case 2:
            return imageWidth;
        case 1:
        case 3:
            // The mirrored copy sits beside the image, so the tile is twice as wide: a 100-wide
            // image gives 200.
            return (imageWidth << 1);
        case 4:
            // Clamp mode reads the width from the low 32 bits of the packed size and the height
            // from the high 32 bits.
            return (int) getTileSize();
        default:
            throw new IllegalStateException("Not supported brush wrap mode.");
        }
    }

    @Override
    protected final int tileHeight() {
        switch (wrapMode) {
        case 0:
        case 1:
            return imageHeight;
        case 2:
        case 3:
            return (imageHeight << 1);
        case 4:
            return (int) (getTileSize() >>> 32);
        default:
            throw new IllegalStateException("Not supported brush wrap mode.");
        }
    }

    @Override
    protected final void beforeWrite() throws Exception {
        switch (wrapMode) {
        case 0:
        case 4:
            // Just draw the image once.
            drawTile(identityFlipMatrix());
            break;
        case 1:
            // Draw the image and its horizontal mirror.
            drawTile(identityFlipMatrix());
            drawTile(flipXMatrix());
            break;
        case 2:
            // Draw the image and its vertical mirror.
            drawTile(identityFlipMatrix());
            drawTile(flipYMatrix());
            break;
        case 3:
            // Draw the image four times, mirrored in each direction.
            drawTile(identityFlipMatrix());
            drawTile(flipXMatrix());
            drawTile(flipYMatrix());
            drawTile(flipXYMatrix());
            break;
        default:
            throw new IllegalStateException("Not supported brush wrap mode.");
        }
    }

    private void drawTile(Transform flipMatrix) throws Exception {
        getContentWriter().writeImageMatrix(imageBytes, flipMatrix, null,
                getMatrix());
    }

    /**
     * Maps the bounds into image space and measures from the origin, with a 5-unit margin.
     * Example: x = -30, width 100, maxX 50 gives max(130, 50) + 5 = 135.
     */
    private long computeTileSize() {
        // Transform the page bounds to image space and see where they land.
        Transform invMatrix = imageTransform.inverse();
        RectF imageBounds = (invMatrix
                .transformRect(bounds));

        // Pad the page bounds on the left and bottom so we have full images.
        float left = imageBounds.getX();
        if (left < 0) {
            left = -left + imageWidth;
        }
        left = Math.max(left, imageBounds.getRight()) + 5;

        float bottom = imageBounds.getY();
        if (bottom < 0) {
            bottom = -bottom + imageHeight;
        }

        // Return the maximum bounds that are required to be drawn (from the
        // origin).
        bottom = Math.max(bottom, imageBounds.getBottom()) + 5;
        return StreamUtil.packSize((int) left, (int) bottom);
    }

    /**
     * Scales the unit image to width by height and reverses y: y = 0 maps to imageHeight and y = 1
     * maps to 0.
     */
    private Transform identityFlipMatrix() {
        return new Transform(imageWidth, 0, 0, -imageHeight, 0, imageHeight);
    }

    /**
     * Reverses x and shifts it by two widths, so the mirror fills the range from width to 2 ×
     * width.
     */
    private Transform flipXMatrix() {
        return new Transform(-imageWidth, 0, 0, -imageHeight, 2 * imageWidth,
                imageHeight);
    }

    /**
     * Keeps y upright and offsets it by the height, so the image fills the range from height to 2
     * × height, mirrored against the first copy.
     */
    private Transform flipYMatrix() {
        return new Transform(imageWidth, 0, 0, imageHeight, 0, imageHeight);
    }

    private Transform flipXYMatrix() {
        return new Transform(-imageWidth, 0, 0, imageHeight, 2 * imageWidth,
                imageHeight);
    }

    /**
     * The flag, not the value, records the cache, so a computed size of 0 is not computed again.
     */
    private long getTileSize() {
        if (!tileSizeCached) {
            cachedTileSize = computeTileSize();
        }
        tileSizeCached = true;
        return cachedTileSize;
    }

    private Transform imageTransform;
    // Brush wrap mode: 0 tile, 1 flip X, 2 flip Y, 3 flip X and Y, 4 clamp.
    private int wrapMode;
    private byte[] imageBytes;
    private int imageWidth;
    private int imageHeight;
    private RectF bounds;

    private boolean tileSizeCached;
    private long cachedTileSize = 0;
}
