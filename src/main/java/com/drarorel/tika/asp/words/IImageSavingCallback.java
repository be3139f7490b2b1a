package com.drarorel.tika.asp.words;

/**
 * 实现这个接口，以在保存图像时接收通知。
 */
public interface IImageSavingCallback {
    /**
     * 图片保存时被调用。
     *
     * @param args 包含被保存的图像数据及相关的图像信息。
     */
    void imageSaving(ImageSavingArgs args) throws Exception;
}
