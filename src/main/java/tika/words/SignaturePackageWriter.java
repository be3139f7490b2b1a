package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.XpsConstants;

import java.util.ArrayList;

/// <summary>Writes the XPS package digital signature parts.</summary>
final class SignaturePackageWriter extends AbstractSignatureWriter2 {

    /**
     * Names are matched exactly, including case.
     */
    private static ArrayList<String> ignoredPartNames = new ArrayList<String>();
    static {
        CollectionUtil.addItem(ignoredPartNames, "/[Content_Types].xml");
        CollectionUtil.addItem(ignoredPartNames, "/docProps/app.xml");
        CollectionUtil.addItem(ignoredPartNames, "/docProps/core.xml");
        CollectionUtil.addItem(ignoredPartNames, "/Annotations.xml");
    }

    /// <summary>Creates a writer for the given package.</summary>
    SignaturePackageWriter(tika.words.internal.Package package1) {
        super(package1, false);
    }

    /// <summary>Add relationships to the signature Reference List.</summary>
    @Override
    protected final void addRelationships(tika.words.internal.Package document, tika.words.internal.PackagePart part, ReferenceList references) {

        // Create the Reference, Transform and Transforms elements for the parts relationship files

        final String uri = CollectionUtil.normalizeName(part == null ? "" : part.getName());

        // A null part signs the package-level relationships, and its URI is normalized from an
        // empty name.
        SignatureReference reference = new SignatureReference(uri, "application/vnd.openxmlformats-package.relationships+xml");
        XmlTransform2 relTransform = (XmlTransform2) Transform2.create("http://schemas.openxmlformats.org/package/2006/RelationshipTransform");
        reference.getTransforms().add(relTransform);

        // Get all of the Relationships to be added into a Transform
        int count = 0;
        tika.words.internal.RelationshipCollection relationships = part == null ? document.getRelationships() : part.getRelationships();
        for (tika.words.internal.Relationship relationship : relationships) {
            // External relationships have no package part to check, so they are never listed.
            if (!relationship.isExternal()) {
                // Exclude signature related relationships
                tika.words.internal.PackagePart relatedPart = part == null ? document.getPart(MessageFormatter.format("/{0}", relationship.getTarget())) : document.getPart(part.resolveRelationship(relationship));
                // A target that does not resolve to a part returns null, which counts as a
                // signature part, so it is left out.
                if (!isSignaturePart(relatedPart)) {
                    relTransform.addSourceType(relationship.getRelationshipType());
                    count++;
                }
            }
        }
        // These namespaces are added without raising count, so a part with no other listed
        // relationship is still not referenced.
        XpsConstants xpsConstants = XpsConstants.create(false);
        DocumentOptions documentFactory = new DocumentOptions(false);
        // Add the XPS namespaces for fixed document and fixed page parts
        if (part != null) {
            if ("application/vnd.ms-package.xps-fixeddocument+xml".equals(part.getContentType())) {
                relTransform.addSourceType(xpsConstants.getFixedDocumentNamespace());
                relTransform.addSourceType(xpsConstants.getPrintTicketNamespace());
            } else if ("application/vnd.ms-package.xps-fixedpage+xml".equals(part.getContentType())) {
                relTransform.addSourceType(documentFactory.getFixedPageNamespace());
            }
        }
        // Create a Reference Transform for XML C14N for the parts Relationships files
        reference.getTransforms().add(Transform2.create("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));

        // The reference is added only when at least one relationship was listed. Its relationship
        // transform always comes before C14N.
        if (count > 0) {
            references.addReference(reference);
        }
    }

    /// <summary>Gets the part name to use for the origin part</summary>
    @Override
    protected final String originPartName() {
        return "/package/services/digital-signature/origin.psdsor";
    }

    /// <summary>Returns the name of the signature part to use in the package</summary>
    @Override
    protected final String nextSignatureName(tika.words.internal.Package package1) {
        // Use the first free index for the signature part
        int s;
        // The lowest free index starting at 1 is used. If sig1 and sig2 exist, sig3 is returned;
        // if only sig2 exists, sig1 is returned.
        for (s = 1; package1.getPart(MessageFormatter.format("/package/services/digital-signature/xml-signature/sig{0}.psdsxs", s)) != null; s++) {
            // The specified indexed location is occupied
        }
        return MessageFormatter.format("/package/services/digital-signature/xml-signature/sig{0}.psdsxs", s);
    }

    /// <summary>Create the signature part</summary>
    @Override
    protected final tika.words.internal.ByteBuffer2 createSignaturePart(ReferenceList referenceCollection, DigitalSignature packageSignature) throws Exception {
        // Generate the Signature Part
        SignatureXmlBuilder signatureDocument = new SignatureXmlBuilder();
        return signatureDocument.createSignature(referenceCollection, packageSignature);
    }

    /// <summary>Gets the name to use for the certificate part</summary>
    @Override
    protected final String certificatePartName(tika.words.internal.Package package1) {
        // Use the first free index for the certificate part
        int s;
        // Same numbering rule as for the signature parts, applied to certificate names.
        for (s = 1; package1.getPart(MessageFormatter.format("/package/services/digital-signature/certificate/sig{0}.cer", s)) != null; s++) {
            // The specified index is occupied
        }
        return MessageFormatter.format("/package/services/digital-signature/certificate/sig{0}.cer", s);
    }

    /// <summary>Is the passed name/content-type a signature part.</summary>
    @Override
    protected final boolean isSignaturePart(tika.words.internal.PackagePart part1) {
        // If there is no part provided then always treat it as a signature part
        if (part1 == null)
            return true;
        // Parts excluded from signing
        if (ignoredPartNames.contains(part1.getName()))
            return true;

        // Signature, origin and certificate content types are all treated as signature parts.
        if ("application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml".equals(part1.getContentType()) || "application/vnd.openxmlformats-package.digital-signature-origin".equals(part1.getContentType()) || "application/vnd.openxmlformats-package.digital-signature-certificate".equals(part1.getContentType()))
            return true;

        return false;
    }

}
