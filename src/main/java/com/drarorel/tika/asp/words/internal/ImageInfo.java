/*
 * Holds what an image header records, as an immutable value built only through the static create
 * methods: the format, a rectangle, a recorded size and two resolutions. The bitmap factories put
 * the rectangle at the origin and record its pixel size. The metafile factories keep the frame and
 * derive one of two things: the EMU size from a resolution, or the resolution from an EMU size.
 * Every resolution passes validResolution, so the point and twip getters, which divide by it,
 * never divide by zero.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * What the header of an image tells: its format, its size in pixels and its resolution, read by
 * ImageUtils without decoding the picture.
 * <p>
 * The bounds are the picture's rectangle in its own units: the pixel rectangle of a bitmap (left
 * and top 0), the frame of a metafile in its logical units. Width and height are the size the
 * header records: pixels for a bitmap, EMUs (914400 per inch) for a metafile, as the OfficeArt
 * metafile header stores them. The pixels of a metafile are its logical units, and its
 * resolution is logical units per inch.
 */
public final class ImageInfo
{
    /**
     * Stands in for any unusable resolution, and for a metafile whose EMU size is not positive.
     */
    private static final double DEFAULT_RESOLUTION = 96.0;
    private static final double EMUS_PER_INCH = 914400.0;

    private ImageInfo(int imageType, int left, int top, int right, int bottom, int width, int height,
            double horizontalResolution, double verticalResolution)
    {
        this.imageType = imageType;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.horizontalResolution = horizontalResolution;
        this.verticalResolution = verticalResolution;
    }

    /**
     * A picture of the given pixel size with the same resolution both ways, e.g. (1, 1, 96.0). The
     * format is unknown (0).
     */
    public static ImageInfo create(int widthPixels, int heightPixels, double resolution)
    {
        return create(0, widthPixels, heightPixels, resolution, resolution);
    }

    /**
     * A bitmap of the given format, pixel size and resolutions.
     */
    public static ImageInfo create(int imageType, int widthPixels, int heightPixels,
            double horizontalResolution, double verticalResolution)
    {
        // Width and height repeat the rectangle's size, so getWidth and getWidthPixels agree for a
        // bitmap.
        return new ImageInfo(imageType, 0, 0, widthPixels, heightPixels, widthPixels, heightPixels,
                validResolution(horizontalResolution), validResolution(verticalResolution));
    }

    /**
     * A picture that covers the given pixel rectangle, at the given resolutions.
     */
    public static ImageInfo create(int left, int top, int right, int bottom,
            double horizontalResolution, double verticalResolution)
    {
        // The recorded size is right minus left and is negative for a reversed rectangle; the
        // pixel getters take the absolute value instead.
        return new ImageInfo(0, left, top, right, bottom, right - left, bottom - top,
                validResolution(horizontalResolution), validResolution(verticalResolution));
    }

    /**
     * A metafile as the OfficeArt metafile header describes it: its frame in logical units and
     * its size in EMUs. The resolution is the number of logical units per inch that the two give.
     */
    public static ImageInfo create(int left, int top, int right, int bottom, int widthEmus, int heightEmus)
    {
        // Logical units per inch = frame width × 914400 / EMUs. For example, a frame 1000 units
        // wide recorded as 914400 EMUs (one inch) gives 1000. A zero or negative EMU size gives 96
        // instead of being divided by.
        double hRes = widthEmus > 0 ? Math.abs(right - left) * EMUS_PER_INCH / widthEmus : DEFAULT_RESOLUTION;
        double vRes = heightEmus > 0 ? Math.abs(bottom - top) * EMUS_PER_INCH / heightEmus : DEFAULT_RESOLUTION;
        return new ImageInfo(0, left, top, right, bottom, widthEmus, heightEmus,
                validResolution(hRes), validResolution(vRes));
    }

    /**
     * A metafile of the given format whose frame holds the given number of logical units per
     * inch. The size in EMUs follows from the two.
     */
    static ImageInfo createMetafile(int imageType, int left, int top, int right, int bottom,
            double horizontalResolution, double verticalResolution)
    {
        double hRes = validResolution(horizontalResolution);
        double vRes = validResolution(verticalResolution);
        // The reverse of the EMU factory: a frame 1440 units wide at 1440 units per inch gives
        // 914400 EMUs. The resolution is validated first, so this division is never by zero.
        int widthEmus = (int) Math.round(Math.abs(right - left) * EMUS_PER_INCH / hRes);
        int heightEmus = (int) Math.round(Math.abs(bottom - top) * EMUS_PER_INCH / vRes);
        return new ImageInfo(imageType, left, top, right, bottom, widthEmus, heightEmus, hRes, vRes);
    }

    /**
     * Zero, negative, NaN and infinite values all become 96.
     */
    private static double validResolution(double resolution)
    {
        // A header without a usable resolution is taken at the screen resolution.
        return resolution > 0.0 && !Double.isNaN(resolution) && !Double.isInfinite(resolution)
                ? resolution : DEFAULT_RESOLUTION;
    }

    /**
     * The format, an ImageTypes key (0 when not known).
     */
    public int getImageType()
    {
        return imageType;
    }

    public int getLeft()
    {
        return left;
    }

    public int getTop()
    {
        return top;
    }

    public int getRight()
    {
        return right;
    }

    public int getBottom()
    {
        return bottom;
    }

    /**
     * The recorded width: pixels for a bitmap, EMUs for a metafile.
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * The recorded height: pixels for a bitmap, EMUs for a metafile.
     */
    public int getHeight()
    {
        return height;
    }

    public int getWidthPixels()
    {
        // The absolute value gives a positive size even when the frame is stored right to left.
        return Math.abs(right - left);
    }

    public int getHeightPixels()
    {
        return Math.abs(bottom - top);
    }

    /**
     * The pixel size packed with StreamUtil.packSize: width in the low 32 bits, height in the high.
     */
    public long getSize()
    {
        return StreamUtil.packSize(getWidthPixels(), getHeightPixels());
    }

    /**
     * Horizontal resolution in dots (logical units for a metafile) per inch.
     */
    public double getHorizontalResolution()
    {
        return horizontalResolution;
    }

    public double getVerticalResolution()
    {
        return verticalResolution;
    }

    /**
     * The width the picture shows at its own resolution, in points.
     */
    public double getWidthPoints()
    {
        // Pixels × 72 / resolution: 96 pixels at 96 per inch give 72 points.
        return getWidthPixels() * 72.0 / horizontalResolution;
    }

    public double getHeightPoints()
    {
        return getHeightPixels() * 72.0 / verticalResolution;
    }

    /**
     * The width the picture shows at its own resolution, in whole twips.
     */
    public int getWidthTwips()
    {
        // Pixels × 1440 / resolution, rounded: 96 pixels at 96 per inch give 1440 twips, one inch.
        return (int) Math.round(getWidthPixels() * 1440.0 / horizontalResolution);
    }

    public int getHeightTwips()
    {
        return (int) Math.round(getHeightPixels() * 1440.0 / verticalResolution);
    }

    /**
     * left to bottom hold the rectangle as given. width and height hold the recorded size in their
     * own units, which differ from the rectangle's size for a metafile.
     */
    private final int imageType;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int width;
    private final int height;
    private final double horizontalResolution;
    private final double verticalResolution;
}
