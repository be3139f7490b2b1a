/*
 * Keeps two static lookup tables keyed by AlgorithmInfo, both filled once by the static
 * initializer when the class loads. One pairs HMAC identifiers with AlgorithmId values that take
 * InputTag.INSTANCE as their parameter. The other maps digest identifiers to KeyVariant entries.
 * getDigest reads the second table and rejects any key it does not hold.
 */
package tika.words.internal;

import java.util.HashMap;
import java.util.Map;

final class DigestRegistry {
	private static Map<AlgorithmInfo, AlgorithmId> oidToParams
		= new HashMap<AlgorithmInfo, AlgorithmId>();

	private static Map<AlgorithmInfo, KeyVariant> oidToDigest
		= new HashMap<AlgorithmInfo, KeyVariant>();

	static {
		oidToParams.put(StandardDigests.Registry.SHA1_HMAC, new AlgorithmId(HmacIds.HMAC_SHA1, InputTag.INSTANCE));
		oidToParams.put(StandardDigests.Registry.SHA224_HMAC, new AlgorithmId(HmacIds.HMAC_SHA224, InputTag.INSTANCE));
		oidToParams.put(StandardDigests.Registry.SHA256_HMAC, new AlgorithmId(HmacIds.HMAC_SHA256, InputTag.INSTANCE));
		oidToParams.put(StandardDigests.Registry.SHA384_HMAC, new AlgorithmId(HmacIds.HMAC_SHA384, InputTag.INSTANCE));
		oidToParams.put(StandardDigests.Registry.SHA512_HMAC, new AlgorithmId(HmacIds.HMAC_SHA512, InputTag.INSTANCE));
		oidToParams.put(ExtendedDigests.Registry.GOST3411_HMAC, new AlgorithmId(GostHmacIds.GOST3411_HMAC, InputTag.INSTANCE));
		oidToParams.put(ExtendedDigests.Registry.GOST3411_2012_256_HMAC, new AlgorithmId(Gost2012HmacIds.HMAC_256, InputTag.INSTANCE));
		oidToParams.put(ExtendedDigests.Registry.GOST3411_2012_512_HMAC, new AlgorithmId(Gost2012HmacIds.HMAC_512, InputTag.INSTANCE));
		oidToDigest.put(StandardDigests.Registry.SHA1, HtmlVisitor.SHA1);
		oidToDigest.put(StandardDigests.Registry.SHA224, ShaDigests.SHA224);
		oidToDigest.put(StandardDigests.Registry.SHA256, ShaDigests.SHA256);
		oidToDigest.put(StandardDigests.Registry.SHA384, ShaDigests.SHA384);
		oidToDigest.put(StandardDigests.Registry.SHA512, ShaDigests.SHA512);
		oidToDigest.put(ExtendedDigests.Registry.GOST3411, GostDigests.GOST3411);
		oidToDigest.put(ExtendedDigests.Registry.GOST3411_2012_256, GostDigests.GOST3411_2012_256);
		oidToDigest.put(ExtendedDigests.Registry.GOST3411_2012_512, Gost2012Digests.GOST3411_2012_512);
	}

	/**
	 * Given a digest algorithm, return its digest instance.
	 * @param oid the digest algorithm.
	 * @return a digest algorithm instance.
	 */
	public static KeyVariant getDigest(AlgorithmInfo oid) {
		// HashMap accepts a null key for lookup, so a null or unregistered oid simply yields null
		// here and is rejected below.
		KeyVariant digest = oidToDigest.get(oid);

		if (digest == null) {
			// A null oid fails on getName with a NullPointerException, not with this
			// IllegalArgumentException.
			throw new IllegalArgumentException("Unrecognized digest requested: " + oid.getName());
		}

		return digest;
	}
}
