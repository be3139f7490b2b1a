/*
 * Wraps a javax.crypto Cipher behind a single block-transform method. The factory looks up and
 * initialises the cipher once. It then returns an object that feeds every call into that same
 * Cipher instance, so chaining state carries from one call to the next. Blocks must therefore be
 * passed in stream order, and one transform must not be shared between unrelated streams.
 */
package com.drarorel.tika.asp.words.internal;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher set up for one key and initialization vector that transforms (encrypts or
 * decrypts) whole blocks.
 */
public interface CipherTransform
{
    /**
     * Transforms count bytes of input from inputOffset into output from outputOffset; count is a
     * multiple of the block size. Returns the number of bytes written.
     */
    int transformBlock(byte[] input, int inputOffset, int count, byte[] output, int outputOffset);

    /**
     * A transform over the Java cryptography provider: transformation as Cipher.getInstance takes
     * it (for example "AES/CBC/NoPadding"), decrypting unless encrypt is set.
     */
    static CipherTransform create(String transformation, String keyAlgorithm, byte[] key, byte[] iv, boolean encrypt)
    {
        try
        {
            final Cipher cipher = Cipher.getInstance(transformation);
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            // A null IV initialises with the key alone, for modes that take no IV; modes that need
            // one get it through IvParameterSpec below.
            if (iv == null)
                cipher.init(mode, new SecretKeySpec(key, keyAlgorithm));
            else
                cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
            return new CipherTransform()
            {
                @Override
                public int transformBlock(byte[] input, int inputOffset, int count, byte[] output, int outputOffset)
                {
                    try
                    {
                        // Cipher.update keeps the chaining state between calls; with a NoPadding
                        // transformation and a block-multiple count, the returned byte count
                        // equals count.
                        return cipher.update(input, inputOffset, count, output, outputOffset);
                    }
                    catch (java.security.GeneralSecurityException e)
                    {
                        // Checked failures such as a too-small output buffer are rethrown
                        // unchecked, so callers of transformBlock need no throws clause.
                        throw new IllegalStateException(e);
                    }
                }
            };
        }
        catch (java.security.GeneralSecurityException e)
        {
            // Unknown algorithms or padding, and bad keys or IVs, all end here as an unchecked
            // exception carrying the transformation name.
            throw new IllegalStateException("The cipher " + transformation + " is not available.", e);
        }
    }
}
