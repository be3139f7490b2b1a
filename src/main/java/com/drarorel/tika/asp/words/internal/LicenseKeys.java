package com.drarorel.tika.asp.words.internal;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The public keys a license signature is verified against. The default set holds the keys the
 * product ships with; the repository carries none, so the default set is empty and no license
 * verifies against it.
 */
public final class LicenseKeys
{
    private static final LicenseKeys DEFAULT = new LicenseKeys();

    private final List<PublicKey> keys = new ArrayList<PublicKey>();

    public LicenseKeys()
    {
    }

    /** The key set used when the caller names none. */
    public static LicenseKeys getDefault()
    {
        return DEFAULT;
    }

    /**
     * Adds an RSA public key given by its modulus and public exponent (big-endian, unsigned).
     */
    public void addRsaKey(byte[] modulus, byte[] exponent) throws GeneralSecurityException
    {
        if (this == DEFAULT)
            throw new IllegalStateException("The default license keys cannot be changed.");
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent));
        keys.add(KeyFactory.getInstance("RSA").generatePublic(spec));
    }

    public List<PublicKey> getKeys()
    {
        return Collections.unmodifiableList(keys);
    }

    public boolean isEmpty()
    {
        return keys.isEmpty();
    }
}
