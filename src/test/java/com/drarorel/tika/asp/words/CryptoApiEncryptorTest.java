package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.jupiter.api.Test;

/** Standard (CryptoAPI) encryption of a package saved with a password. */
class CryptoApiEncryptorTest {
    @Test
    void encryptsTheWholePackageAfterItsSize() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i + 1);
        ByteBuffer2 contents = new ByteBuffer2();
        contents.write(data, 0, data.length);
        byte[] encrypted = DataSpaceEncryption.encrypt(contents, "pw").getRoot().getStream("EncryptedPackage").toByteArray();
        // The stream size, then the package padded to whole 16-byte blocks.
        assertEquals(8 + 112, encrypted.length);
        assertEquals(100, ByteBuffer.wrap(encrypted, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
    }
}
