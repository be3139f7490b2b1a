package tika.words.internal;

/**
 * Provides certificate for signing PDF.
 */
public final class SignatureOptions
{

    /**
     * Initializes a new instance of the SignatureOptions class.
     * @param certificate Certificate.
     * @param reason Reason.
     * @param location Location.
     * @param algorithm Signing date.
     * @param hashAlgorithm Hash algorithm.
     * @param server Server.
     */
    public SignatureOptions(CellSpan certificate, String reason, String location, DateTimeValue algorithm, int hashAlgorithm, ServerConnection server)
    {
        // Values are stored unchecked. A null certificate makes PdfWriter2 skip creating a
        // signature.
        this.server = server;
        this.certificate = certificate;
        this.reason = reason;
        this.location = location;
        this.algorithm = algorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Gets certificate.
     * @return Returns certificate.
     */
    public final CellSpan getCertificate()
    {
        return this.certificate;
    }

    /**
     * Gets reason.
     * @return Returns reason.
     */
    public final String getReason()
    {
        return this.reason;
    }

    /**
     * Gets location.
     * @return Returns location.
     */
    public final String getLocation()
    {
        return this.location;
    }

    /**
     * Gets signing date.
     * @return Returns signing date.
     */
    public final DateTimeValue getAlgorithm()
    {
        return this.algorithm;
    }

    /**
     * Gets algorithm for hashing data.
     * @return Returns algorithm for hashing data.
     */
    public final int getHashAlgorithm()
    {
        return this.hashAlgorithm;
    }

    /**
     * Gets connection parameters of the signing server.
     * @return Returns connection parameters of the signing server.
     */
    public final ServerConnection getServer()
    {
        return this.server;
    }

    /**
     * All fields are set only in the constructor; there are no setters.
     */
    private CellSpan certificate;
    private String reason;
    private String location;
    /**
     * The constructor always overwrites this default, even with null.
     */
    private DateTimeValue algorithm = DateTimeValue.DEFAULT;
    /**
     * Passed unchanged to CollectionUtil.sign in PdfWriter2.finish.
     */
    private int hashAlgorithm;
    private ServerConnection server;
}
