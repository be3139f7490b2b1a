/*
 * Builds a Signature whose SignedInfo references each package part directly by name, plus one
 * SignatureProperty carrying the current date and time. Each instance draws two random Ids at
 * construction, one for the Signature and one for the property. It reuses them so the property's
 * Target, the Reference URIs and the Signature Id attribute all agree. KeyInfo names the
 * certificate by issuer and serial number and embeds it in Base64. The single property buffer from
 * buildObjects is digested in writeReferences and then wrapped in Object and SignatureProperties
 * by writeObjects.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CalendarFactory;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeUtil;
import tika.words.internal.FipsMode;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RandomUtil;
import tika.words.internal.SigningCertificate;
import tika.words.internal.XmlWriter;
import tika.words.internal.XmlWriterOptions;
import tika.words.internal.PathUtils;
import tika.words.internal.BinaryAttrValue;

final class TimestampSignatureFormat extends AbstractSignatureWriter
{
    private BinaryAttrValue propertyIdSource;
    private BinaryAttrValue targetIdSource;
    
    TimestampSignatureFormat()
    {
        // The Ids are drawn once per instance, so every signature built by one instance shares
        // them. A fresh instance gives fresh Ids.
        this.targetIdSource = RandomUtil.randomId();
        this.propertyIdSource = RandomUtil.randomId();
    }
    
    @Override
    final ByteBuffer2 createSignature(ReferenceList references, DigitalSignature signature) throws Exception
    {
        return buildSignature(references, signature, true);
    }
    
    @Override
    protected final ByteBuffer2[] buildObjects(ReferenceList references, DigitalSignature signature) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        XmlWriter writer = new XmlWriter(buffer, new XmlWriterOptions(false), false);
        writer.startElement("SignatureProperty");
        writer.writeAttribute3("Id", getPropertyId());
        writer.writeAttribute3("Target", MessageFormatter.format("#{0}", getSignatureId()));
        writer.startElement("dc:date");
        writer.writeAttribute3("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        // The date is taken from the clock when the objects are built, not from the signature's
        // stored timestamp.
        writer.writeText(currentTimestamp());
        writer.endElementNamed("dc:date");
        writer.endElementNamed("SignatureProperty");
        writer.flush();
        return new ByteBuffer2[] { (ByteBuffer2)writer.getBaseStream() };
    }
    
    @Override
    protected final void writeReferences(XmlWriter writer, ByteBuffer2[] objects, ReferenceList references, byte algorithm) throws Exception
    {
        XmlCanonicalizer canonicalizer = new XmlCanonicalizer();
        for (SignatureReference reference : references)
        {
            // Each reference's bytes are fetched through its own context before hashing.
            ByteBuffer2 data = reference.getContext().resolve(reference);
            boolean equals;
            // Only names whose extension equals ".xml" exactly, compared case-sensitively, are
            // canonicalized. Every other part is digested as raw bytes.
            if (equals = ".xml".equals(PathUtils.getExtension(reference.getName())))
            {
                data = canonicalizer.canonicalize(data);
            }
            String digest = computeDigest(data, algorithm);
            // For example, a non-empty "word/document.xml" gets Transforms and a ".png" part never
            // does. An ".xml" part that canonicalizes to zero bytes is still digested but is
            // listed without Transforms.
            boolean withTransforms = equals && data.length() != 0L;
            writeDataReference(writer, digest, reference.getName(), withTransforms, algorithm);
        }
        ByteBuffer2 properties = objects[0];
        // The namespace is set only after the loop. Package parts are therefore canonicalized
        // without the xmldsig default namespace, while the property, which will sit inside
        // Signature, is canonicalized with it.
        canonicalizer.setDefaultNamespace("http://www.w3.org/2000/09/xmldsig#");
        // The property's Reference URI is "#" plus the same property Id that buildObjects wrote as
        // its Id attribute.
        writeDataReference(writer, computeDigest(canonicalizer.canonicalize(properties), algorithm), MessageFormatter.format("#{0}", getPropertyId()), false, algorithm);
    }
    
    @Override
    protected final void writeKeyInfo(XmlWriter writer, DigitalSignature signature) throws Exception
    {
        SigningCertificate certificate = signature.getCertificate();
        writer.startElement("KeyInfo");
        writer.startElement("X509Data");
        writer.startElement("X509IssuerSerial");
        writer.writeElement("X509IssuerName", signature.getCertificate().getIssuerName().getName());
        writer.writeElement("X509SerialNumber", FipsMode.getSerialNumber(certificate));
        writer.endElement();
        writer.writeElement("X509Certificate", CollectionUtil.encodeBase64(FipsMode.getEncoded(certificate)));
        writer.endElementNamed("X509Data");
        writer.endElementNamed("KeyInfo");
    }
    
    @Override
    protected final void writeObjects(XmlWriter writer, ByteBuffer2[] objects) throws Exception
    {
        // Only the first buffer is read, and buildObjects returns exactly one. The Object and
        // SignatureProperties wrappers are added here, so the digest covers SignatureProperty
        // alone.
        ByteBuffer2 properties = objects[0];
        writer.startElement("Object");
        writer.startElement("SignatureProperties");
        properties.setPosition(0L);
        writer.writeStream(properties, false);
        writer.endElementNamed("SignatureProperties");
        writer.endElementNamed("Object");
    }
    
    @Override
    protected final String getSignatureId()
    {
        return MessageFormatter.format("ID_{0}", this.targetIdSource);
    }
    
    private static void writeDataReference(XmlWriter writer, String digest, String uri, boolean withTransforms, byte algorithm)
    {
        writer.startElement("Reference");
        writer.writeAttribute3("URI", uri);
        if (withTransforms)
        {
            writeTransforms(writer);
        }
        writer.startElement("DigestMethod");
        writer.writeAttribute3("Algorithm", DigitalSignatureUtil.getDigestMethodUri(algorithm));
        writer.endElement();
        writer.writeElement("DigestValue", digest);
        writer.endElementNamed("Reference");
    }
    
    private String getPropertyId()
    {
        return MessageFormatter.format("ID_{0}", this.propertyIdSource);
    }
    
    private static String currentTimestamp()
    {
        return DateTimeUtil.now().format("yyyy-MM-ddTHH:mm:ss,ff", CalendarFactory.getCalendar());
    }
}
