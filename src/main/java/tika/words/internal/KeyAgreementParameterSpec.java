/*
 * Read-only holder for this party's public and private keys, the other party's public key and an
 * encoded byte form; getEncoded returns whatever ByteCopies.copy gives for the stored array.
 */
package tika.words.internal;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

public final class KeyAgreementParameterSpec implements AlgorithmParameterSpec {
	private PublicKey publicKey;
	private PrivateKey privateKey;
	private PublicKey otherPublicKey;
	private byte[] encoded;

	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	public final PublicKey getPublicKey() {
		return publicKey;
	}

	public final PublicKey getOtherPublicKey() {
		return otherPublicKey;
	}

	public final byte[] getEncoded() {
		return ByteCopies.copy(encoded);
	}
}
