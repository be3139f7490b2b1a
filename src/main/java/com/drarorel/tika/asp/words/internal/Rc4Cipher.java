/*
 * Implements RC4. initKey runs the key schedule, which permutes a 256-byte state table and resets
 * both indices. processBytes then XORs each input byte with the next key-stream byte drawn from
 * that table. The table and indices live in fields, so successive processBytes calls continue one
 * key stream, and initKey must run before the first transform. The transform overloads all
 * delegate to processBytes with a zero output offset.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The RC4 stream cipher. Encrypting and decrypting are the same operation; the key stream goes
 * on from call to call until the key is set again.
 */
public final class Rc4Cipher
{
    /**
     Encrypts or decrypts the whole array in place.
     @param data The data to crypt.
     */
    public final void transformInPlace(byte[] data)
    {
        processBytes(data, 0, data.length, data, 0);
    }

    /**
     Encrypts or decrypts the whole source array into the destination array.
     @param source The data to crypt.
     @param destination The array that receives the result.
     */
    public final void transform(byte[] source, byte[] destination)
    {
        processBytes(source, 0, source.length, destination, 0);
    }

    /**
     Encrypts or decrypts the first bytes of the array in place.
     @param data The data to crypt.
     @param index Not used; processing always starts at the beginning of the array.
     @param length The number of bytes to process.
     */
    public final void transformInPlace(byte[] data, int index, int length)
    {
        processBytes(data, 0, length, data, 0);
    }

    /**
     * Input byte k goes to out[outOff + k]. The in and out arrays may be the same array with equal
     * offsets, because each byte is read before its slot is written. Masking with 255 turns signed
     * bytes into table indices from 0 to 255.
     */
    public final void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
    {
        int x, y;
        byte a, b;

        x = indexI;
        y = indexJ;

        int endAt = inOff + len;

        for (int i = inOff; i < endAt; i++)
        {
            x = (x + 1) & 255;
            y = ((state[x] & 255) + y) & 255;

            a = state[x];
            state[x] = state[y];
            state[y] = a;

            byte source = in[i];

            out[i - inOff + outOff] =
                    (byte)((source & 255) ^ (state[((state[x] & 255) + (state[y] & 255)) & 255] & 255));
        }

        // Storing the indices back lets the next call resume the key stream where this one
        // stopped.
        indexI = x;
        indexJ = y;
    }

    public final void initKey(byte[] key)
    {
        initKey(key, 0, key.length);
    }

    public final void initKey(byte[] key, int index, int length)
    {
        int i, j, k;
        byte a;

        for (i = 0; i < 256; i++)
        {
            state[i] = (byte)i;
        }

        indexI = 0;
        indexJ = 0;

        // k cycles through the key bytes starting at index; for a 5-byte key it runs
        // 0,1,2,3,4,0,... across all 256 steps. A zero length, or an empty key passed to
        // initKey(byte[]), throws on the first key read or on the modulo.
        for (i = j = k = 0; i < 256; i++)
        {
            j = (j + (key[k + index] & 255) + (state[i] & 255)) & 255;

            a = state[i];
            state[i] = state[j];
            state[j] = a;

            k = (k + 1) % length;
        }
    }

    /** The first index into the state table. */
    private int indexI;
    /** The second index into the state table. */
    private int indexJ;
    /**
     The cipher state table.
     */
    private byte[] state = new byte[256];
}
