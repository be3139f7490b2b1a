/*
 * Turns images that cannot be used as stored into freshly encoded bitmaps. An image is rewritten
 * when its format needs it, when it has a mask or opacity, or when only part of it is drawn.
 * Encoded bytes are cached per ImageNode in encodedCache. An image with the same bytes array,
 * opacity, mask colours and bounds reuses the cached bytes instead of being encoded again. The
 * result is a new ImageNode that carries only the new bytes, the layer index and the transform.
 * Images that need no rewrite come back as the same object.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Map;

final class ImageDeduplicator {
    public final ImageNode dedupeImage(ImageNode imageNode) throws Exception {
        //* 如果图片不需要重写，就直接返回。
        if (!needsImageRewrite(imageNode))
            return imageNode;
        //* 判断之前有没有存储过该图片，没有就创建包含图片的字节数组。
        byte[] imageBytes;
        // On a miss, the bytes are encoded and stored under this node, so later matching nodes are
        // served from the cache.
        if ((imageBytes = findCachedBytes(imageNode)) == null) {
            imageBytes = encodeImage(imageNode);
            encodedCache.put(imageNode, imageBytes);
        }
        //* 根据图片字节数组得到新的，包含图片的ImageNode。
        return copyWithBytes(imageNode, imageBytes);
    }

    private static boolean needsImageRewrite(ImageNode imageNode) throws Exception {
        byte[] imageBytes = imageNode.getImageBytes();
        int format = ImageUtils.getImageType(imageBytes);
        ImageInfo info = ImageUtils.readImageInfo(imageBytes, format);
        //* 如果是需要转换的图片格式，需要重写。
        if (ImageUtils.isDirectFormat(format))
            return true;
        //* 如果当前图片半透明或带有遮罩，需要重写。
        if (isClipped(imageNode))
            return true;
        //* 如果只使用图片的一部分区域，需要重写。
        if (isPartialArea(imageNode.getBounds(), info))
            return true;
        return false;
    }

    /**
     * -Float.MAX_VALUE marks an unset opacity. Example: 0.5 needs a rewrite, while 1.0 or unset
     * does not, unless mask colours are present.
     */
    private static boolean isClipped(ImageNode imageNode) {
        //* Opacity[I]：当前图像的透明度，1.0f为不透明，0.0F为完全透明。
        //* Parts：不为空时说明当前图像带有遮罩。
        if (((imageNode.getLimit() != -Float.MAX_VALUE) && imageNode.getLimit() < 1f) || imageNode.getParts() != null)
            return true;
        return false;
    }

    private static boolean isPartialArea(RectF bounds, ImageInfo imageInfo) {
        //* 如果当前图片的边界为空，则不需要重写。
        if (bounds.isEmpty())
            return false;
        //* 如果图片的位置为"0f,0f",且width == getWidth() ,height == getHeight()，则不需要重写。
        if (bounds.getX() == 0f && bounds.getY() == 0f && bounds.getWidth() == imageInfo.getWidth()
                && bounds.getHeight() == imageInfo.getHeight())
            return false;
        return true;
    }

    private byte[] findCachedBytes(ImageNode imageNode) {
        //* 先从缓存里查询图片数据
        byte[] imageBytes;

        // The direct lookup is tried first. Otherwise every cached entry is compared, so lookup
        // time grows with the number of distinct images.
        if ((imageBytes = NodeUtils.lookup(encodedCache, imageNode)) != null)
            return imageBytes;
        //* 缓存里没有就开始比较.接着从图片编码缓存中迭代比较当前图片和每个缓存里每个图片是否相同。
        for (Map.Entry<ImageNode, byte[]> entry : encodedCache.entrySet()) {
            if (isSameImage(entry.getKey(), imageNode)) {
                return entry.getValue();
            }
        }
        //* 找不到就返回null
        return null;
    }

    private static boolean isSameImage(ImageNode first, ImageNode second) {
        //* 如果是同一个图片（指针相同），直接返回true。
        if (first == second)
            return true;
        //* 如果图片二进制数据不同，返回false。
        if (first.getImageBytes() != second.getImageBytes())
            return false;
        //* 如果两张图片的透明度不同，返回false。
        if (first.getLimit() != second.getLimit())
            return false;
        //* 如果都具有遮罩，但是遮罩的色彩值不同，返回false。
        if (!sameStyles(first.getParts(), second.getParts()))
            return false;
        //* 如果两张图片不在同一位置，返回false。
        if (!sameBounds(first.getBounds(), second.getBounds()))
            return false;

        return true;
    }

    private static boolean sameBounds(RectF first, RectF second) {
        // Two empty rectangles count as equal whatever their coordinates.
        if (first.isEmpty() && second.isEmpty())
            return true;
        return RectF.areEqual(first, second);
    }

    private static boolean sameStyles(Color2[] first, Color2[] second) {
        //* 如果两者都没有遮罩，返回true
        if (first == null && second == null)
            return true;
        //* 如果都具有遮罩，但是遮罩的色彩值不同，返回false，否则返回true。
        if (first != null && second != null) {
            if (first.length != second.length)
                return false;
            for (int i = 0; i < first.length; i++) {
                if (Color2.areEqual(first[i], second[i]) == false)
                    return false;
            }
            return true;
        }
        // One image with mask colours and one without never match.
        return false;
    }

    private static ImageNode copyWithBytes(ImageNode imageNode, byte[] imageBytes) {
        //* 根据图片字节数组得到新的，包含图片的ImageNode。
        ImageNode newImage = new ImageNode(imageBytes, imageNode.getLayerIndex());
        newImage.setTransform(imageNode.getTransform());
        return newImage;
    }

    /**
     * The picture as it is drawn: decoded, cut to the bounds, painted through the mask colours and
     * made as transparent as the opacity says. One mask colour makes the picture a stencil (dark
     * pixels take the colour, light ones vanish); more colours map the picture's lightness from
     * the first (black) to the last (white).
     */
    private static Bitmap toBitmap(ImageNode imageNode) throws Exception {
        Bitmap bitmap = new Bitmap(imageNode.getImageBytes());
        bitmap.convertToArgb();

        RectF bounds = imageNode.getBounds();
        if (bounds != null && !bounds.isEmpty()) {
            // Clamps the crop to the picture. Example: on 200x100 with bounds (150,20,100,50),
            // x=150, y=20, w=min(50,100)=50, h=min(80,50)=50. The crop is made only when the
            // result is non-empty and smaller than the whole picture.
            int x = Math.max(0, Math.round(bounds.getX()));
            int y = Math.max(0, Math.round(bounds.getY()));
            int w = Math.min(bitmap.getWidth() - x, Math.round(bounds.getWidth()));
            int h = Math.min(bitmap.getHeight() - y, Math.round(bounds.getHeight()));
            if (w > 0 && h > 0 && (x != 0 || y != 0 || w != bitmap.getWidth() || h != bitmap.getHeight())) {
                Bitmap part = bitmap.crop(new Rect(x, y, w, h));
                bitmap.dispose();
                bitmap = part;
            }
        }

        Color2[] mask = imageNode.getParts();
        // Opacity is clamped to 0..1, and the unset value counts as fully opaque.
        float opacity = imageNode.getLimit() != -Float.MAX_VALUE ? Math.max(0f, Math.min(1f, imageNode.getLimit())) : 1f;
        if ((mask == null || mask.length == 0) && opacity >= 1f)
            return bitmap;

        java.awt.image.BufferedImage image = bitmap.getImage();
        for (int py = 0; py < image.getHeight(); py++) {
            for (int px = 0; px < image.getWidth(); px++) {
                int argb = image.getRGB(px, py);
                int a = argb >>> 24;
                if (mask != null && mask.length > 0) {
                    int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
                    // Lightness uses the 0.299/0.587/0.114 luma weights, so 0 is black and 1 is
                    // white.
                    float lightness = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
                    if (mask.length == 1) {
                        int c = mask[0].toArgb();
                        // Example: a black opaque pixel with an opaque mask colour keeps alpha
                        // 255, a mid-grey one keeps about half, and white becomes 0.
                        a = Math.round(a * (1f - lightness) * ((c >>> 24) / 255f));
                        argb = c & 0xFFFFFF;
                    } else {
                        // Example with three colours: lightness 0.75 gives pos 1.5, a half mix of
                        // mask[1] and mask[2]. Lightness 1 gives pos 2, with i clamped to 1 and a
                        // fraction of 1, so the result is exactly mask[2].
                        float pos = lightness * (mask.length - 1);
                        int i = Math.min((int) pos, mask.length - 2);
                        argb = lerp(mask[i].toArgb(), mask[i + 1].toArgb(), pos - i) & 0xFFFFFF;
                    }
                }
                // Opacity is applied after masking, on top of the alpha the mask produced.
                a = Math.round(a * opacity);
                image.setRGB(px, py, (a << 24) | (argb & 0xFFFFFF));
            }
        }
        return bitmap;
    }

    /**
     * Blends each RGB channel separately; alpha is dropped, and the caller supplies it.
     */
    private static int lerp(int c0, int c1, float f) {
        int r = Math.round(((c0 >> 16) & 0xFF) + (((c1 >> 16) & 0xFF) - ((c0 >> 16) & 0xFF)) * f);
        int g = Math.round(((c0 >> 8) & 0xFF) + (((c1 >> 8) & 0xFF) - ((c0 >> 8) & 0xFF)) * f);
        int b = Math.round((c0 & 0xFF) + ((c1 & 0xFF) - (c0 & 0xFF)) * f);
        return (r << 16) | (g << 8) | b;
    }

    private static byte[] encodeImage(ImageNode imageNode) throws Exception {
        //* 先将ImageNode转换为Bitmap，写入内存流，然后返回流中的字节数组
        byte[] imageBytes;
        // The bitmap and stream are released in finally blocks, so a failing save still frees
        // them.
        Bitmap bitmap = toBitmap(imageNode);
        try {
            ByteBuffer2 stream = new ByteBuffer2();
            try {
                bitmap.save(stream, 6);
                imageBytes = NodeUtils.toBytes(stream);
            } finally {
                stream.close();
            }
        } finally {
            bitmap.dispose();
        }
        return imageBytes;
    }

    private HashMap<ImageNode, byte[]> encodedCache = new HashMap<ImageNode, byte[]>();
}
