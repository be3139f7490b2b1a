/*
 * Keeps two lookups across all shapes passed in: an identity set of arrays already registered, and
 * a content index from image bytes to the first array holding them. processImages runs the three
 * image properties through processImage. That method either registers a new array or swaps the
 * property for the registered array with equal bytes. Sharing reaches only shapes passed to the
 * same instance.
 */
package com.drarorel.tika.asp.words;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Makes shapes with the same image share one byte array while a document is saved, so that the
 * writers, which tell images apart by their array, store each image once. The image properties
 * looked at are the picture (0x1006) and the two fill/line images (0x100E, 0x100F).
 */
final class ImageDeduplicator
{
    /** Points the image properties of the shape at the arrays of identical images seen before. */
    final void processImages(ShapeBase shape)
    {
        processImage(shape, 0x1006);
        processImage(shape, 0x100E);
        processImage(shape, 0x100F);
    }

    private void processImage(ShapeBase shape, int key)
    {
        // Only the shape's own value is checked. A missing or non-array value is left alone.
        Object value = shape.getShapeAttrs().getOwn(key);
        if (!(value instanceof byte[]))
            return;

        byte[] imageBytes = (byte[]) value;
        // An array already registered is left as it is.
        if (seenImages.contains(imageBytes))
            return;

        ImageKey imageKey = new ImageKey(imageBytes);
        byte[] shared = imageIndex.get(imageKey);
        // Example: shapes A and B hold distinct arrays a and b with equal bytes. A registers a,
        // and B's property is then set to a.
        if (shared != null)
        {
            // Share the array of an identical image seen before.
            shape.getShapeAttrs().setLocal(key, shared);
            return;
        }

        // The first array seen for an image becomes the one later duplicates share.
        seenImages.add(imageBytes);
        imageIndex.put(imageKey, imageBytes);
    }

    /** An image compared by its content. */
    private static final class ImageKey
    {
        ImageKey(byte[] bytes)
        {
            this.bytes = bytes;
            // The hash is computed once, because every map lookup compares keys.
            this.hash = Arrays.hashCode(bytes);
        }

        @Override
        public boolean equals(Object obj)
        {
            // Comparing hashes first avoids a full byte comparison for most unequal images.
            return obj instanceof ImageKey && hash == ((ImageKey) obj).hash
                    && Arrays.equals(bytes, ((ImageKey) obj).bytes);
        }

        @Override
        public int hashCode()
        {
            return hash;
        }

        private final byte[] bytes;
        private final int hash;
    }

    private final Set<byte[]> seenImages = Collections.newSetFromMap(new IdentityHashMap<byte[], Boolean>());
    private final HashMap<ImageKey, byte[]> imageIndex = new HashMap<ImageKey, byte[]>();
}
