/*
 * Produces the package signature layout with KeyInfo always included and two or three Object
 * elements. These are a manifest of package parts with a signing time, a block of signer and
 * environment details, and, for algorithm 2, ETSI qualifying properties naming the signing
 * certificate. Each object is written into its own buffer so KeyInfoSignatureWriter can digest it
 * for a Reference and then copy it unchanged into the Signature. Their Target attributes point at
 * "#idPackageSignature", the Id the parent class supplies, and the array order fixes the order of
 * both References and Objects.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FipsMode;
import tika.words.internal.NumberParser;
import tika.words.internal.XmlWriter;
import tika.words.internal.XmlWriterOptions;

final class OfficeSignatureFormat extends KeyInfoSignatureWriter
{
    
    @Override
    final ByteBuffer2 createSignature(ReferenceList references, DigitalSignature signature) throws Exception
    {
        // Passing true means KeyInfo is always emitted for this format.
        return buildSignature(references, signature, true);
    }
    
    @Override
    protected final ByteBuffer2[] buildObjects(ReferenceList references, DigitalSignature signature) throws Exception
    {
        byte algorithm;
        // algorithm 2 additionally needs the qualifying properties object
        int count = (algorithm = FipsMode.getAlgorithm(signature.getCertificate())) == 2 ? 3 : 2;
        ByteBuffer2[] result = new ByteBuffer2[count];
        // Index order matters: manifest first, office details second and qualifying properties
        // last, and both the References and the Objects follow it.
        result[0] = buildManifestObject(references, signature);
        result[1] = buildOfficeObject(signature);
        if (algorithm == 2)
        {
            result[2] = buildQualifyingObject(signature);
        }
        return result;
    }
    
    private static ByteBuffer2 buildManifestObject(ReferenceList references, DigitalSignature signature) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        XmlWriter writer = new XmlWriter(buffer, new XmlWriterOptions(false), false);
        writer.startElement("Object");
        writer.writeAttribute3("Id", "idPackageObject");
        // Declares the mdssi prefix used by the SignatureTime elements below, so the object stays
        // well-formed when it is canonicalized and digested on its own.
        writer.writeAttribute3("xmlns:mdssi", OoxmlNamespaces.getNamespace(12, false));
        writer.startElement("Manifest");
        // The key length is read once outside the loop and handed to every reference, each of
        // which decides how to use it.
        int keyLength = FipsMode.getKeyLength(signature.getCertificate());
        for (SignatureReference reference : references)
        {
            // Each reference writes its own entry into Manifest. An empty ReferenceList leaves
            // Manifest empty but still emits the signing time property.
            reference.writeTo(writer, keyLength);
        }
        writer.endElementNamed("Manifest");
        writer.startElement("SignatureProperties");
        writer.startElement("SignatureProperty");
        writer.writeAttribute3("Id", "idSignatureTime");
        writer.writeAttribute3("Target", "#idPackageSignature");
        writer.startElement("mdssi:SignatureTime");
        writer.writeElement("mdssi:Format", "YYYY-MM-DDThh:mm:ssTZD");
        // The value comes from the signature's stored timestamp rather than the clock, so it
        // matches the SigningTime in the qualifying object.
        writer.writeElement("mdssi:Value", NumberParser.formatTimestamp(signature.getTimestamp()));
        writer.endElementNamed("mdssi:SignatureTime");
        writer.endElementNamed("SignatureProperty");
        writer.endElementNamed("SignatureProperties");
        writer.endElementNamed("Object");
        writer.flush();
        return (ByteBuffer2)writer.getBaseStream();
    }
    
    private static ByteBuffer2 buildOfficeObject(DigitalSignature signature) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        XmlWriter writer = new XmlWriter(buffer, new XmlWriterOptions(false), false);
        writer.startElement("Object");
        writer.writeAttribute3("Id", "idOfficeObject");
        writer.startElement("SignatureProperties");
        writer.startElement("SignatureProperty");
        writer.writeAttribute3("Id", "idOfficeV1Details");
        writer.writeAttribute3("Target", "#idPackageSignature");
        writer.startElement("SignatureInfoV1");
        writer.writeAttribute3("xmlns", OoxmlNamespaces.getNamespace(13, false));
        boolean custom;
        // A setup Id other than NONE marks a custom signature. The Id is written, an image may be
        // embedded, and SignatureType below becomes "2" instead of "1".
        if (custom = (!signature.getSetupId().equals(BinaryAttrValue.NONE)))
        {
            writer.writeElement("SetupID", signature.getSetupId().format("B").toUpperCase());
        }
        else
        {
            writer.writeEmptyElement("SetupID");
        }
        writer.writeEmptyElement("SignatureText");
        // The image is embedded only for a custom signature with image bytes. Otherwise an empty
        // SignatureImage element is written, so the element is always present.
        if (custom && ArrayUtil.isNotEmpty(signature.getImageBytes()))
        {
            writer.writeElement("SignatureImage", CollectionUtil.encodeBase64(signature.getImageBytes()));
        }
        else
        {
            writer.writeEmptyElement("SignatureImage");
        }
        writer.writeElement("SignatureComments", signature.getComments());
        // From here on the environment values are fixed literals that do not depend on the
        // signature or on the machine.
        writer.writeElement("WindowsVersion", "6.1");
        writer.writeElement("OfficeVersion", "12.0");
        writer.writeElement("ApplicationVersion", "12.0");
        writer.writeElement("Monitors", "1");
        writer.writeElement("HorizontalResolution", "1920");
        writer.writeElement("VerticalResolution", "1200");
        writer.writeElement("ColorDepth", "32");
        // A provider Id equal to NONE gets a fixed literal string. Any other provider Id is
        // formatted with "B" and upper-cased, the same way as SetupID.
        writer.writeElement("SignatureProviderId", (signature.getProviderId().equals(BinaryAttrValue.NONE)) ? "{00000000-0000-0000-0000-000000000000}" : signature.getProviderId().format("B").toUpperCase());
        writer.writeEmptyElement("SignatureProviderUrl");
        writer.writeElement("SignatureProviderDetails", "9");
        writer.writeElement("ManifestHashAlgorithm", "http://www.w3.org/2000/09/xmldsig#sha1");
        // For example, a setup Id of NONE gives an empty SetupID, an empty SignatureImage and
        // SignatureType "1".
        writer.writeElement("SignatureType", custom ? "2" : "1");
        writer.endElementNamed("SignatureInfoV1");
        writer.endElementNamed("SignatureProperty");
        writer.endElementNamed("SignatureProperties");
        writer.endElementNamed("Object");
        writer.flush();
        return (ByteBuffer2)writer.getBaseStream();
    }
    
    private static ByteBuffer2 buildQualifyingObject(DigitalSignature signature) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        XmlWriter writer = new XmlWriter(buffer, new XmlWriterOptions(false), false);
        writer.startElement("Object");
        writer.startElement("xd:QualifyingProperties");
        writer.writeAttribute3("xmlns:xd", "http://uri.etsi.org/01903/v1.3.2#");
        writer.writeAttribute3("Target", "#idPackageSignature");
        writer.startElement("xd:SignedProperties");
        // This Id equals the literal that KeyInfoSignatureWriter compares, without its "#", when
        // it decides whether a Reference gets the SignedProperties Type and Transforms.
        writer.writeAttribute3("Id", "idSignedProperties");
        writer.startElement("xd:SignedSignatureProperties");
        writer.writeElement("xd:SigningTime", NumberParser.formatTimestamp(signature.getTimestamp()));
        writer.startElement("xd:SigningCertificate");
        writer.startElement("xd:Cert");
        writer.startElement("xd:CertDigest");
        writer.startElement("DigestMethod");
        writer.writeAttribute3("Algorithm", "http://www.w3.org/2001/04/xmlenc#sha256");
        writer.endElementNamed("DigestMethod");
        int keyLength;
        // The certificate's encoded bytes are hashed with the digest algorithm chosen from the key
        // length and then Base64-encoded. keyLength only carries that value into the call.
        writer.writeElement("DigestValue", CollectionUtil.encodeBase64(CollectionUtil.digest(FipsMode.getDigestAlgorithm(keyLength = FipsMode.getKeyLength(signature.getCertificate())), FipsMode.getEncoded(signature.getCertificate()))));
        writer.endElementNamed("xd:CertDigest");
        writer.startElement("xd:IssuerSerial");
        writer.writeElement("X509IssuerName", signature.getCertificate().getIssuerName().getName());
        // The issuer name and serial number, together with the certificate digest above, identify
        // which certificate signed.
        writer.writeElement("X509SerialNumber", FipsMode.getSerialNumber(signature.getCertificate()));
        writer.endElementNamed("xd:IssuerSerial");
        writer.endElementNamed("xd:Cert");
        writer.endElementNamed("xd:SigningCertificate");
        writer.startElement("xd:SignaturePolicyIdentifier");
        // Declares an implied signature policy, so no explicit policy document is named.
        writer.writeEmptyElement("xd:SignaturePolicyImplied ");
        writer.endElementNamed("xd:SignaturePolicyIdentifier");
        writer.endElementNamed("xd:SignedSignatureProperties");
        writer.endElementNamed("xd:SignedProperties");
        writer.endElementNamed("xd:QualifyingProperties");
        writer.endElementNamed("Object");
        writer.flush();
        return (ByteBuffer2)writer.getBaseStream();
    }
}
