/*
 * Builds a tiling pattern from a cached hatch picture. The constructor fetches the picture bytes
 * for the effect and reads their pixel size to set the tile size. beforeWrite then draws those
 * bytes into the tile through the content writer, under the pattern matrix.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Tiles a two-colour pattern fill (a hatch, ColorPairEffect): the tile is the pattern's picture
 * in its foreground and background colours, as HatchPatternCache draws it, repeated edge to edge.
 */
final class ColorPairPattern extends TilingPattern {
    public ColorPairPattern(DocumentContext context, ColorPairEffect colorEffect, Transform matrix) throws Exception {
        super(context, matrix);
        tileBytes = HatchPatternCache.getPattern(colorEffect);
        // The tile takes the picture's pixel width and height, so one pixel is one pattern unit.
        ImageInfo info = ImageUtils.readImageInfo(tileBytes);
        tileWidth = info.getWidth();
        tileHeight = info.getHeight();
    }

    @Override
    protected final int tileWidth() {
        return tileWidth;
    }

    @Override
    protected final int tileHeight() {
        return tileHeight;
    }

    /**
     * Draws the tile picture once, scaled from the unit square to the tile with y reversed (as
     * ImagePattern draws an image).
     */
    @Override
    protected final void beforeWrite() throws Exception {
        // The matrix scales the unit-square image up to the tile size, and the negative y scale
        // with a tileHeight shift puts the image's top row at the top of the tile; an 8 x 8
        // picture gives Transform(8, 0, 0, -8, 0, 8).
        getContentWriter().writeImageMatrix(tileBytes,
                new Transform(tileWidth, 0, 0, -tileHeight, 0, tileHeight), null, getMatrix());
    }

    private final byte[] tileBytes;
    private final int tileWidth;
    private final int tileHeight;
}
