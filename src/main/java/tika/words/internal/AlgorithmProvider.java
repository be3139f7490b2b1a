/*
 * Defines a single place to get algorithm parameters, message digests and signatures by algorithm
 * name, so callers do not depend on where these engines come from; any lookup may fail for an
 * unknown algorithm or provider.
 */
package tika.words.internal;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;

public interface AlgorithmProvider {
	AlgorithmParameters getAlgorithmParameters(String algorithm)
			throws NoSuchAlgorithmException, NoSuchProviderException;

	MessageDigest getMessageDigest(String algorithm)
			throws NoSuchAlgorithmException, NoSuchProviderException;

	Signature getSignature(String algorithm)
			throws NoSuchAlgorithmException, NoSuchProviderException;
}
