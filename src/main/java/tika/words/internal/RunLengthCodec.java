/*
 * Compresses bytes with a run-length scheme and restores them. encode makes one pass to count byte
 * frequencies and a second to emit output whose first byte names the marker. decode feeds each
 * input byte through decodeByte, a four-state machine on a fresh instance, so no state carries
 * over between calls. Runs are capped at 255 so each count fits in one byte.
 */
package tika.words.internal;

final class RunLengthCodec {
    // The least frequent byte becomes the marker; runs longer than three bytes are written
    // as marker, count, byte, and a literal marker byte is followed by a zero.
    static byte[] encode(byte[] srcBytes) throws Exception {
        int[] byteFreq = new int[256];

        for (int i = 0; i < srcBytes.length; i++) {
            byteFreq[srcBytes[i] & 0xff]++;
        }

        // With no input every count is zero, so the marker is 0 and the output is that single
        // byte.
        byte marker = (byte) findMinIndex(byteFreq);
        byte runByte;
        byte currentByte;

        ByteBuffer2 results = new ByteBuffer2();
        try {
            results.writeByte(marker);
            int i = 0;
            while (i < srcBytes.length) {
                runByte = 1;

                // Counts how far srcBytes[i] repeats, stopping at the end of the input, at a
                // different byte or at 255. The count is read through & 0xFF because 255 is
                // negative as a byte.
                while ((i + (runByte & 0xFF)) < srcBytes.length
                    && srcBytes[(int) (i + (runByte & 0xFF))] == srcBytes[i]
                    && (runByte & 0xFF) < 255) {
                    runByte++;
                }

                // Five 0x41 bytes followed by 0x42 pick marker 0x00, the first unused value, and
                // encode to 00, then 00 05 41, then 42.
                if ((runByte & 0xFF) > 3) {
                    results.writeByte(marker);
                    results.writeByte(runByte);
                    results.writeByte(srcBytes[i]);
                } else {
                    // Runs of two or three are not compressed: resetting to 1 emits just this
                    // byte, and the loop reaches the repeats one at a time.
                    runByte = 1;

                    currentByte = srcBytes[i];
                    results.writeByte(currentByte);
                    if (srcBytes[i] == marker) {
                        results.writeByte((byte) 0);
                    }
                }

                i += (int) (runByte & 0xFF);
            }
            return results.toByteArray();
        } finally {
            results.close();
        }
    }

    /**
     * Decoder state: 0 awaits the marker, 1 reads plain bytes, 2 follows a marker, and 3 expects
     * the byte to repeat runCount times. lastByte holds the marker.
     */
    private int state = 0;
    private int runCount;
    private byte lastByte;

    static byte[] decode(byte[] bytes) throws Exception {
        ByteBuffer2 results = new ByteBuffer2();
        try {
            RunLengthCodec engine = new RunLengthCodec();
            for (int i = 0; i < bytes.length; i++) {
                byte[] result = engine.decodeByte(bytes[i]);
                if (result.length > 0) {
                    results.write(result, 0, result.length);
                }
            }
            return results.toByteArray();
        } finally {
            results.close();
        }
    }

    private byte[] decodeByte(byte b) {
        // After state 0, lastByte never changes, so every later byte equal to it starts an escape.
        // A following 0 yields one marker byte, and any other value is a run count.
        switch (state) {
            case 0:
                lastByte = b;
                state = 1;
                return ArrayUtil.EMPTY;
            case 1:
                if (b == lastByte) {
                    state = 2;
                    return ArrayUtil.EMPTY;
                }
                else {
                    return repeat(b, 1);
                }
            case 2:
                if (b == 0) {
                     // an actual 'marker' byte that only appeared once
                     state = 1;
                     return repeat(lastByte, 1);
                }
                else {
                    runCount = b & 0xFF;
                    state = 3;
                    return ArrayUtil.EMPTY;
                }
            case 3:
                state = 1;
                return repeat(b, runCount);
            default:
                    return ArrayUtil.EMPTY;
        }
    }

    private static byte[] repeat(byte b, int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = b;
        }
        return bytes;
    }

    private static int findMinIndex(int[] array) {
        // Returns the lowest index among the smallest counts and stops early at the first unused
        // value. It expects a 256-entry array.
        int bestIndex = 0;
        int bestValue = array[0];
        for (int i = 1; i < 256; i++) {
            if (bestValue == 0) {
                break;
            }
            int value = array[i];
            if (value < bestValue) {
                bestValue = value;
                bestIndex = i;
            }
        }
        return bestIndex;
    }
}
