/*
 * Carries the passwords, permission flags and algorithm selector that StandardSecurityHandler
 * reads when it builds the encryption dictionary; the values are stored exactly as given and are
 * exposed only through getters.
 */
package tika.words.internal;

/**
 * An immutable object that holds the PDF encryption details that will be used
 * for creating the document.
 */
public final class EncryptionDetailsData
{
    /**
     * No validation happens here: StandardSecurityHandler accepts only encryptionAlgorithm 0 or 1,
     * and it treats a null or text-free password as empty.
     */
    public EncryptionDetailsData(
            String userPassword,
            String ownerPassword,
            int permissions,
            int encryptionAlgorithm)
    {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.permissions = permissions;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public final String getUserPassword()
    {
        return userPassword;
    }

    public final String getOwnerPassword()
    {
        return ownerPassword;
    }


    public final int getPermissions()
    {
        return permissions;
    }

    public final int getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }


    private String userPassword;
    private String ownerPassword;
    private int permissions;
    private int encryptionAlgorithm;
}
