/*
 * Signs a zip package and stores the result in its signatures part. sign builds one
 * SignatureReference for each package entry name that is neither excluded nor a directory entry,
 * and hands the list to SignaturePropertiesBuilder to compute the signature XML.
 * appendSignatureDocument then parses that XML and appends it under the root of the signatures
 * part, first creating the part with an empty document-signatures root if it is missing. The
 * constructor registers the signatures path as excluded, so that part is never among the signed
 * references.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;
import com.drarorel.tika.asp.words.internal.XmlWriter;
import java.util.ArrayList;
import java.util.Iterator;

final class DocumentSignatureWriter {
  DocumentSignatureWriter(ZipPackage odfPackage) {
    this.odfPackage = odfPackage;
    // Field initializers run before this body, so excludedEntries and signaturesEntryPath already
    // exist when the default exclusion is added.
    this.registerDefaultExclusion();
  }

  final void sign(DigitalSignature signature) throws Exception {
    ReferenceList references = new ReferenceList(new FontResolverImpl(this.odfPackage));
    // Names come back in the order the package yields its parts, and references are added in that
    // same order.
    ArrayList<String> entryNames = this.collectEntryNames();

    for(int index = 0; index < entryNames.size(); ++index) {
      String entryName = entryNames.get(index);
      references.add(new SignatureReference(entryName));
    }

    ByteBuffer2 signatureData;
    (signatureData = computeSignature(references, signature)).setPosition(0L);
    this.appendSignatureDocument(signatureData);
  }

  private static ByteBuffer2 computeSignature(ReferenceList references, DigitalSignature signature) throws Exception {
    SignaturePropertiesBuilder builder;
    return (builder = new SignaturePropertiesBuilder()).computeSignature(references, signature);
  }

  private void appendSignatureDocument(InputSource signatureStream) throws Exception {
    ZipPackagePart part;
    // With no signatures part yet, a new one gets a bare document-signatures root in the ODF
    // digital-signature namespace, and the stream is rewound so it can be parsed straight away.
    if ((part = this.odfPackage.getPart(this.signaturesEntryPath)) == null) {
      part = this.odfPackage.createPart(null, this.signaturesEntryPath);
      XmlWriter xmlWriter;
      (xmlWriter = new XmlWriter(part.getStream(), false)).startInlineElement("document-signatures");
      xmlWriter.writeAttribute("xmlns", "urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0");
      xmlWriter.endDocument();
      part.getStream().setPosition(0L);
    }

    org.w3c.dom.Document signaturesDocument = XmlReaderFactory.parse(part.getStream(), false);
    org.w3c.dom.Document signatureDocument = XmlReaderFactory.parse(signatureStream, false);
    signaturesDocument.getDocumentElement();
    signatureDocument.getDocumentElement();
    // A DOM node from one Document cannot be appended to another, so a deep import is needed
    // before the signature element is added as the last child of the root.
    org.w3c.dom.Node importedNode = signaturesDocument.importNode(signatureDocument.getDocumentElement(), true);
    signaturesDocument.getDocumentElement().appendChild(importedNode);
    // The stream is rewound before saving so the whole tree is written from the start of the part,
    // and rewound again afterwards so later readers start at the beginning.
    part.getStream().setPosition(0L);
    XmlReaderFactory.save(signaturesDocument.getDocumentElement(), part.getStream());
    part.getStream().setPosition(0L);
  }

  /**
   * An entry is skipped if its name is registered as excluded or if it ends with "/", which marks
   * a directory entry.
   */
  private boolean isExcludedEntry(ZipPackagePart part) {
    if (this.excludedEntries.contains(part.getName())) {
      return true;
    } else {
      return part.getName().endsWith("/");
    }
  }

  private ArrayList<String> collectEntryNames() {
    ArrayList entryNames = new ArrayList<>();
    Iterator parts = this.odfPackage.getParts().iterator();

    while(parts.hasNext()) {
      ZipPackagePart part;
      if (!this.isExcludedEntry(part = (ZipPackagePart)parts.next())) {
        NodeUtils.add(entryNames, MessageFormatter.trim(part.getName(), '/'));
      }
    }

    return entryNames;
  }

  private void registerDefaultExclusion() {
    this.excludedEntries.add(this.signaturesEntryPath);
  }

  private ObjectSet<String> excludedEntries = new ObjectSet<>();
  private ZipPackage odfPackage;
  private String signaturesEntryPath = "/META-INF/documentsignatures.xml";
}
