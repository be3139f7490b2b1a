/*
 * Manages a shape's image through an InputSourceAccessor. Bytes, streams, files and bitmaps all go
 * through setImageBytes, which converts or normalizes them before storing. Readers get the stored
 * bytes, the bytes of the linked source, or a placeholder. It also extracts single images from
 * icon files and renders metafiles to bytes. The cached ImageSize is cleared on every store so it
 * is recomputed from the new bytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MetafileReader;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Transform;

import java.awt.image.BufferedImage;

final class ShapeImage {
    /// 初始化 ShapeImage 类的新实例。
    ShapeImage(final Document document, final InputSourceAccessor imageSource, final BytesTransformer converter) {
        this.document = document;
        this.imageAccessor = imageSource;
        this.imageConverter = converter;
    }

    /// 从一个图标集合中枚举某一个图标，转换为字节数组。
    static byte[] extractIcon(final byte[] bytes, final int index) throws Exception {
        // checkIconEntry returns quietly on short or out-of-range input, leaving those cases to
        // extractIconEntry. It throws only when a listed entry claims more bytes than follow its
        // offset.
        checkIconEntry(bytes, index);
        ByteBuffer2 byteBuffer2 = new ByteBuffer2(bytes);
        try {
            return extractIconEntry(byteBuffer2, index);
        } finally {
            byteBuffer2.close();
        }
    }

    /// 检查指定图标目录项所描述的图像数据位于文件范围之内。
    private static void checkIconEntry(final byte[] bytes, final int index) {
        if (bytes == null || bytes.length < 6 || index < 0) return;

        // The icon header holds a 16-bit little-endian count at bytes 4 and 5. Then 16-byte
        // directory entries start at byte 6, each with the image length at +8 and its offset at
        // +12.
        final int imageCount = (bytes[4] & 0xFF) + ((bytes[5] & 0xFF) << 8);
        final long entryStart = 6L + 16L * index;
        if (index >= imageCount || entryStart + 16 > bytes.length) return;

        final long imageLength = readUInt32(bytes, (int) entryStart + 8);
        final long imageOffset = readUInt32(bytes, (int) entryStart + 12);
        // For example, in a 1000-byte file, offset 900 with length 200 fails because only 100
        // bytes remain.
        if (imageLength > bytes.length - imageOffset)
            throw new IllegalStateException("Couldn't extract BMP/PNG image from .ico file.");
    }

    /**
     * Little-endian assembly masked with 0xFFL, so bytes FF FF FF FF give 4294967295 rather than
     * -1.
     */
    private static long readUInt32(final byte[] bytes, final int offset) {
        return (bytes[offset] & 0xFFL)
               | ((bytes[offset + 1] & 0xFFL) << 8)
               | ((bytes[offset + 2] & 0xFFL) << 16)
               | ((bytes[offset + 3] & 0xFFL) << 24);
    }

    /// 返回图标文件中存储的图像数量。
    static int getIconCount(final byte[] bytes) throws Exception {
        ImageUtils.isIcon(bytes);

        // 图像数量存储在字节4和5中。
        return (bytes[4] & 0xFF) + ((bytes[5] & 0xFF) << 8);
    }

    /// 设置图像作为位图。
    final void setImage(final BufferedImage image) throws Exception {
        if (image == null) throw new NullPointerException("image");

        // The bitmap is encoded into memory and stored through setImageStream, so it passes the
        // same conversion as any other bytes.
        ByteBuffer2 memoryStream = new ByteBuffer2();
        try {
            Bitmap.write(image, memoryStream);
            // Writing leaves the position at the end; the image is read from the start.
            memoryStream.setPosition(0L);
            this.setImageStream(memoryStream);
        } finally {
            memoryStream.close();
        }
    }

    /// 将图像设置为数据流。
    final void setImageStream(final InputSource stream) throws Exception {
        if (stream == null) throw new NullPointerException("stream");

        this.setImageBytes(NodeUtils.readAllBytes(stream));
    }

    /// 设置给定文件名的图像。
    final void setImage(final String fileName) throws Exception {
        NodeUtils.checkNotEmpty(fileName, "fileName");
        this.setImageBytes(com.drarorel.tika.asp.words.NodeUtils.loadImageBytes(fileName, (DocumentBase) this.document));
    }

    /// 打开图像的流。
    final InputSource openImageStream() throws Exception {
        InputSource stream;
        byte[] bytes = this.getImageBytes();

        // Stored bytes win. Otherwise the linked source is loaded, and a null result or any
        // exception yields the placeholder stream instead of failing. The caller owns the returned
        // stream and must close it.
        if (ArrayUtils.isNotEmpty(bytes)) {
            stream = new ByteBuffer2(bytes);
        } else {
            try {
                bytes = this.loadImageFromSource();
                if (bytes != null) {
                    stream = new ByteBuffer2(bytes);
                } else {
                    stream = ImageUtils.createNoImageStream();
                }
            } catch (Exception e) {
                stream = ImageUtils.createNoImageStream();
            }
        }

        return stream;
    }

    /// 获取包含图像数据的字节数组。
    final byte[] toByteArray() throws Exception {
        final byte[] bytes = this.getImageBytes();
        // Unlike openImageStream, exceptions from loading the linked source propagate here; only a
        // null result becomes placeholder bytes.
        return ArrayUtils.isNotEmpty(bytes) ? bytes : this.getImageBytesOrDefault();
    }

    /// 将图像写入流。
    final void writeImageTo(InputSource stream) throws Exception {
        if (stream == null) throw new NullPointerException("stream");

        // The image stream is closed after copying; the destination stays open for the caller.
        InputSource imageStream = this.openImageStream();
        try {
            NodeUtils.copyStream(imageStream, stream);
        } finally {
            imageStream.close();
        }
    }

    /// 将图像另存为文件。
    final void save(final String fileName) throws Exception {
        NodeUtils.checkNotEmpty(fileName, "fileName");

        InputSource fileStream = NodeUtils.createFile(fileName);
        try {
            this.writeImageTo(fileStream);
        } finally {
            fileStream.close();
        }
    }

    final boolean trySetImageBytes(byte[] imageBytes) throws Exception {
        // Any exception from setImageBytes becomes false; imageSize has already been cleared by
        // then.
        try {
            this.setImageBytes(imageBytes);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /// 从源读取字节数组。
    final byte[] loadImageFromSource() throws Exception {
        return com.drarorel.tika.asp.words.NodeUtils.loadImageBytes(this.imageAccessor.getSourceFullName(), (DocumentBase) this.document);
    }

    /// 缓冲区非空、存在转换器且图像需要转换时返回真。
    private boolean isSpecialFormat(byte[] buffer) throws Exception {
        // Returns false when imageConverter is null, so such buffers fall through to the other
        // branches of setImageBytes.
        return ArrayUtils.isNotEmpty(buffer)
               && this.imageConverter != null
               && ImageUtils.needsConversion(buffer);
    }

    final byte[] convert(
            byte[] content,
            SizeF size,
            int contentType) throws Exception {
        return this.imageConverter.transform(content, this.document, size, contentType);
    }

    /// 复制图像数据；受支持的格式按需修复，其他格式进行转换。
    static byte[] normalizeImage(byte[] imageBytes) throws Exception {
        final var le = NodeUtils.copyBytes(imageBytes);
        byte[] bytes = le;

        byte[] ke = le;
        // Formats 2, 3, 4, 5, 6 and 43 are kept and repaired only when needsRepair says so; every
        // other format is converted.
        if (!shouldForceAsciiFilter(ImageUtils.getImageType(ke))) {
            bytes = ImageUtils.convertToSupportedFormat(bytes);
        } else if (ImageUtils.needsRepair(bytes)) {
            bytes = ImageUtils.repair(bytes, ImageUtils.getRepairInfo(bytes));
        }

        return bytes;
    }

    private static boolean shouldForceAsciiFilter(final int imageFormat) {
        return switch (imageFormat) {
            case 2, 3, 4, 5, 6, 43 -> true;
            default -> false;
        };
    }

    final String getSourceFullName() throws Exception {
        return imageAccessor.getSourceFullName();
    }

    final void setSourceFullName(final String value) throws Exception {
        this.imageAccessor.setSourceFullName(value);
    }

    final byte[] getImageBytes() throws Exception {
        return this.imageAccessor.getImageBytes();
    }

    final void setImageBytes(byte[] imageBytes) throws Exception {
        // Cleared first, so getImageSize never reports the size of the previous image.
        this.imageSize = null;
        // Null or empty input removes the stored bytes, leaving only a link if one is set.
        if (!ArrayUtils.isNotEmpty(imageBytes)) {
            this.imageAccessor.setImageBytes(null);
            return;
        }

        // Branch order matters: the converter is tried first, then plain and headered metafiles,
        // then icons. normalizeImage handles only what none of these claim.
        if (this.isSpecialFormat(imageBytes)) {
            this.imageAccessor.setImageBytes(this.convert(imageBytes, null, 2));
        } else if (ImageUtils.isMetafile(imageBytes)) {
            this.imageAccessor.setImageBytes(this.convertMetafile(imageBytes, false));
        } else if (ImageUtils.isHeaderedMetafile(imageBytes)) {
            this.imageAccessor.setImageBytes(this.convertMetafile(imageBytes, true));
        } else if (ImageUtils.isIcon(imageBytes)) {
            // 从ico中提取第一张图片
            this.imageAccessor.setImageBytes(extractIcon(imageBytes, 0));
        } else {
            imageBytes = normalizeImage(imageBytes);
            this.imageAccessor.setImageBytes(imageBytes);
        }
    }

    final boolean hasImage() throws Exception {
        return this.hasImageBytes() || this.isLink();
    }

    final ImageSize getImageSize() throws Exception {
        // Computed lazily from the stored bytes and cached. Without stored bytes the size is 0 by
        // 0, even if a link exists.
        if (this.imageSize == null) {
            this.imageSize = this.hasImageBytes()
                    ? new ImageSize(ImageUtils.readImageInfo(this.getImageBytes()))
                    : new ImageSize(0, 0);
        }

        return imageSize;
    }

    final boolean isLink() throws Exception {
        return StringUtil2.isNotEmpty(imageAccessor.getSourceFullName());
    }

    final boolean isLinkOnly() throws Exception {
        return this.isLink() && !this.hasImageBytes();
    }

    final boolean hasImageBytes() throws Exception {
        return this.imageAccessor.hasImageBytes();
    }

    final int getImageType() throws Exception {
        // Embedded bytes take precedence; a link alone is typed by its file extension, and 0 means
        // neither.
        if (this.hasImageBytes()) {
            return ImageUtils.getImageType(this.getImageBytes());
        } else {
            if (this.isLink() && imageAccessor.getSourceFullName().length() > 0)
                return com.drarorel.tika.asp.words.internal.ImageTypes.getTypeFromExtension(this.imageAccessor.getSourceFullName());
        }

        return 0;
    }

    private static boolean isLegacyMode = false;

    private byte[] getImageBytesOrDefault() throws Exception {
        // A null result from the source becomes the no-image bytes.
        final byte[] bytes = this.loadImageFromSource();
        return bytes != null ? bytes : ImageUtils.getNoImageBytes();
    }

    // 渲染图元文件并返回保存后的字节；带头部时跳过前512字节
    private byte[] convertMetafile(byte[] imageBytes, boolean isEmf) throws Exception {
        byte[] bytes = imageBytes;

        // For a headered metafile the first 512 bytes are dropped, so a 2048-byte input yields
        // 1536 bytes.
        if (isEmf) {
            bytes = new byte[imageBytes.length - 512];
            ArrayUtil.copy(imageBytes, 512, bytes, 0, bytes.length);
        }

        final var emf = new MetafileReader(
                this.document.getCustomProperties());
        final var data = emf.read(bytes);
        final var op = new ImageSaveOptions(FileFormatUtil.toSaveFormatCode(6));
        final var canvas = new DrawCanvas();
        canvas.setTransform(new Transform());
        // The canvas is shifted by the negative bounds origin. Content whose bounds start at (100,
        // 50) is drawn from (0, 0), and the output is exactly the bounds size.
        canvas.getTransform().translate(-data.getBounds().getLeft(),
                                        -data.getBounds().getTop());
        canvas.append(data.getContent());

        ByteBuffer2 stream = new ByteBuffer2();
        try {
            ImageExporter.save(canvas, data.getBounds().getSize(), stream, op, null, document.getCustomProperties());
            return NodeUtils.readAllBytes(stream);
        } finally {
            stream.close();
        }
    }

    /// 从图标文件中枚举某一个图标，转换为字节数组。
    private static byte[] extractIconEntry(final InputSource icoStream, int index) throws Exception {
        var reader = new BinaryReader(icoStream);
        byte[] imageBytes;

        // The two leading words are skipped; the count is read as unsigned.
        reader.readInt16();
        reader.readInt16();
        final int imageCount = reader.readInt16() & 0xFFFF;

        // The index must be in [0, imageCount); for example, index 2 in a two-image file is
        // rejected.
        if (index < 0 || index >= imageCount)
            throw new IllegalArgumentException(
                    "Couldn't extract image with index " + index + " from .ico file, because it contains only " +
                    imageCount + " image(s)."
            );

        for (int i = 0; i < imageCount; ++i) {
            // Entries sit one after another, so every entry up to the requested one is read in
            // turn. A stored width or height of 0 means 256.
            int width = reader.readByte() & 0xFF;
            if (width == 0) width = 256;

            int height = reader.readByte() & 0xFF;
            if (height == 0) height = 256;

            reader.readByte();
            reader.readByte();
            reader.readInt16();
            reader.readInt16();
            int imageLength = reader.readInt32();
            // The offset is read as unsigned, so values above 2^31 stay positive.
            long imageOffset = reader.readInt32() & 0xFFFFFFFFL;

            if (i == index) {
                imageBytes = new byte[imageLength];

                final long position = icoStream.position();
                icoStream.setPosition(imageOffset);
                reader.read(imageBytes, 0, imageLength);

                if (imageCount > 1 && position != imageOffset)
                    // 回到图像数据的起始位置
                    icoStream.setPosition(imageOffset);
                else
                    icoStream.setPosition(position);

                // png
                if (ImageUtils.isPng(imageBytes)) return imageBytes;

                return ImageUtils.readIconBitmap(reader, imageLength, width, height);
            }
        }

        throw new IllegalStateException("Couldn't extract BMP/PNG image from .ico file.");
    }

    /**
     * document supplies custom properties for metafile rendering and is passed when loading from a
     * file name. imageAccessor is where the bytes and the link are kept.
     */
    private Document document;
    private InputSourceAccessor imageAccessor;
    private BytesTransformer imageConverter;
    /**
     * Null means the size has not been computed since the last store.
     */
    private ImageSize imageSize;
}
