/*
 * Makes shapes with identical image data share one byte array. Each of three image attributes is
 * read: an array already registered is skipped, and an array whose BlipUid matches a stored image
 * is replaced with the stored array. Any other array is registered as the copy for its uid. Both
 * sets persist across calls, so deduplication spans every shape passed to one instance.
 */
package tika.words;

import tika.words.internal.BlipUid;
import tika.words.internal.Cache;
import tika.words.internal.CollectionUtil;
import tika.words.internal.UniqueSet;

final class ShapeImageDeduper {
    final void deduplicateImages(ShapeBase sh) {
        this.deduplicateImage(sh, 0x1006);
        this.deduplicateImage(sh, 0x100E);
        this.deduplicateImage(sh, 0x100F);
    }

    private void deduplicateImage(ShapeBase shape, int id) {
        byte[] imageBytes = (byte[]) shape.getShapeAttrs().getStored(id);
        if (imageBytes == null) {
            return;
        }

        // An array already registered is left as it is.
        if (this.seenImages.contains(imageBytes)) {
            return;
        }

        // The uid is computed from the image bytes, so equal content yields a match even when the
        // arrays are distinct objects.
        BlipUid blipUid = CollectionUtil.createBlipUid(imageBytes);
        byte[] cloneImageBytes;
        if ((cloneImageBytes = this.imageIndex.find(blipUid)) != null) {
            // Share the array of an identical image seen before.
            shape.getShapeAttrs().setStored(id, cloneImageBytes);
            return;
        }

        this.seenImages.add(imageBytes);
        this.imageIndex.put(blipUid, imageBytes);
    }

    private UniqueSet<byte[]> seenImages = new UniqueSet<byte[]>();
    private Cache<byte[]> imageIndex = new Cache<byte[]>();
}
