/*
 * Reads XML digital signatures from a document, either a single Signature root or a
 * document-signatures wrapper holding several, and adds one DigitalSignature per Signature element
 * to the caller's collection. For each signature it gathers the method URI, references,
 * certificate, signature value, images and properties. When SignedInfo is present, it checks
 * SignedInfo against the certificate and every reference against its digest, and marks both the
 * signature and each reference valid or invalid. Element names and algorithm URIs are matched by
 * position in ELEMENT_NAMES, and the ElementId constants mirror those positions. Problems go to
 * the optional warning callback as warnings, never as exceptions, so a tampered signature still
 * ends up in the collection.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.CryptoUtil;
import com.drarorel.tika.asp.words.internal.CryptoUtils;
import com.drarorel.tika.asp.words.net.System.Globalization.CultureInfo;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DigestUtil;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CertificateStore;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

/**
 * Parses office XML signatures embedded into a document.
 *
 */
final class SignatureParser {

    /**
     * Warning callback notified about problems encountered during signature parsing.
     */
    private IWarningCallback warningCallback;

    /**
     * Only this class can create instances of itself.
     */
    private SignatureParser(IWarningCallback warningCallback) {
        // A null callback is allowed; reportWarning then drops every warning.
        this.warningCallback = warningCallback;
    }

    /**
     * Parses Office XML digital signature.
     */
    static void parse(InputSource sigXmlReader,
                      SignatureReferenceResolver doc, DigitalSignatureCollection digitalSignatures,
                      IWarningCallback warningCallback)
            throws Exception {
        // A new parser is created per call, so the callback belongs to this parse only. The null
        // certificate makes each signature use the certificate embedded in its own XML.
        SignatureParser sigParser = new SignatureParser(warningCallback);
        sigParser.parseSignatures(sigXmlReader, null, doc, digitalSignatures);
    }

    /**
     * Parses Office XML digital signature and assigns it the specified certificate.
     */
    static void parseWithKey(InputSource sigXmlReader, CertificateStore cert,
                             SignatureReferenceResolver doc, DigitalSignatureCollection digitalSignatures,
                             IWarningCallback warningCallback)
            throws Exception {
        // The given certificate replaces any X509Certificate found in the signature XML when the
        // signature is verified.
        SignatureParser sigParser = new SignatureParser(null);
        sigParser.parseSignatures(sigXmlReader, cert, doc, digitalSignatures);
    }

