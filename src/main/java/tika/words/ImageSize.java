/*
 * Holds an image's pixel width and height with its horizontal and vertical resolution, and derives
 * sizes from them on demand. Point sizes come from ConvertUtil.pixelToPoint and render sizes from
 * CollectionUtil.convertPixels, each pairing width with horizontal resolution and height with
 * vertical resolution. isValid combines the pixel counts and the point sizes, so it depends on
 * both resolutions.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ImageParams;

/**
 * <p></p>
 * @see 描述了图像规格类
 */
public class ImageSize {
    /**
    * 宽度
    */
    private int widthPixels;
    /**
    * 长度
    */
    private int heightPixels;

    private double horizontalResolution;
    private double verticalResolution;
    /**
     * 
     * 图像规格类
     */
    public ImageSize(int widthPixels, int heightPixels) {
        // Without explicit resolutions, both axes default to 96.0.
        this(widthPixels, heightPixels, 96.0, 96.0);
    }
    /**
     * 
     * 图像规格类
     */
    public ImageSize(int widthPixels, int heightPixels, double horizontalResolution, double verticalResolution) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.horizontalResolution = horizontalResolution;
        this.verticalResolution = verticalResolution;
    }

    /**
     * Copies all four values from an ImageParams snapshot; later changes to that object are not
     * reflected here.
     */
    ImageSize(ImageParams core) {
        widthPixels = core.getWidthPixels();
        heightPixels = core.getHeightPixels();
        horizontalResolution = core.getHorizontalResolution();
        verticalResolution = core.getVerticalResolution();
    }

    /**
     * 检测合法性
     * @return 返回是否有效
     */
    final boolean isValid() {
        // A zero or negative pixel count on either side is rejected before any point conversion is
        // tried.
        if (getWidthPixels() <= 0 || getHeightPixels() <= 0) {
            return false;
        }

        // Both point sizes must stay strictly below 1584, so a side of exactly 1584 points fails.
        return getWidthPoints() < 1584 && getHeightPoints() < 1584;
    }
    /**
     * 返回像素图 的宽度 ，px
     */
    public int getWidthPixels() {
        return widthPixels;
    }
    /**
     * 返回 像素图的长度，px
     */
    public int getHeightPixels() {
        return heightPixels;
    }
    /**
     * 返回水平分辨率
     */
    public double getHorizontalResolution() {
        return horizontalResolution;
    }
    /**
     * 返回垂直分辨率
     */
    public double getVerticalResolution() {
        return verticalResolution;
    }
    /**
     * 返回 宽度方向图像物理尺寸大小
     */
    public double getWidthPoints() {
        return ConvertUtil.pixelToPoint(widthPixels, horizontalResolution);
    }
    /**
     * 返回 长度方向图像物理尺寸大小
     */
    public double getHeightPoints() {
        return ConvertUtil.pixelToPoint(heightPixels, verticalResolution);
    }
    /**
     * 返回渲染 图形宽度
     */
    final int getRenderWidth() {
        return CollectionUtil.convertPixels(widthPixels, horizontalResolution);
    }
    /**
     * 返回渲染图形长度
     */
    final int getRenderHeight() {
        return CollectionUtil.convertPixels(heightPixels, verticalResolution);
    }
}
