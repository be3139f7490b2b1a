/*
 * Writes a WebExtension back out as its own package part, using the same element layout the reader
 * accepts. save creates a short-lived instance bound to the document writer context. writePart
 * names and opens the part, pushes its XmlWriter onto the context, writes the we:webextension tree
 * and pops the writer. Each collection is written as a wrapper element, or as a single empty
 * element when it has no items.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.ref.Ref;

final class ExtensionXmlWriter {
    private MainDocumentWriter context;

    private ExtensionXmlWriter(MainDocumentWriter context) {
        this.context = context;
    }

    static String save(MainDocumentWriter context, PartHandle fh, WebExtension extension) throws Exception {
        return new ExtensionXmlWriter(context).writePart(fh, extension);
    }

    private String writePart(PartHandle fh, WebExtension extension) throws Exception {
        // The part name is numbered by the context's media counter for the web extension type, so
        // an index of 3 gives webextension3.xml.
        String partName = MessageFormatter.format("webextension{0}.xml", Integer.valueOf(context.nextMediaIndex(context.getNameProvider().getWebExtensionType())));
        Ref<String> ref = new Ref<String>(null);
        // createPartWriter fills ref as an out parameter. Its value, not the writer, is what save
        // hands back to its caller.
        XmlWriter f = context.createPartWriter(fh, partName, "application/vnd.ms-office.webextension+xml", context.getNameProvider().getWebExtensionType(), ref);
        String result = ref.get();
        // The writer is pushed onto the context while the tree is written. The snapshot step below
        // is given only the context, not f.
        context.pushWriter(f);
        writeExtension(f, extension);
        context.popWriter();
        return result;
    }

    private void writeExtension(XmlWriter f, WebExtension extension) throws Exception {
        // Attributes are written straight after the start tag, before any child element. The
        // children follow in a fixed order of reference, alternateReferences, properties, bindings
        // and snapshot, and endElement then closes the root.
        f.startInlineElement("we:webextension");
        f.writeAttribute("xmlns:we", "http://schemas.microsoft.com/office/webextensions/webextension/2010/11");
        f.writeAttribute("id", extension.getId());
        f.writeBooleanAttribute("frozen", extension.isFrozen());

        writeReference(f, extension.getReference());
        writeReferences(f, extension.getAlternateReferences());
        writeProperties(f, extension.getProperties());
        writeBindings(f, extension.getBindings());

        BlipData imageData;
        // A snapshot element is written even when no image was read, using an empty BlipData
        // instead.
        if (extension.getParentPart() == null) {
            imageData = new BlipData();
        } else {
            imageData = extension.getParentPart();
        }

        NodeUtils.writeImageDataElement(imageData, context, "we:snapshot");
        f.endElement();
    }

    /**
     * All four attributes are written every time. Their order does not matter to
     * ExtensionXmlReader, which matches attributes by name.
     */
    private static void writeReference(XmlWriter f, WebExtensionReference reference) {
        f.writeStartElement("we:reference");
        f.writeAttribute("id", reference.getId());
        f.writeAttribute("version", reference.getVersion());
        f.writeAttribute("store", reference.getStore());
        f.writeAttribute("storeType", ValueConverter.formatStoreType(reference.getStoreType()));
        f.closeElementNamed("we:reference");
    }

    private static void writeReferences(XmlWriter f, WebExtensionReferenceCollection collection) {
        if (writeEmptyCollection(collection, f, "we:alternateReferences")) {
            return;
        }

        f.writeStartElement("we:alternateReferences");
        for (WebExtensionReference reference : collection) {
            writeReference(f, reference);
        }
        f.closeElementNamed("we:alternateReferences");
    }

    private static void writeProperties(XmlWriter f, WebExtensionPropertyCollection collection) {
        if (writeEmptyCollection(collection, f, "we:properties")) {
            return;
        }
        f.writeStartElement("we:properties");
        for (WebExtensionProperty property : collection) {
            f.writeElementWithAttrs("we:property", "name", property.getName(), "value", property.getValue());
        }
        f.closeElementNamed("we:properties");
    }

    private static void writeBindings(XmlWriter f, WebExtensionBindingCollection collection) {
        if (writeEmptyCollection(collection, f, "we:bindings")) {
            return;
        }

        f.writeStartElement("we:bindings");
        for (WebExtensionBinding binding : collection) {
            f.writeElementWithAttrs("we:binding", "id", binding.getId(), "type", ValueConverter.formatBindingType(binding.getBindingType()), "appref", binding.getAppRef());
        }
        f.closeElementNamed("we:bindings");
    }

    /**
     * Writes a self-closing element and returns true when the collection has zero items, which
     * tells the caller to stop. For example, an empty property list yields one empty we:properties
     * element rather than nothing.
     */
    private static <T> boolean writeEmptyCollection(BaseWebExtensionCollection<T> collection, XmlWriter f, String s) {
        boolean z;
        if (z = collection.getCount() == 0) {
            f.writeEmptyElement(s);
        }
        return z;
    }
}
