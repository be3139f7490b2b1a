/*
 * Turns the plain bytes of a package file into their encrypted form in one call: encrypt hashes
 * the password, derives the key with pbkdf2, compresses the content with deflate and encrypts the
 * compressed bytes. The salt, iteration count, key size and initialisation vector all come from
 * the manifest's encryption data, so the output only decrypts with those same parameters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.Deflater;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a file of an ODF package as its manifest entry describes it (ODF 1.2, section 3.8 of
 * part 3): the start key is the SHA-256 digest of the password, the key is derived from it by
 * PBKDF2 with HMAC-SHA1 over the entry's salt and iteration count, and the file, compressed with
 * raw deflate as encrypted entries are, is encrypted with AES in CBC mode under the entry's
 * initialisation vector.
 */
final class PackageEncryptor
{
    private PackageEncryptor()
    {
    }

    /**
     * The encrypted form of the file content.
     */
    static ByteBuffer2 encrypt(byte[] content, String password, ManifestEncryptionData encryptionData) throws Exception
    {
        // A null password throws before any digest is taken.
        if (password == null)
            throw new NullPointerException("password");

        byte[] startKey = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        KeyDerivationParams derivation = encryptionData.getKeyDerivation();
        // The key length is the size from the manifest, for example 32 bytes for AES-256.
        byte[] key = pbkdf2(startKey, derivation.getSalt(), derivation.getIterationCount(), derivation.getSize());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
            new IvParameterSpec(encryptionData.getAlgorithm().getInitVector()));

        // Compression comes before encryption, and PKCS5 padding rounds the output up to the next
        // multiple of 16 bytes.
        return new ByteBuffer2(cipher.doFinal(deflate(content)));
    }

    /**
     * PBKDF2 (RFC 8018) with HMAC-SHA1: each block is the XOR of the iterated HMACs of the salt
     * and the block number.
     */
    private static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int length) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(password, "HmacSHA1"));

        byte[] result = new byte[length];
        int offset = 0;
        // Blocks are numbered from 1 and written as four big-endian bytes; with 20-byte HMAC-SHA1
        // output, a 32-byte key takes two blocks, 20 bytes from the first and 12 from the second.
        for (int block = 1; offset < length; block++)
        {
            mac.update(salt);
            mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] u = mac.doFinal();
            byte[] t = u.clone();
            // doFinal resets the MAC, so each round starts fresh; an iteration count of 1 or less
            // leaves the block as the first HMAC.
            for (int i = 1; i < iterations; i++)
            {
                u = mac.doFinal(u);
                for (int j = 0; j < t.length; j++)
                    t[j] ^= u[j];
            }

            int count = Math.min(t.length, length - offset);
            System.arraycopy(t, 0, result, offset, count);
            offset += count;
        }

        return result;
    }

    private static byte[] deflate(byte[] content) throws Exception
    {
        // The true argument drops the zlib header and checksum, which gives raw deflate.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        try
        {
            deflater.setInput(content);
            // finish is called before the loop so that deflate drains all the input; the loop ends
            // once the compressed stream is complete.
            deflater.finish();
            ByteBuffer2 output = new ByteBuffer2();
            byte[] chunk = new byte[8192];
            while (!deflater.finished())
            {
                int count = deflater.deflate(chunk);
                output.write(chunk, 0, count);
            }
            return output.toByteArray();
        }
        finally
        {
            deflater.end();
        }
    }
}
