package tika.words;

/**
 * Represents a certificate holder.
 */
public class CertificateHolder
{
    /**
     * May be null if the constructor received null; getCertificateData checks for that.
     */
    private tika.words.internal.InternalCertificateHolder holder;


    /**
     * Provides direct access to the internal certificate data.
     */
    final tika.words.internal.CertificateData getCertificateData()
    {
        // A missing holder gives null data instead of a NullPointerException.
        if (this.holder != null)
        {
            return this.holder.getCertificateData();
        }
        return null;
    }


    /**
     * Gets certificate that is stored in this holder.
     *
     * @return The certificate.
     */
    public X509Certificate2Wrapper getCertificate()
    {

        return X509Certificate2Wrapper.wrap(this.getCertificateData());
    }


    /**
     * Creates a certificate holder with certificate read from a byte array.
     *
     * @param certBytes
     *            Certificate bytes
     * @param password
     *            Password.
     * @return The certificate holder.
     */
    public static CertificateHolder create(byte[] certBytes, String password) throws Exception
    {

        // Parsing is left to the internal holder, and its exceptions reach the caller unchanged.
        return new CertificateHolder(tika.words.internal.InternalCertificateHolder
                .fromBytes(certBytes, password));
    }


    /**
     * Creates a certificate holder with certificate read from a file.
     *
     * @param fileName
     *            File name.
     * @param password
     *            Password.
     * @return The certificate holder.
     */
    public static CertificateHolder create(String fileName, String password) throws Exception
    {

        return new CertificateHolder(tika.words.internal.InternalCertificateHolder
                .fromFile(fileName, password));
    }


    /**
     * Creates a certificate holder with certificate read from a file.
     *
     * @param fileName
     *            File name.
     * @param password
     *            Password.
     * @param alias
     *            Alias of the entry to read.
     * @return The certificate holder.
     */
    public static CertificateHolder create(String fileName, String password, String alias)
            throws Exception
    {

        // The alias picks one entry from the key store file.
        return new CertificateHolder(tika.words.internal.InternalCertificateHolder
                .fromKeyStoreFile(fileName, password, alias));
    }


    /**
     * Provides direct access to the internal holder.
     */
    final tika.words.internal.InternalCertificateHolder getHolder()
    {
        return this.holder;
    }


    /**
     * Package-private, so outside code gets instances only through the create factories.
     */
    CertificateHolder(tika.words.internal.InternalCertificateHolder holder1)
    {
        this.holder = holder1;
    }
}
