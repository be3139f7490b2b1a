package tika.words.internal;

import javax.crypto.spec.PBEParameterSpec;

public class PbeKeySizeParameterSpec extends PBEParameterSpec {
	private static final AlgorithmId defaultParams
		= new AlgorithmId(HmacIds.HMAC_SHA1, InputTag.INSTANCE);

	private final int keySize;
	private final AlgorithmId prfAlgorithm;

	/**
	 * Constructor.
	 * @param salt The salt.
	 * @param iterations the iterations.
	 * @param keySize the size of the key to be generated.
	 */
	public PbeKeySizeParameterSpec(byte[] salt, int iterations, int keySize) {
		// Defaults the PRF to HMAC-SHA1.
		this(salt, iterations, keySize, PbeKeySizeParameterSpec.defaultParams);
	}

	/**
	 * Constructor.
	 * @param salt The salt.
	 * @param iterations the iterations.
	 * @param keySize the size of the key to be generated.
	 * @param prfAlgorithm the PRF algorithm.
	 */
	public PbeKeySizeParameterSpec(byte[] salt, int iterations, int keySize, AlgorithmId prfAlgorithm) {
		super(salt, iterations);
		// keySize is in bits. For example, 256 is accepted and 250 is rejected. The check does not
		// bound the sign, so 0 and -8 pass.
		if (keySize % 8 != 0) {
			throw new IllegalArgumentException("keySize must be a multiple of 8");
		}
		this.keySize = keySize;
		this.prfAlgorithm = prfAlgorithm;
	}

	/**
	 * Return the passed in key size.
	 */
	public final int getKeySize() {
		return this.keySize;
	}

	public final AlgorithmId getPrfAlgorithm() {
		return this.prfAlgorithm;
	}
}
