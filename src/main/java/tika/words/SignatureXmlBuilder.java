/*
 * Builds the package-signature Object element as XML. It writes a Manifest that lists each
 * reference, then a SignatureProperties block that holds the signing time. createSignature hands
 * the whole job to buildSignature with false, and buildObjects writes its Object into one fresh
 * buffer.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.FipsMode;
import tika.words.internal.NumberParser;
import tika.words.internal.XmlWriter;

final class SignatureXmlBuilder extends KeyInfoSignatureWriter
{
    @Override final ByteBuffer2 createSignature(ReferenceList references, DigitalSignature sign)
        throws Exception
    {
        return buildSignature(references, sign, false);
    }

    @Override protected final ByteBuffer2[] buildObjects(ReferenceList references, DigitalSignature signature) throws Exception
    {
        XmlWriter xml = new XmlWriter(new ByteBuffer2(), false);

        xml.startElement("Object");
        xml.writeAttribute3("Id", "idPackageObject");

        xml.startElement("Manifest");
        xml.writeAttribute3("xmlns:opc", "http://schemas.openxmlformats.org/package/2006/digital-signature");
        // The digest method comes from the signature's hash algorithm once, and the same value
        // goes to every reference in the manifest.
        int digestMethod = FipsMode.toDigestMethod(signature.getHashAlgorithm());
        for(SignatureReference r : references)
            r.write(xml, digestMethod);
        xml.endElementNamed("Manifest");

        xml.startElement("SignatureProperties");
        xml.startElement("SignatureProperty");

        xml.writeAttribute3("Id", "idSignatureTime");
        // Target ties this property, by fragment, to the element whose Id is idPackageSignature.
        xml.writeAttribute3("Target", "#idPackageSignature");

        xml.startElement("SignatureTime");

        xml.writeAttribute3("xmlns", "http://schemas.openxmlformats.org/package/2006/digital-signature");
        xml.writeElement("Format", "YYYY-MM-DDThh:mm:ssTZD");
        xml.writeElement("Value", NumberParser.formatDateTime(signature.getSignTime()));

        xml.endElementNamed("SignatureTime");
        xml.endElementNamed("SignatureProperty");
        xml.endElementNamed("SignatureProperties");

        xml.endElementNamed("Object");

        // Flushing first makes sure all written elements reach the buffer before it is returned.
        xml.flush();
        // The cast holds because the base stream is the ByteBuffer2 given to the writer's
        // constructor.
        return new ByteBuffer2[] { (ByteBuffer2) xml.getBaseStream() };
    }
}
