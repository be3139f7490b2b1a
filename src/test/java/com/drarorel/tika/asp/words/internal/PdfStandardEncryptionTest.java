/*
 * Builds a 40-bit standard security handler for the user password abc and recomputes its user
 * entry independently. The steps are: pad the password, hash it with MD5 together with the owner
 * entry, permissions and file ID, take 5 bytes as an RC4 key, and encrypt the padding string.
 * Private fields are read by reflection, so the expected value uses exactly what the handler
 * stored.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/** The standard security handler of an encrypted PDF. */
class PdfStandardEncryptionTest {
    private static final byte[] PADDING = { 0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00,
            0x4E, 0x56, (byte) 0xFF, (byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E,
            (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A };

    private static Object field(Object o, String name) throws Exception {
        Field f = PdfStandardEncryption.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void typedUserPasswordOpensA40BitDocument() throws Exception {
        byte[] id = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        PdfSaver saver = new PdfSaver(null);
        saver.setEncryptionOptions(new EncryptionOptions("abc", "owner", 0, 0));
        PdfStandardEncryption encryption = new PdfStandardEncryption(new DocumentContext(null, saver), id);

        // A reader takes the typed password as single bytes, padded to 32 (PDF 1.7, 7.6.3.3).
        byte[] password = Arrays.copyOf("abc".getBytes(StandardCharsets.ISO_8859_1), 32);
        // After the 3 password bytes, the first 29 padding bytes fill the 32-byte buffer.
        System.arraycopy(PADDING, 0, password, 3, 29);
        int p = (int) field(encryption, "permissions");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(password);
        md5.update((byte[]) field(encryption, "ownerEntry"));
        // The permissions go into the hash as 4 bytes, low byte first.
        md5.update(new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24) });
        md5.update(id);
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        // The first 5 bytes of the digest form the 40-bit RC4 key.
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(md5.digest(), 5), "ARCFOUR"));

        assertArrayEquals(rc4.doFinal(PADDING), (byte[]) field(encryption, "userEntry"));
    }
}
