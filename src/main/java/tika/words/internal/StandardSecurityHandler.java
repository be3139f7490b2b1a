/*
 * Implements the PDF Standard security handler at revision 2 with a 40-bit key or revision 3 with
 * a 128-bit key. The constructor derives everything once, from the document's encryption details
 * and the file id, in a fixed order. The owner key comes first, then the encryption key, which
 * hashes the owner key, then the user key, which is encrypted with the encryption key.
 * writeDictionary emits these values, and createObjectKey turns the shared encryption key into a
 * StreamEncoder for each object.
 */
package tika.words.internal;

public final class StandardSecurityHandler
        extends PdfObject
{

    public StandardSecurityHandler(
            WriterContext di,
            byte[] fileId)
    {
        super(di);

        EncryptionDetailsData details = di.getOptions().getEncryptionDetails();
        // This must run first, because the revision and keyBits it sets decide the permission mask
        // and every key computation below. Any algorithm other than 0 or 1 throws.
        setEncryptionMode(details.getEncryptionAlgorithm());

        permissions = details.getPermissions();
        // Set the reserved high bits.
        permissions |= (revision == 3 || revision == 4)? 0xfffff0c0 : 0xffffffc0;
        permissions &= 0xFFFFFFFC; // Clear the low 2 bits.
        byte[] userBytes = StringUtil.hasText(details.getUserPassword())? TextEncoding.getInstance().encode(details.getUserPassword()) : ArrayUtil.EMPTY;
        // A missing owner password falls back to the user password bytes. A missing user password
        // becomes an empty array, which padPassword replaces with the whole padding table.
        byte[] ownerBytes = StringUtil.hasText(details.getOwnerPassword())? TextEncoding.getInstance().encode(details.getOwnerPassword()) : userBytes;
        computeOwnerKey(userBytes, ownerBytes);
        computeEncryptionKey(fileId, userBytes);
        computeUserKey(fileId);
    }

    @Override
    protected final void writeDictionary(PdfWriter writer)
            throws Exception
    {
        writer.write("<<");
        writer.write("/Filter /Standard");
        // /O and /U are written as hex strings of their 32 bytes each.
        writer.writeEntry("/O", MessageFormatter.format(
                "<{0}>", StringUtil.toHex(ownerKey)));
        writer.writeEntry("/U", MessageFormatter.format(
                "<{0}>", StringUtil.toHex(userKey)));
        writer.writeEntry("/P", permissions);
        writer.writeEntry("/R", revision);

        // Only revisions 2 and 3 produce a dictionary: revision 2 is paired with /V 1, and
        // revision 3 with /V 2 and a 128-bit /Length.
        switch (revision)
        {
        case 2:
            writer.writeEntry("/V", 1);
            break;

        case 3:
            writer.writeEntry("/V", 2);
            writer.writeEntry("/Length", 128);
            break;

        default:
            throw new IllegalStateException("Unexpected encryption method.");
        }
        writer.write(">>");
    }

    /**
     * Each call overwrites the shared objectKeyBytes buffer, so one handler must not serve
     * concurrent calls. The generationNumber argument is ignored.
     */
    public final StreamEncoder createObjectKey(int objectNumber, int generationNumber)
    {
        // Add the change to 3 low-order bytes of object #.
        objectKeyBytes[0] = (byte)objectNumber;
        // The bytes go in low byte first: object 0x012345 gives 0x45, 0x23, 0x01, and any bits
        // above 24 are dropped.
        objectKeyBytes[1] = (byte)(objectNumber >> 8);
        objectKeyBytes[2] = (byte)(objectNumber >> 16);

        // We never change the generation number.
        objectKeyBytes[3] = (byte)0;
        objectKeyBytes[4] = (byte)0;

        Codec hw = FipsMode.newCodec(8);
        hw.writeBytes(encryptionKey, 0, encryptionKey.length);
        hw.writeBytes(objectKeyBytes, 0, objectKeyBytes.length);

        if (revision == 4)
        {
            hw.writeBytes(extraSalt, 0, objectKeyBytes.length);
        }

        // The whole digest is kept; the StreamEncoder uses only its first keyLength bytes.
        byte[] buffer = new byte[hw.getCount()];
        hw.readBytes(buffer, 0);

        // Determine key length.
        int keyLength = encryptionKey.length + 5;

        // Max key length is 16 bytes.
        if (keyLength > 16)
        {
            // A 5-byte key at revision 2 gives 10; a 16-byte key at revision 3 gives 21, which is
            // capped here to 16.
            keyLength = 16;
        }

        return new StreamEncoder(buffer, keyLength);
     }

    private void setEncryptionMode(int value)
    {
        switch (value)
        {
        case 0:
            keyBits = 40;
            revision = 2;
            break;

        case 1:
            keyBits = 128;
            revision = 3;
            break;

        default:
            throw new IllegalArgumentException("Invalid encryption mode.");
        }
    }

    /**
     * Builds the 32-byte /O value. The hash of the padded owner password supplies the key, and the
     * padded user password is the data that gets encrypted.
     */
    private void computeOwnerKey(byte[] userPassword, byte[] ownerPassword)
    {
        ownerKey = new byte[32];

        // Prepare the owner's password.
        byte[] ownerPasswordPadded = padPassword(ownerPassword);

        // If the owner's password is blank, use the user's password.
        if (ownerPassword == null || ownerPassword.length == 0)
        {
            ownerPasswordPadded = padPassword(userPassword);
        }

        // Get the RC4 key.
        byte[] rc4Key = CollectionUtil.hash(8,
                ownerPasswordPadded);

        // Prepare the user's password.
        byte[] userPasswordPadded = padPassword(userPassword);

        if (revision == 3 || revision == 4)
        {
            // Revision 3 algorithm.
            byte[] rc4Key2 = new byte[keyBits / 8];

            // Hashes the first keyBits/8 bytes 50 times, each time writing the result back over
            // the front of rc4Key.
            for (int i = 0; i < 50; i++)
            {
                byte[] digest = CollectionUtil.hash(8, rc4Key, 0, rc4Key2.length);

                ArrayUtil2.copy(digest, 0, rc4Key, 0, rc4Key2.length);
            }

            // Start from the padded user password.
            ArrayUtil2.copy(userPasswordPadded, 0, ownerKey, 0, 32);

            // 20 passes with variations on RC4 key.
            for (int i = 0; i < 20; i++)
            {
                // XOR each byte with the loop number.
                for (int j = 0; j < rc4Key2.length; j++)
                {
                    // Pass i uses every key byte XORed with i, so pass 0 uses the key unchanged.
                    rc4Key2[j] = (byte)(rc4Key[j] & 0xff ^ i);
                }

                cipher.setKey(rc4Key2);

                // Encrypt most recent buffer.
                cipher.cryptInPlace(ownerKey);
            }
        }
        else
        {
            // Revision 2.
            cipher.setKeyRange(rc4Key, 0, 5);
            // Revision 2 uses only the first 5 bytes of the hash as the key and encrypts once.
            cipher.crypt(userPasswordPadded, ownerKey);
        }
    }

    /**
     * The hash input is, in order, the padded user password, ownerKey, the 4 permission bytes low
     * byte first, and then the file id when one is given. The digest is cut to keyBits/8 bytes.
     */
    private void computeEncryptionKey(byte[] id, byte[] userPassword)
    {
        // Compute an encryption key based on revision.

        encryptionKey = new byte[keyBits / 8];

        // User's password.
        byte[] userPasswordPadded = padPassword(userPassword);

        Codec hw = FipsMode.newCodec(8);
        hw.writeBytes(userPasswordPadded, 0, userPasswordPadded.length);
        hw.writeBytes(ownerKey, 0, ownerKey.length);

        // Only 4 bytes are used for the permissions byte code.
        byte[] permsLowBytes = new byte[4];
        // For example, permissions 0xfffff0c4 contribute the bytes 0xc4, 0xf0, 0xff, 0xff.
        permsLowBytes[0] = (byte)permissions;
        permsLowBytes[1] = (byte)(permissions >> 8);
        permsLowBytes[2] = (byte)(permissions >> 16);
        permsLowBytes[3] = (byte)(permissions >> 24);
        hw.writeBytes(permsLowBytes, 0, permsLowBytes.length);

        if (id != null)
        {
            hw.writeBytes(id, 0, id.length);
        }

        byte[] encryptionKeyBuffer = new byte[hw.getCount()];
        hw.readBytes(encryptionKeyBuffer, 0);

        byte[] digest = new byte[encryptionKey.length];
        ArrayUtil2.copy(encryptionKeyBuffer, 0, digest, 0, encryptionKey.length);

        if (revision == 3 || revision == 4)
        {
            // Revision 3 algorithm.
            for (int i = 0; i < 50; i++)
            {
                // Each of the 50 rounds hashes only the current truncated digest and keeps its
                // first key-length bytes.
                ArrayUtil2.copy(
                        CollectionUtil.hash(8, digest),
                        0,
                        digest,
                        0,
                        encryptionKey.length);
            }
        }

        ArrayUtil2.copy(digest, 0, encryptionKey, 0, encryptionKey.length);
    }

    /**
     * At revision 3 only the first 16 bytes of /U carry data and the rest stay zero. At revision 2
     * all 32 bytes are the encrypted padding table.
     */
    private void computeUserKey(byte[] id)
    {
        // Compute an encryption key based on revision.
        userKey = new byte[32];

        if (revision == 3 || revision == 4)
        {
            // Revision 3 algorithm.
            // Concatenate the padding array with the file ID.
            Codec hw = FipsMode.newCodec(8);
            hw.writeBytes(padding, 0, padding.length);
            hw.writeBytes(id, 0, id.length);

            byte[] hash = new byte[hw.getCount()];
            hw.readBytes(hash, 0);

            // Copy the hash.
            ArrayUtil2.copy(hash, 0, userKey, 0, 16);

            for (int i = 16; i < 32; i++)
            {
                userKey[i] = (byte)0;
            }

            // Encrypt the hash 20 times with an alteration to the encryption
            // key.
            for (int i = 0; i < 20; i++)
            {
                for (int j = 0; j < encryptionKey.length; j++)
                {
                    // The hash array is reused as scratch space for the key of each pass, after
                    // its first 16 bytes were copied into userKey.
                    hash[j] = (byte)(encryptionKey[j] & 0xff ^ i);
                }

                cipher.setKeyRange(hash, 0, encryptionKey.length);
                cipher.cryptRangeInPlace(
                        userKey,
                        0,
                        16);
            }
        }
        else
        {
           // Revision 2 algorithm.
            cipher.setKey(encryptionKey);
            cipher.crypt(padding, userKey);
        }
    }

    /**
     * Always returns 32 bytes: the password cut to 32, followed by the start of the padding table.
     * A 5-byte password fills positions 0 to 4, and padding bytes 0 to 26 fill positions 5 to 31.
     */
    private static byte[] padPassword(byte[] password)
    {
        byte[] buffer = new byte[32];

        if (password == null || password.length == 0)
        {
            ArrayUtil2.copy(padding, 0, buffer, 0, buffer.length);

            return buffer;
        }

        ArrayUtil2.copy(password, 0, buffer, 0, Math.min(password.length, buffer.length));

        // If the password length is less than the required buffer length,
        // add on some extra padding bytes.
        if (password.length < buffer.length)
        {
            ArrayUtil2.copy(padding, 0, buffer, password.length, buffer.length - password.length);
        }

        return buffer;
    }

    private int keyBits;

    private int revision;

    private int permissions;

    private byte[] objectKeyBytes = new byte[5];

    private byte[] ownerKey;

    private byte[] encryptionKey;

    private byte[] userKey;

    /**
     * One cipher instance is re-keyed for every pass of the key computations.
     */
    private Rc4Cipher cipher = new Rc4Cipher();

    /**
     * A fixed 32-byte table, used to pad passwords and, at revision 3, hashed together with the
     * file id to build the user key.
     */
    private static byte[] padding = new byte[]
                                             {
                (byte)0x28, (byte)0xBF, (byte)0x4E, (byte)0x5E, (byte)0x4E,
                (byte)0x75, (byte)0x8A, (byte)0x41, (byte)0x64, (byte)0x00,
                (byte)0x4E, (byte)0x56, (byte)0xFF, (byte)0xFA, (byte)0x01,
                (byte)0x08, (byte)0x2E, (byte)0x2E, (byte)0x00, (byte)0xB6,
                (byte)0xD0, (byte)0x68, (byte)0x3E, (byte)0x80, (byte)0x2F,
                (byte)0x0C, (byte)0xA9, (byte)0xFE, (byte)0x64, (byte)0x53,
                (byte)0x69, (byte)0x7A
            };

    // Salt placeholder.
    private static byte[] extraSalt = new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
}
