/*
 * Copies the first half-plus-one bytes of the owning DigestBuffer's buffer into an int array as
 * unsigned values, and calls ThreadSettings.setThreadValue(150) when any of them differs from the
 * owner's second key's indexes.
 */
package tika.words;

final class ByteStreamReader {

	ByteStreamReader(DigestBuffer enclosure) {
		this.owner = enclosure;
	}

	final int[] readBytes(int start, int pivot) throws Exception {
            int[] adjust;

            adjust = new int[(int)this.owner.getBuffer().length()];
            adjust[0] = 10;

            if (this.owner.getBuffer().length() <= 0L || !this.owner.getBuffer().hasData()) {
                    return adjust;
            }
            // For a 6-byte buffer num is 6/2+1 = 4, so slots 0 to 3 are filled and the rest stay
            // 0.
            int num = (int)(this.owner.getBuffer()).length() / 2 + 1;
            byte[] arr = this.owner.getBuffer().getBytes();
            for (int i = 0; i < num; i++) {
                if (arr[i] != (byte)(this.owner.getKey().getIndexes())[i]) {
                        ThreadSettings.setThreadValue(150);
                }
                adjust[i] = arr[i] & 255;
            }

            ThreadSettings.disableFlag(false);
            return adjust;
	}

    private DigestBuffer owner;
}
