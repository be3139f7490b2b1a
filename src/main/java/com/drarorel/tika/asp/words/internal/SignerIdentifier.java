package com.drarorel.tika.asp.words.internal;

import java.math.BigInteger;

/**
 * Identifies a signer either by an issuer name and serial number pair or by
 * a subject key identifier.
 */
    public final class SignerIdentifier
        implements IdentifierBase
    {
        /**
         * Equality, hashing and matching all delegate to this data.
         */
        private IdentifierData identifier;

        /**
         * Wraps already built identifier data.
         *
         * @param identifier the identifier data.
         */
        private SignerIdentifier(IdentifierData identifier)
        {
            this.identifier = identifier;
        }

        /**
         * Basic constructor - if only the subjectKeyIdentifier is available.
         *
         * @param subjectKeyIdentifier the subjectKeyIdentifier value.
         */
        public SignerIdentifier(byte[] subjectKeyIdentifier)
        {
            // Issuer and serial number are null for this form.
            this(null, null, subjectKeyIdentifier);
        }

        /**
         * Basic constructor - if only issuer/serial number is available.
         *
         * @param certIssuer the issuer name of the certificate.
         * @param certSerialNumber the serial number of the certificate.
         */
        public SignerIdentifier(IssuerName certIssuer, BigInteger certSerialNumber)
        {
            // The subject key identifier is null for this form.
            this(certIssuer, certSerialNumber, null);
        }



        private SignerIdentifier(
            IssuerName    issuer,
            BigInteger    serialNumber,
            byte[]        subjectKeyID)
        {
            this(new IdentifierData(issuer, serialNumber, subjectKeyID));
        }

        @Override
        public final int hashCode()
        {
            // Consistent with equals, since both use only the identifier data.
            return this.identifier.hashCode();
        }

        @Override
        public final boolean equals(Object o)
        {
            // Also false for null, so equals never throws on a null argument.
            if (!(o instanceof SignerIdentifier))
            {
                return false;
            }

            SignerIdentifier other = (SignerIdentifier)o;

            return this.identifier.equals(other.identifier);
        }

        /**
         * Return whether or not a given object matches the "signer" represented by
         * this object.
         *
         * @param obj the candidate.
         * @return true if obj matches the signer represented by this object, false otherwise.
         */
        @Override
        public final boolean matches(Object obj)
        {
            // A signer holder matches when its own identifier equals this one.
            if (obj instanceof SignerInfoHolder)
            {
                SignerInfoHolder c = (SignerInfoHolder)obj;

                return c.getSignerId().equals(this);
            }

            // Any other object is matched by the identifier data itself.
            return this.identifier.matches(obj);
        }

        @Override
        public final Object clone()
        {
            // The clone shares the same IdentifierData instance with this object.
            return new SignerIdentifier(identifier);
        }
        
    }
