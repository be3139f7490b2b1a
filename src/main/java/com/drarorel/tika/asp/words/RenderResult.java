/*
 * Holds the outcome of rendering one shape: the saved image's name or source link, the shape's
 * layout box and its layout drawing tree, all set once in the constructor and only read
 * afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * The rendering results for the shape.
 */
final class RenderResult
{
    RenderResult(String imageName, RectF imageSize, DrawCanvas renderInfo)
    {
        imageName_ = imageName;
        imageSize_ = imageSize;
        renderInfo_ = renderInfo;
    }

    final String getImageName()
    {
        return imageName_;
    }

    final RectF getImageSize()
    {
        return imageSize_;
    }

    final DrawCanvas getRenderInfo()
    {
        return renderInfo_;
    }

    private String imageName_;
    private RectF imageSize_;
    private DrawCanvas renderInfo_;
}
