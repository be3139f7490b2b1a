/*
 * Extends the standard password-based key spec with a PRF algorithm identifier, and can report
 * whether that identifier matches a default built from HmacIds.HMAC_SHA1 and InputTag.INSTANCE.
 */
package tika.words.internal;

import javax.crypto.spec.PBEKeySpec;

public final class PbeKeySpecWithPrf extends PBEKeySpec {
	private static final AlgorithmId defaultPrf
		= new AlgorithmId(HmacIds.HMAC_SHA1, InputTag.INSTANCE);

	private AlgorithmId prfAlgorithm;

	public PbeKeySpecWithPrf(char[] password, byte[] salt, int iterations,
			int keyLength, AlgorithmId prfAlgorithm) {
		super(password, salt, iterations, keyLength);
		this.prfAlgorithm = prfAlgorithm;
	}

	/**
	 * Return true if we are using the default PRF.
	 */
	public final boolean isDefaultPrf() {
		// The answer rests on AlgorithmId.equals, so an instance built separately but equal to the
		// default still counts as default.
		return defaultPrf.equals(this.prfAlgorithm);
	}

	/**
	 * Gets the PRF algorithm.
	 */
	public final AlgorithmId getPrfAlgorithm() {
		return this.prfAlgorithm;
	}
}
