package tika.words.internal;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec that includes an encoded algorithm parameters collection.
 */
public final class EncodedParameterSpec implements AlgorithmParameterSpec {
	private byte[] encoded;

	/**
	 * Gets the encoded parameters.
	 */
	public final byte[] getEncoded() {
		return ByteCopies.copy(encoded);
	}
}
