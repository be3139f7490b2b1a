/*
 * Keeps a byte array and block size obtained from EndRecordLocator, plus an availability flag that
 * starts true and is cleared by every call to loadKeyData.
 */
package tika.words;

import tika.words.internal.EndRecordLocator;

final class ImageKeyHolder {

    final void loadKeyData() throws Exception {
        longArrayKey = EndRecordLocator.locate();
        blockSize = EndRecordLocator.blockSizeOf(longArrayKey);
        imageAvailable = false;
    }

    final boolean isImageAvailable() {
        return imageAvailable;
    }

    int blockSize = 6;
    private boolean imageAvailable = true;
    boolean enabled;

    byte[] longArrayKey;
}
