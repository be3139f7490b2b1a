/*
 * Pairs an issuer name with a serial number to identify a certificate. It is built either directly
 * or from an X509Certificate, taking the certificate's encoded issuer principal and its serial.
 * Both parts are required and final. Equality and hashing use the issuer and the numeric serial
 * value, so equal pairs hash alike.
 */
package com.drarorel.tika.asp.words.internal;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * The issuer and serial number of a certificate, as a CMS signer identifier names the signer's
 * certificate with them.
 */
public final class SignedDataInfo
{
    /** The issuer and serial number of the certificate. */
    public SignedDataInfo(X509Certificate certificate)
    {
        // A null certificate fails here with NullPointerException, before the null checks of the
        // other constructor run.
        this(new IssuerName(certificate.getIssuerX500Principal().getEncoded()), certificate.getSerialNumber());
    }

    public SignedDataInfo(IssuerName issuer, BigInteger serialNumber)
    {
        if (issuer == null)
            throw new NullPointerException("issuer");
        if (serialNumber == null)
            throw new NullPointerException("serialNumber");
        this.issuer = issuer;
        this.serialNumber = new SerialNumber(serialNumber);
    }

    /**
     * The value itself, the issuer and serial number of a certificate, or null for null; any other
     * value throws IllegalArgumentException.
     */
    public static SignedDataInfo getInstance(Object value)
    {
        if (value == null || value instanceof SignedDataInfo)
            return (SignedDataInfo) value;
        if (value instanceof X509Certificate)
            return new SignedDataInfo((X509Certificate) value);
        throw new IllegalArgumentException("Cannot make an issuer and serial number of " + value.getClass().getName() + ".");
    }

    public IssuerName getIssuer()
    {
        return issuer;
    }

    public SerialNumber getSerialNumber()
    {
        return serialNumber;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SignedDataInfo))
            return false;
        SignedDataInfo other = (SignedDataInfo) obj;
        // SerialNumber does not override equals, so the serials are compared by their BigInteger
        // values; comparing the wrappers would only compare identity.
        return issuer.equals(other.issuer) && serialNumber.getValue().equals(other.serialNumber.getValue());
    }

    @Override
    public int hashCode()
    {
        // Uses the same two parts as equals, with the multiplier 31, so values that are equal
        // always hash alike.
        return issuer.hashCode() * 31 + serialNumber.getValue().hashCode();
    }

    /**
     * The serial number of a certificate, an integer of any size.
     */
    public static final class SerialNumber
    {
        /**
         * Package-private, so only code in this package wraps a serial. BigInteger is immutable,
         * so the value is kept without a copy.
         */
        SerialNumber(BigInteger value)
        {
            this.value = value;
        }

        public BigInteger getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return value.toString();
        }

        private final BigInteger value;
    }

    private final IssuerName issuer;
    private final SerialNumber serialNumber;
}
