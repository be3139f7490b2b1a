/*
 * Manages a shape's picture through an ImageSource. Every setter goes through setImageBytes, which
 * picks one conversion by image kind and stores the result. Readers fall back from embedded bytes
 * to the linked file and then to a placeholder. The image size is cached lazily and cleared on
 * every set. document supplies properties and load paths, and imageFilter may be null, which
 * disables the filter branch.
 */
package tika.words;

import java.awt.image.BufferedImage;

final class ShapeImage
{
    ShapeImage(final Document document, final ImageSource shapeAccess, final DocumentTransform imageFilter) {
        this.document = document;
        this.shapeAccess = shapeAccess;
        this.imageFilter = imageFilter;
    }
    
    private static byte[] extractIconImage(final tika.words.internal.OutputSink icoStream, final int imageIndex) throws Exception {
        final tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(icoStream);
        reader.readUInt16();
        reader.readUInt16();
        // The image count is the third 16-bit value; the two before it are skipped.
        final int imageCount = reader.readUInt16() & 0xFFFF;
        if (imageIndex < 0 || imageIndex >= imageCount) {
            throw new IllegalArgumentException("Couldn't extract image with index " + imageIndex + " from .ico file, because it contains only " + imageCount + " image(s).");
        }
        // Walk the directory entries until the requested one is reached.
        for (int i = 0; i < imageCount; ++i) {
            int width = reader.readByte() & 0xFF;
            // A stored width or height of 0 stands for 256, as the ICO format defines.
            if (width == 0) {
                width = 256;
            }
            int height = reader.readByte() & 0xFF;
            if (height == 0) {
                height = 256;
            }
            reader.readByte();
            reader.readByte();
            reader.readUInt16();
            reader.readUInt16();
            final int imageSize = (int)reader.readInt32();
            // The offset is masked to read it as unsigned 32 bits.
            final long imageOffset = reader.readInt32() & 0xFFFFFFFFL;
            if (i == imageIndex) {
                final byte[] imageData = new byte[imageSize];
                final long currentPos = icoStream.getPosition();
                icoStream.setPosition(imageOffset);
                reader.read(imageData, 0, imageSize);
                // The stream goes back to where the directory reading stopped only for a
                // single-image file or when that position is already the image offset. Otherwise
                // it is set to the image start, so readIconBitmap reads from there.
                if (imageCount <= 1 || currentPos == imageOffset) {
                    icoStream.setPosition(currentPos);
                }
                else {
                    icoStream.setPosition(imageOffset);
                }
                // PNG entries are returned as stored; other entries are converted from icon bitmap
                // data of the given size.
                if (tika.words.internal.EndRecordLocator.isPng(imageData)) {
                    return imageData;
                }
                return tika.words.internal.EndRecordLocator.readIconBitmap(reader, imageSize, width, height);
            }
        }
        throw new IllegalStateException("Couldn't extract BMP/PNG image from .ico file.");
    }
    
    static byte[] extractIcon(final byte[] icoBytes, final int imageIndex) throws Exception {
        // Gives an early error when the chosen entry points outside the array; bad index or count
        // values are left for extractIconImage to report.
        checkIconEntry(icoBytes, imageIndex);
        final tika.words.internal.ByteBuffer2 buf = new tika.words.internal.ByteBuffer2(icoBytes);
        try {
            return extractIconImage(buf, imageIndex);
        }
        finally {
            buf.close();
        }
    }
    
    private static void checkIconEntry(final byte[] icoBytes, final int imageIndex) {
        // The header takes 6 bytes and each directory entry 16. Index 1, for example, starts at
        // 22, with its size read at 30 and its offset at 34.
        final long entryStart = 6L + 16L * imageIndex;
        // A null array, a negative index or a truncated entry skips this check rather than failing
        // here.
        if (icoBytes == null || imageIndex < 0 || entryStart + 16L > icoBytes.length) {
            return;
        }
        final long imageSize = readUInt32(icoBytes, (int)entryStart + 8);
        final long imageOffset = readUInt32(icoBytes, (int)entryStart + 12);
        // Checking offset first keeps the subtraction non-negative, and the long arithmetic cannot
        // overflow.
        if (imageOffset > icoBytes.length || imageSize > icoBytes.length - imageOffset) {
            throw new IllegalStateException("Couldn't extract BMP/PNG image from .ico file.");
        }
    }
    
    /**
     * Little-endian: bytes 0x10, 0x00, 0x00, 0x00 give 16.
     */
    private static long readUInt32(final byte[] data, final int pos) {
        return (data[pos] & 0xFFL) | ((data[pos + 1] & 0xFFL) << 8) | ((data[pos + 2] & 0xFFL) << 16) | ((data[pos + 3] & 0xFFL) << 24);
    }
    
    static int readIconCount(final byte[] data) throws Exception {
        tika.words.internal.EndRecordLocator.isIcon(data);
        // The count is little-endian at bytes 4 and 5; bytes 2 and 0 give 2. The array must hold
        // at least 6 bytes.
        return (data[4] & 0xFF) + ((data[5] & 0xFF) << 8);
    }
    
