/*
 * Turns a chunk of chars into bytes for a BufferingEncoder.
 */
package tika.words.internal;

public interface EncodeStrategy {
	public byte[] encodeChunk(BufferingEncoder encoder, char[] input);
}
