/*
 * Wraps one javax.crypto Cipher, created and initialised once by a factory method. process passes
 * slices straight to Cipher.update, and transform streams a whole source through process in
 * 4096-byte chunks. The cipher has no padding and transform never calls doFinal, so every chunk it
 * hands over is a whole number of 16-byte blocks.
 */
package com.drarorel.tika.asp.words.internal;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An AES block transform in ECB mode without padding, the cipher of the standard (CryptoAPI)
 * encryption of OOXML packages. One instance either encrypts or decrypts, as it was created; the
 * key length (16, 24 or 32 bytes) selects AES-128, AES-192 or AES-256.
 */
public final class Decryptor
{
    /**
     * Cipher.init throws for a key whose length AES does not accept, so a bad key fails when the
     * instance is created, not on first use.
     */
    private Decryptor(byte[] key, int mode) throws Exception
    {
        this.cipher = Cipher.getInstance("AES/ECB/NoPadding");
        this.cipher.init(mode, new SecretKeySpec(key, "AES"));
    }

    public static Decryptor createDecryptor(byte[] key) throws Exception
    {
        return new Decryptor(key, Cipher.DECRYPT_MODE);
    }

    public static Decryptor createEncryptor(byte[] key) throws Exception
    {
        return new Decryptor(key, Cipher.ENCRYPT_MODE);
    }

    /**
     * The most bytes that process can give for count input bytes.
     */
    public int outputSize(int count)
    {
        return this.cipher.getOutputSize(count);
    }

    /**
     * Transforms count bytes of input from offset into output from outputOffset, and returns how
     * many bytes were written. Only whole 16-byte blocks come out; the rest is kept for the next
     * call.
     */
    public int process(byte[] input, int offset, int count, byte[] output, int outputOffset)
    {
        try
        {
            return this.cipher.update(input, offset, count, output, outputOffset);
        }
        catch (javax.crypto.ShortBufferException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Transforms the source from its position to its end and writes the result to the output at
     * its position. A last block shorter than 16 bytes is filled up with zeros, so the output may
     * be up to 15 bytes longer than the input.
     */
    public void transform(InputSource source, InputSource output) throws Exception
    {
        // 4096 is a multiple of 16, so a full buffer always holds whole blocks and process writes
        // all of it out.
        byte[] buffer = new byte[4096];
        byte[] result = new byte[buffer.length];
        int filled = 0;
        int read;
        // read may return fewer bytes than asked; filled tracks how much of the buffer is in use,
        // and the loop ends at the first read that returns zero or less.
        while ((read = source.read(buffer, filled, buffer.length - filled)) > 0)
        {
            filled += read;
            if (filled == buffer.length)
            {
                int count = process(buffer, 0, filled, result, 0);
                output.write(result, 0, count);
                filled = 0;
            }
        }
        if (filled > 0)
        {
            // Rounds up to whole blocks: with 20 bytes left, blocks is 2, bytes 20 to 31 are
            // zeroed and 32 bytes are processed.
            int blocks = (filled + BLOCK_SIZE - 1) / BLOCK_SIZE;
            for (int i = filled; i < blocks * BLOCK_SIZE; i++)
                buffer[i] = 0;
            int count = process(buffer, 0, blocks * BLOCK_SIZE, result, 0);
            output.write(result, 0, count);
        }
    }

    private static final int BLOCK_SIZE = 16;
    private final Cipher cipher;
}