    final void setImage(final BufferedImage image) throws Exception {
        if (image == null) {
            throw new NullPointerException("image");
        }
        // The image is encoded into a temporary buffer, which is closed after its bytes have been
        // taken.
        final tika.words.internal.ByteBuffer2 buf = new tika.words.internal.ByteBuffer2();
        try {
            tika.words.internal.Bitmap.save(image, buf);
            this.setImageStream(buf);
        }
        finally {
            buf.close();
        }
    }
    
    final void setImageStream(final tika.words.internal.OutputSink stream) throws Exception {
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        final byte[] bytes = tika.words.internal.CollectionUtil.readAllBytes(stream);
        this.setImageBytes(bytes);
    }
    
    final void setImage(final String fileName) throws Exception {
        tika.words.internal.CollectionUtil.checkNotEmpty(fileName, "fileName");
        final byte[] imageData = NodeUtils.loadImageBytes(fileName, (DocumentBase)this.document);
        this.setImageBytes(imageData);
    }
    
    final tika.words.internal.OutputSink openImageStream() throws Exception {
        final byte[] imageData = this.getImageBytes();
        if (tika.words.internal.ArrayUtil.hasBytes(imageData)) {
            return new tika.words.internal.ByteBuffer2(imageData);
        }
        // Any failure to load the linked file is ignored, so this falls back to a placeholder
        // stream instead of throwing.
        try {
            final byte[] linkedImageData = this.loadLinkedImage();
            if (linkedImageData != null) {
                return new tika.words.internal.ByteBuffer2(linkedImageData);
            }
        }
        catch (Exception ex) {}
        return tika.words.internal.EndRecordLocator.createPlaceholderStream();
    }
    
    final byte[] toByteArray() throws Exception {
        final byte[] imageData = this.getImageBytes();
        if (tika.words.internal.ArrayUtil.hasBytes(imageData)) {
            return imageData;
        }
        // Unlike openImageStream, errors from loading the linked file propagate here; a
        // placeholder is used only when that load returns null.
        return this.getImageBytesOrDefault();
    }
    
    /**
     * The caller keeps ownership of the target stream; only the image stream opened here is
     * closed.
     */
    final void saveToStream(final tika.words.internal.OutputSink stream) throws Exception {
        if (stream == null) {
            throw new NullPointerException("stream");
        }
        final tika.words.internal.OutputSink imageStream = this.openImageStream();
        try {
            tika.words.internal.CollectionUtil.copyStream(imageStream, stream);
        }
        finally {
            if (imageStream != null) {
                imageStream.close();
            }
        }
    }
    
    final void save(final String fileName) throws Exception {
        tika.words.internal.CollectionUtil.checkNotEmpty(fileName, "fileName");
        final tika.words.internal.OutputSink stream = tika.words.internal.CollectionUtil.createFile(fileName);
        try {
            this.saveToStream(stream);
        }
        finally {
            stream.close();
        }
    }
    
