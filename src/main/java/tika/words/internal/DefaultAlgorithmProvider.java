/*
 * Implements the provider lookup by passing each name straight to the matching JCA getInstance
 * factory, which uses the installed providers.
 */
package tika.words.internal;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

public final class DefaultAlgorithmProvider implements AlgorithmProvider {
	@Override
	public final AlgorithmParameters getAlgorithmParameters(String algorithm)
			throws NoSuchAlgorithmException {
		return AlgorithmParameters.getInstance(algorithm);
	}

	@Override
	public final MessageDigest getMessageDigest(String algorithm)
			throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm);
	}

	@Override
	public final Signature getSignature(String algorithm)
			throws NoSuchAlgorithmException {
		return Signature.getInstance(algorithm);
	}
}