    /**
     * Parses signatures.
     */
    private void parseSignatures(InputSource sigXmlReader, CertificateStore certificate,
                                 SignatureReferenceResolver doc, DigitalSignatureCollection digitalSignatures)
            throws Exception {
        // A null input adds nothing to the collection and is not treated as an error.
        if (sigXmlReader == null)
            return;

        InternalXmlReader reader = new InternalXmlReader(sigXmlReader);
        // A root named Signature is one standalone signature, parsed from the original input.
        // Otherwise the input is searched for a document-signatures wrapper.
        if ("Signature".equals(reader.getLocalName())) {
            DigitalSignature sig =
                    parseSignature(sigXmlReader, certificate, doc);

            digitalSignatures.add(sig);
        } else {
            // Document signatures.
            boolean signatureUpdate = reader.moveToElement("document-signatures");
            // If no document-signatures element is found, the loop never runs and nothing is
            // added. Otherwise it runs until that element's end tag and skips every child that is
            // not Signature.
            while (signatureUpdate && !reader.isEndElement("document-signatures")) {
                switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                    case ElementId.SIGNATURE: {
                        // The text of each nested signature is re-encoded as UTF-8 into its own
                        // buffer. parseSignature can then open its several readers over that
                        // buffer instead of over the outer input.
                        String data = reader.readElementText();
                        ByteBuffer2 dataStream = new ByteBuffer2(com.drarorel.tika.asp.words.internal.Encodings.getUtf8()
                                .getBytes(data));
                        DigitalSignature sig =
                                parseSignature(dataStream, certificate, doc);

                        digitalSignatures.add(sig);
                        break;
                    }
                    default:
                        reader.skipElement();
                        break;
                }
            }
        }
    }

    /**
     * Parses individual signature.
     */
    private DigitalSignature parseSignature(InputSource sigXmlReader,
                                            CertificateStore certificate, SignatureReferenceResolver doc)
            throws Exception {
        DigitalSignature sig =
                new DigitalSignature(2);
        // Collects the Reference elements met during the walk; after the walk it is iterated to
        // check each digest.
        ReferenceList resolver = new ReferenceList(doc);

        byte[] certData = null;
        byte[] signData = null;
        // Defaults to empty. A signature without SignatureMethod therefore reaches
        // getHashAlgorithmId with an unmatched value, gets code 0 and fails verification with a
        // warning.
        String signAlgorithm = "";
        // The SignedInfo text is read through its own reader before the main walk, and whether it
        // is non-empty later decides whether any verification happens at all.
        String signedInfoId = readSignedInfoId(sigXmlReader);

        InternalXmlReader reader = new InternalXmlReader(sigXmlReader);
        // Each matched element overwrites the value stored earlier, so a repeated element leaves
        // its last value. SigningTime, date and Value all set the same sign time, so whichever of
        // them is read last is kept.
        while (reader.moveToElement("Signature")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case ElementId.SIGNATURE_METHOD:
                    signAlgorithm = reader.getAttribute("Algorithm", "");
                    break;
                case ElementId.REFERENCE:
                    // SignatureReference reads its own fields from the reader while it is
                    // positioned on the Reference element.
                    resolver.add(new SignatureReference(reader));
                    break;
                case ElementId.CERTIFICATE:
                    certData = NodeUtils.decodeBase64(reader.readElementText());
                    break;
                case ElementId.SIGNATURE_VALUE:
                    signData = NodeUtils.decodeBase64(reader.readElementText());
                    break;
                case ElementId.OBJECT: {
                    String id = reader.getAttribute("Id", "");
                    // Only Object elements with these two Ids are read as images; the text of any
                    // other Object is not read here.
                    if ("idValidSigLnImg".equals(id)) {
                        sig.setValidSignatureImage(
                                NodeUtils.decodeBase64(reader.readElementText()));
                    } else if ("idInvalidSigLnImg".equals(id)) {
                        sig.setInvalidSignatureImage(
                                NodeUtils.decodeBase64(reader.readElementText()));
                    }
                    break;
                }
                case ElementId.SIGNATURE_PROPERTY:
                    parseSignatureProperties(reader, sig);
                    break;

                case ElementId.SIGNING_TIME:
                    sig.setSignTimeToken(parseDate(reader.readElementText()));
                    break;
            }
        }

        // Without a non-empty SignedInfo, no certificate is set and no check runs. The signature
        // is returned with whatever validity DigitalSignature starts with.
        if (StringUtil2.isNotEmpty(signedInfoId)) {
            // A certificate supplied by the caller takes precedence over the embedded
            // X509Certificate data.
            CertificateStore sigCert =
                    certificate != null
                            ? certificate : CryptoUtils.readCertificate(certData);
            sig.setCertificate(sigCert);

            boolean valid = verifySignature(
                    signedInfoId, signAlgorithm, sigCert, signData);
            // Verify each referred document part.
            for (SignatureReference reference : resolver) {
                // The non-short-circuit &= evaluates every reference even after a failure, so each
                // SignatureReference gets its own valid flag. The signature is valid only if
                // SignedInfo and every reference pass. External references are checked against
                // exported document data, internal ones against elements of this signature XML.
                valid &= reference.isExternal()
                        ? verifyExternalReference(reference, doc)
                        : verifyReference(reference, sigXmlReader);
            }

            sig.setValid(valid);
            // An invalid signature is reported as a warning, not thrown, so the remaining
            // signatures are still parsed.
            if (!sig.isValid()) {
                reportWarning(
                        16777216,
                        0,
                        "Digital signature is invalid, document content was tampered.");
            }
        }

        return sig;
    }

    /**
     * Reads content of SignedInfo section.
     */
    private static String readSignedInfoId(InputSource sigXmlReader)
            throws Exception {
        // Uses its own reader over the same input. It returns null when the element reached by
        // moveToElement is not SignedInfo, and the caller then skips verification.
        InternalXmlReader reader = new InternalXmlReader(sigXmlReader);
        reader.moveToElement("Signature");
        if ("SignedInfo".equals(reader.getLocalName())) {
            return reader.readElementText();
        }

        return null;
    }

    /**
     * Verifies entire document.
     */
    private boolean verifySignature(String signedInfo, String algorithmId,
                                    CertificateStore sigCert, byte[] signData) throws Exception {
        // Despite the variable name, this holds the canonical SignedInfo bytes, not a digest;
        // CryptoUtil.verify receives them together with the hash code and the decoded signature
        // bytes.
        byte[] signedInfoHash = canonicalHash(signedInfo);
        int algorithm = getHashAlgorithmId(algorithmId);
        // An unsupported SignatureMethod URI yields 0 and fails here before the certificate is
        // used.
        if (algorithm == 0)
            return false;

        return CryptoUtil.verify(sigCert, algorithm, signedInfoHash, signData);
    }

    /**
     * Verifies digest result.
     */
    private boolean verifyDigest(byte[] data,
                                 String hashAlgorithmId,
                                 byte[] digestValue) {
        // Example: the xmlenc sha256 URI maps to 3. The data is digested with that algorithm and
        // compared with the decoded DigestValue through ArrayUtils.areEqual.
        int algorithm = getHashAlgorithmId(hashAlgorithmId);
        if (algorithm == 0) {
            return false;
        }

        byte[] digestedData = DigestUtil.computeDigest(
                CryptoUtil.getDigestAlgorithm(algorithm), data);

        return ArrayUtils.areEqual(digestValue, digestedData);
    }

    /**
     * Verifies external reference.
     */
    private boolean verifyExternalReference(SignatureReference reference, SignatureReferenceResolver doc)
            throws Exception {
        // The referenced document part is exported and run through the transforms declared on the
        // reference before digesting, so the digest covers the transformed bytes rather than the
        // raw part.
        byte[] digestData = reference.getTransforms().applyTransforms(doc.export(reference)).toByteArray();
        byte[] digestValue = NodeUtils.decodeBase64(reference.getDigestValue());
        boolean valid = verifyDigest(
                digestData, reference.getDigestAlgorithm(), digestValue);

        reference.setValid(valid);
        return reference.isValid();
    }

    /**
     * Verifies internal reference.
     */
    private boolean verifyReference(SignatureReference reference,
                                    InputSource sigXmlReader) throws Exception {
        // An internal reference points at an element of the signature XML by Id. If that element
        // is missing or its text is empty, the reference stays invalid.
        String refData = findElementTextById(sigXmlReader, reference.getUri());

        boolean valid = false;
        if (StringUtil2.isNotEmpty(refData)) {
            // As with SignedInfo, the element text is canonicalized with the xmldsig default
            // namespace before its digest is checked.
            byte[] digestData = canonicalHash(refData);
            byte[] digestValue = NodeUtils.decodeBase64(reference.getDigestValue());
            valid = verifyDigest(
                    digestData, reference.getDigestAlgorithm(), digestValue);
        }

        reference.setValid(valid);
        return reference.isValid();
    }

    /**
     * Returns canonicalized bytes of the specified XML content.
     */
    private static byte[] canonicalHash(String content) throws Exception {
        // The content is encoded as UTF-8 and canonicalized with the xmldsig default namespace.
        // This matches SignatureBuilder.computeSignatureValue, so signing and verification see the
        // same bytes.
        ByteBuffer2 data =
                new ByteBuffer2(com.drarorel.tika.asp.words.internal.Encodings.getUtf8().getBytes(content));

        C14nXmlWriter t = new C14nXmlWriter();
        t.setDefaultNamespace(
                "http://www.w3.org/2000/09/xmldsig#");

        return t.apply(data).toByteArray();
    }

    /**
     * Returns an integer that identifies an algorithm for use with the XML signature system.
     */
    private int getHashAlgorithmId(String id) {
        byte result;
        // Signature method URIs and digest URIs share one mapping to hash codes: 5 for the two
        // SHA-512 URIs, 3 for the two SHA-256 URIs and ECDSA-SHA256, and 1 for the three SHA-1
        // URIs. Any other string warns and returns 0, which every caller treats as a failed check.
        switch (ELEMENT_NAMES.indexOf(id)) {
            case ElementId.RSA_SHA512:
            case ElementId.SHA512:
                result = 5;
                break;
            case ElementId.RSA_SHA256:
            case ElementId.SHA256:
            case ElementId.ECDSA_SHA256:
                result = 3;
                break;
            case ElementId.DSA_SHA1:
            case ElementId.RSA_SHA1:
            case ElementId.SHA1:
                result = 1;
                break;
            default:
                reportWarning(
                        16777216,
                        0, MessageFormatter.format(
                                "Unsupported AlgorithmId value '{0}'.", id));
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Performs search by element Id.
     */
    private static String findElementTextById(
            InputSource sigXmlReader, String id) throws Exception {
        // The first character of the reference URI is dropped to get the Id, so '#idPackageObject'
        // becomes 'idPackageObject'. An empty URI would make substring throw.
        String findId = id.substring(1);
        InternalXmlReader reader = new InternalXmlReader(sigXmlReader);
        // The search runs within the first element's name, and the first element with a non-empty
        // matching Id returns its text; no match returns null.
        String localName = reader.getLocalName();
        while (reader.moveToElement(localName)) {
            String eleId = reader.getAttribute("Id", "");
            if (StringUtil2.isNotEmpty(eleId) && MessageFormatter.areEqual(eleId, findId))
                return reader.readElementText();
        }

        return null;
    }

    /**
     * Parses signature-specific properties.
     */
    private void parseSignatureProperties(
            InternalXmlReader reader, DigitalSignature sig) {
        // Dispatches on each child until SignatureProperty ends; an unknown child is reported and
        // skipped.
        while (reader.moveToElement("SignatureProperty")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case ElementId.SIGNATURE_TIME:
                    parseSignatureTime(reader, sig);
                    break;
                case ElementId.SIGNATURE_INFO_V1:
                    parseSignatureInfo(reader, sig);
                    break;
                case ElementId.DATE:
                    sig.setSignTimeToken(parseDate(reader.readElementText()));
                    break;
                default:
                    skipUnsupportedElement(reader);
                    break;
            }
        }
    }

    /**
     * Parses SignatureTime element.
     */
    private void parseSignatureTime(
            InternalXmlReader reader, DigitalSignature sig) {
        // Reads only Value as the sign time; every other child of SignatureTime is reported and
        // skipped.
        while (reader.moveToElement("SignatureTime")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case ElementId.VALUE:
                    sig.setSignTimeToken(parseDate(reader.readElementText()));
                    break;
                default:
                    skipUnsupportedElement(reader);
                    break;
            }
        }
    }

    /**
     * Parses SignatureInfoV1 element.
     */
    private static void parseSignatureInfo(
            InternalXmlReader reader, DigitalSignature sig) {
        // This method is static and cannot call reportWarning, so unknown children are skipped
        // silently, unlike in parseSignatureProperties.
        while (reader.moveToElement("SignatureInfoV1")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case ElementId.SIGNATURE_COMMENTS:
                    sig.setComments(reader.readElementText());
                    break;
                case ElementId.SETUP_ID: {
                    String value = reader.readElementText();
                    // An empty SetupID maps to ClassId.EMPTY instead of being parsed.
                    sig.setSignatureId(StringUtil2.isNotEmpty(value) ?
                            new ClassId(value) : ClassId.EMPTY);
                    break;
                }
                case ElementId.SIGNATURE_TEXT:
                    // The text is read only to move past the element; its value is not stored.
                    reader.readElementText();
                    break;
                case ElementId.SIGNATURE_TYPE:
                    // Only the exact text "2" sets the flag; any other text clears it.
                    sig.setSignatureTypeFlag("2".equals(reader.readElementText()));
                    break;
                case ElementId.SIGNATURE_IMAGE: {
                    String value = reader.readElementText();
                    // An empty image element stores null instead of being decoded.
                    sig.setImageBytes(StringUtil2.isNotEmpty(value)
                            ? NodeUtils.decodeBase64(value) : null);
                    break;
                }
                case ElementId.SIGNATURE_PROVIDER_ID: {
                    String value = reader.readElementText();
                    sig.setSignatureParentId(StringUtil2.isNotEmpty(value) ?
                            new ClassId(value) : ClassId.EMPTY);
                    break;
                }
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * Parses date string specified in Office digital signature.
     */
    private static DateValue parseDate(String date) {
        // The text must match one of DATE_FORMATS exactly under the default culture.
        return DateValue
                .parseExact(date,
                        DATE_FORMATS, CultureInfo
                                .getDefault(), 16);
    }

    /**
     * Adds specified diagnostics information.
     */
    private void reportWarning(int type, int source, String description) {
        // Warnings are dropped when no callback was supplied.
        if (warningCallback != null) {
            WarningInfo info =
                    new WarningInfo(
                            WarningType.UNEXPECTED_CONTENT,
                            WarningSource.UNKNOWN,
                            description);

            warningCallback.warning(info);
        }
    }

    /**
     * Adds information about unsupported element.
     */
    private void skipUnsupportedElement(InternalXmlReader reader) {
        // The element's local name is read for the message before skipElement moves the reader off
        // that element.
        reportWarning(
                16777216,
                0, MessageFormatter.format(
                        "Import of element '{0}' " + "is not supported by Aspose.Words.",
                        reader.getLocalName()));

        reader.skipElement();
    }

    /**
     * List of known timestamp formats.
     */
    private static String[] DATE_FORMATS =
            new String[]
                    {
                            "yyyy-MM-ddTHH:mm:ss,FF",
                            "yyyy-MM-ddTHH:mm:ssZ",
                            "yyyy-MM-ddTHH:mm:sszzz",
                            "yyyy-MM-ddTHH:mm:ss.fzzz",
                            "yyyy-MM-ddTHH:mm:ss.fffzzz"
                    };

    /**
     * Names of elements and algorithm URIs recognised by the parser.
     */
    private static final KeywordTable ELEMENT_NAMES =
            new KeywordTable(
                    "Signature",
                    "SignatureMethod",
                    "Reference",
                    "X509Certificate",
                    "SignatureValue",
                    "Object",
                    "SignatureProperty",
                    "SigningTime",
                    "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512",
                    "http://www.w3.org/2001/04/xmlenc#sha512",
                    "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",
                    "http://www.w3.org/2001/04/xmlenc#sha256",
                    "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256",
                    "http://www.w3.org/2000/09/xmldsig#dsa-sha1",
                    "http://www.w3.org/2000/09/xmldsig#rsa-sha1",
                    "http://www.w3.org/2000/09/xmldsig#sha1",
                    "SignatureTime",
                    "SignatureInfoV1",
                    "date",
                    "Value",
                    "SignatureComments",
                    "SetupID",
                    "SignatureText",
                    "SignatureType",
                    "SignatureImage",
                    "SignatureProviderId");

    /**
     * Each constant is the position of its name in ELEMENT_NAMES. Adding, removing or reordering
     * an entry there requires renumbering here, or the switches will match the wrong names.
     */
    private interface ElementId {
        int SIGNATURE = 0;
        int SIGNATURE_METHOD = 1;
        int REFERENCE = 2;
        int CERTIFICATE = 3;
        int SIGNATURE_VALUE = 4;
        int OBJECT = 5;
        int SIGNATURE_PROPERTY = 6;
        int SIGNING_TIME = 7;

        /**
         * Positions 8 to 15 are algorithm URIs and are consulted only by getHashAlgorithmId.
         */
        int RSA_SHA512 = 8;
        int SHA512 = 9;
        int RSA_SHA256 = 10;
        int SHA256 = 11;
        int ECDSA_SHA256 = 12;
        int DSA_SHA1 = 13;
        int RSA_SHA1 = 14;
        int SHA1 = 15;

        /**
         * Positions 16 to 25 are names of property elements, handled by the property parsers.
         */
        int SIGNATURE_TIME = 16;
        int SIGNATURE_INFO_V1 = 17;
        int DATE = 18;
        int VALUE = 19;
        int SIGNATURE_COMMENTS = 20;
        int SETUP_ID = 21;
        int SIGNATURE_TEXT = 22;
        int SIGNATURE_TYPE = 23;
        int SIGNATURE_IMAGE = 24;
        int SIGNATURE_PROVIDER_ID = 25;
    }
}
