/*
 * Maps the signature algorithm identifiers listed in a static set to the plain RSA encryption
 * identifier and passes every other identifier through unchanged.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashSet;
import java.util.Set;

public final class DefaultAlgorithmMapper
    implements AlgorithmMapperBase
{
    /**
     * Raw set filled once in the static block; a lookup depends on the equals and hashCode of the
     * object that getAlgorithm returns.
     */
    private static final Set ALGORITHMS = new HashSet();

    static {
        ALGORITHMS.add(DigestAlgorithmIds.MD2_WITH_RSA_ENCRYPTION);
        ALGORITHMS.add(DigestAlgorithmIds.MD4_WITH_RSA_ENCRYPTION);
        ALGORITHMS.add(DigestAlgorithmIds.MD5_WITH_RSA_ENCRYPTION);
        ALGORITHMS.add(DigestAlgorithmIds.SHA1_WITH_RSA_ENCRYPTION);

        ALGORITHMS.add(Sha1Digest.MD4_WITH_RSA_ENCRYPTION);
        ALGORITHMS.add(Sha1Digest.MD4_WITH_RSA);
        ALGORITHMS.add(Sha1Digest.MD5_WITH_RSA);
        ALGORITHMS.add(Sha1Digest.SHA1_WITH_RSA);
        ALGORITHMS.add(CipherAlgorithmOids.RSA_WITH_RIPEMD128);
        ALGORITHMS.add(CipherAlgorithmOids.RSA_WITH_RIPEMD160);
        ALGORITHMS.add(CipherAlgorithmOids.RSA_WITH_RIPEMD256);
    }

    // listed algorithms are replaced by the plain encryption algorithm with null parameters
    @Override
    public final AlgorithmId mapAlgorithm(AlgorithmId digAlgId)
    {
        if (ALGORITHMS.contains(digAlgId.getAlgorithm()))
        {
            return new AlgorithmId(DigestAlgorithmIds.RSA_ENCRYPTION, NullParameters.INSTANCE);
        }
        // An unlisted id comes back as the same instance, with its parameters untouched.
        return digAlgId;
    }
}