    /**
     * Any exception counts as failure. The cached size has already been cleared by then, even
     * though the stored bytes may be unchanged.
     */
    final boolean trySetImageBytes(final byte[] imageData) throws Exception {
        try {
            this.setImageBytes(imageData);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    final byte[] loadLinkedImage() throws Exception {
        return NodeUtils.loadImageBytes(this.shapeAccess.getSourceFullName(), (DocumentBase)this.document);
    }
    
    private boolean isSupportedVector(final byte[] imageData) throws Exception {
        // Without an image filter, filterable images fall through to the other branches of
        // setImageBytes.
        return tika.words.internal.ArrayUtil.hasBytes(imageData) && this.imageFilter != null && tika.words.internal.EndRecordLocator.isFilterableImage(imageData);
    }
    
    /**
     * imageFilter is used without a null check; setImageBytes calls this only after
     * isSupportedVector confirmed a filter.
     */
    final byte[] applyFilter(final byte[] imageData, final Dimensions dimensions, final int checkMode) throws Exception {
        return this.imageFilter.apply(imageData, this.document, dimensions, checkMode);
    }
    
    static byte[] normalizeImage(final byte[] data) throws Exception {
        final byte[] result = tika.words.internal.CollectionUtil.cloneArray(data);
        final byte[] converted = result;
        // Images of a listed type are kept, with a leading header stripped if one is present;
        // images of any other type are converted.
        if (isSupportedType(tika.words.internal.EndRecordLocator.getImageType(result))) {
            if (tika.words.internal.EndRecordLocator.hasHeader(result)) {
                final int headerOffset = tika.words.internal.EndRecordLocator.getHeaderOffset(result);
                return tika.words.internal.EndRecordLocator.stripHeader(result, headerOffset);
            }
        }
        else {
            return tika.words.internal.EndRecordLocator.convertImage(converted);
        }
        return converted;
    }
    
    final String getSourceFullName() throws Exception {
        return this.shapeAccess.getSourceFullName();
    }
    
    final void setSourceFullName(final String value) throws Exception {
        this.shapeAccess.setSourceFullName(value);
    }
    
    final byte[] getImageBytes() throws Exception {
        return this.shapeAccess.getImageBytes();
    }
    
    final void setImageBytes(final byte[] value) throws Exception {
        // The cache is cleared first, so getImageSize recomputes after any set, including a failed
        // one.
        this.cachedImageSize = null;
        // The checks are ordered and the first one that applies decides: empty input removes the
        // data, then filter, rendering, rendering after a header, icon, and finally normalization.
        if (!tika.words.internal.ArrayUtil.hasBytes(value)) {
            this.shapeAccess.setImageBytes(null);
            return;
        }
        if (this.isSupportedVector(value)) {
            this.shapeAccess.setImageBytes(this.applyFilter(value, null, 2));
            return;
        }
        if (tika.words.internal.EndRecordLocator.needsRendering(value)) {
            this.shapeAccess.setImageBytes(this.convertToPng(value, false));
            return;
        }
        // This branch drops the first 512 bytes before rendering.
        if (tika.words.internal.EndRecordLocator.needsRenderingWithHeader(value)) {
            this.shapeAccess.setImageBytes(this.convertToPng(value, true));
            return;
        }
        if (tika.words.internal.EndRecordLocator.isIcon(value)) {
            // Only the first image of an icon file is kept.
            this.shapeAccess.setImageBytes(extractIcon(value, 0));
            return;
        }
        this.shapeAccess.setImageBytes(normalizeImage(value));
    }
    
    final boolean hasImage() throws Exception {
        // A linked file counts as an image even with no embedded bytes.
        return this.hasImageData() || this.isLink();
    }
    
    /**
     * Computed from the embedded bytes on first use. Only setImageBytes clears it, so writes made
     * straight through shapeAccess leave the cached value in place.
     */
    final ImageSize getImageSize() throws Exception {
        if (this.cachedImageSize == null) {
            if (this.hasImageData()) {
                this.cachedImageSize = new ImageSize(tika.words.internal.EndRecordLocator.getImageSize(this.getImageBytes()));
            }
            else {
                // Link-only images report 0x0 because the linked file is never read here.
                this.cachedImageSize = new ImageSize(0, 0);
            }
        }
        return this.cachedImageSize;
    }
    
    final boolean isLink() throws Exception {
        return tika.words.internal.StringUtil.hasText(this.shapeAccess.getSourceFullName());
    }
    
    final boolean isLinkOnly() throws Exception {
        return this.isLink() && !this.hasImageData();
    }
    
    final boolean hasImageData() throws Exception {
        return this.shapeAccess.hasImageData();
    }
    
    final int getImageType() throws Exception {
        if (this.hasImageData()) {
            return tika.words.internal.EndRecordLocator.getImageType(this.getImageBytes());
        }
        // Without embedded bytes the type is taken from the linked name, and 0 means no image at
        // all.
        if (this.isLink() && this.shapeAccess.getSourceFullName().length() > 0) {
            return tika.words.internal.EndRecordLocator.getImageTypeByName(this.shapeAccess.getSourceFullName());
        }
        return 0;
    }
    
    private byte[] getImageBytesOrDefault() throws Exception {
        final byte[] linkedData = this.loadLinkedImage();
        if (linkedData != null) {
            return linkedData;
        }
        return tika.words.internal.EndRecordLocator.getPlaceholderBytes();
    }
    
    private byte[] convertToPng(final byte[] imageData, final boolean skipBmpHeader) throws Exception {
        byte[] data = imageData;
        // Example: a 2048-byte input is copied from offset 512, giving 1536 bytes.
        if (skipBmpHeader) {
            data = new byte[imageData.length - 512];
            tika.words.internal.ArrayUtil2.copy(imageData, 512, data, 0, data.length);
        }
        final tika.words.internal.MetafileConverter converter = new tika.words.internal.MetafileConverter(this.document.getDocumentProperties());
        final tika.words.internal.Binding binding = converter.load(data);
        final ImageSaveOptions saveOpts = new ImageSaveOptions(FileFormatUtil.toSaveFormat(6));
        final tika.words.internal.Canvas2 canvas = new tika.words.internal.Canvas2();
        final tika.words.internal.Matrix matrix = new tika.words.internal.Matrix();
        canvas.setTransform(matrix);
        // Shift the drawing so that its bounds start at the origin.
        canvas.getTransform().translate(-binding.getTarget().getLeft(), -binding.getTarget().getTop());
        canvas.draw(binding.getSource());
        final tika.words.internal.ByteBuffer2 buf = new tika.words.internal.ByteBuffer2();
        try {
            // The output is sized to the target bounds, so the drawing is cropped to them.
            ImageSaver.save(canvas, binding.getTarget().getSize(), buf, saveOpts, null, this.document.getDocumentProperties());
            return tika.words.internal.CollectionUtil.readAllBytes(buf);
        }
        finally {
            buf.close();
        }
    }
    
    private static boolean isSupportedType(final int type) {
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 43: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private static boolean loggingEnabled = false;
    private Document document;
    /**
     * Where the bytes and the link name are actually stored; this class holds no image bytes
     * itself.
     */
    private ImageSource shapeAccess;
    private DocumentTransform imageFilter;
    /**
     * Null means not yet computed.
     */
    private ImageSize cachedImageSize;
}
