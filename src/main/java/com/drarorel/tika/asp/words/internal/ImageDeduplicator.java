package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Re-encodes images that need it and caches the bytes per instance, so equal images share one
 * encoding. The cache is never cleared.
 */
final class ImageDeduplicator {
    public final ImageNode dedupeImage(ImageNode imageNode) throws Exception {
        //* 如果图片不需要重写，就直接返回。
        if (!needsImageRewrite(imageNode))
            return imageNode;
        //* 判断之前有没有存储过该图片，没有就创建包含图片的字节数组。
        byte[] imageBytes;
        // A direct key lookup comes first, then a linear scan using isSameImage.
        if ((imageBytes = findCachedBytes(imageNode)) == null) {
            imageBytes = encodeImage(imageNode);
            // Keyed by the first node seen; later equal nodes are found by the scan.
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
        // Two empty bounds match whatever their coordinates.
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
        // A node with parts never matches one without.
        return false;
    }

    private static ImageNode copyWithBytes(ImageNode imageNode, byte[] imageBytes) {
        //* 根据图片字节数组得到新的，包含图片的ImageNode。
        ImageNode newImage = new ImageNode(imageBytes, imageNode.getLayerIndex());
        newImage.setTransform(imageNode.getTransform());
        return newImage;
    }

    private static byte[] encodeImage(ImageNode imageNode) throws Exception {
        //* 先将ImageNode转换为Bitmap，写入内存流，然后返回流中的字节数组
        byte[] imageBytes;
        Bitmap bitmap = new Bitmap(imageNode);
        // Nested finally blocks: the stream is closed before the bitmap is disposed, and both
        // happen even when encoding fails.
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
