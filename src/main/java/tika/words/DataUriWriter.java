/*
 * Turns image bytes into an inline data URI string: the saver is notified first, then the text is
 * built as "data:", the MIME type for the image type code, ";base64," and the Base64 of the given
 * byte slice.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FormatConverter;

final class DataUriWriter extends ImageEncoder2
{
    DataUriWriter(ShapeBase shape, CallbackImageSaver saver) {
        super(shape, saver);
    }

    @Override
    final String encode(byte[] data, int offset, int length, int type, boolean isLinkedImage) throws Exception {
        saver.notifyImageSaving(node, type, isLinkedImage);
        StringBuilder dataUri = new StringBuilder();
        CollectionUtil.append(dataUri, "data:");
        CollectionUtil.append(dataUri, FormatConverter.mimeType(type));
        CollectionUtil.append(dataUri, ";base64,");
        CollectionUtil.append(dataUri, CollectionUtil.encodeBase64(data, offset, length));
        return dataUri.toString();
    }
}
