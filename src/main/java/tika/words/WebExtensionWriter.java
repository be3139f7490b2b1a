/*
 * Writes a WebExtension out as its own XML part and returns the relationship id that links to it.
 * The static write binds an instance to the writer context, opens a part writer under the given
 * parent part, and pushes it on the context so that output written through the context, such as
 * the snapshot, lands in this part. The root carries the namespace and id, then frozen, the main
 * reference, alternate references, properties, bindings and the snapshot, in the same element
 * names WebExtensionReader reads.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

import tika.words.internal.MessageFormatter;
import tika.words.internal.PackagePart;

final class WebExtensionWriter
{
	private MainDocumentWriter context;

	private WebExtensionWriter(MainDocumentWriter context)
	{
		this.context = context;
	}

	static String write(MainDocumentWriter context, PackagePart webPart,
			WebExtension webExtension) throws Exception
	{
		WebExtensionWriter writer;
		writer = new WebExtensionWriter(context);
		return writer.writePart(webPart, webExtension);
	}

	private String writePart(PackagePart part, WebExtension extension)
			throws Exception
	{
		DocxPartWriter writer;
		String partPath;
		String relId;
		Ref<String> relIdRef;

		// The part name takes the context's index for the content type key, so an index of 3 gives
		// webextension3.xml.
		partPath = MessageFormatter.format("webextension{0}.xml", context
				.getContentTypeIndex(context.getDocumentOptions()
						.getContentTypeKey()));

		// openPartWriter fills this holder with the new relationship id, which is read back after
		// the call and returned.
		relIdRef = new Ref<String>(null);
		writer = context.openPartWriter(part, partPath,
				"application/vnd.ms-office.webextension+xml",
				context.getDocumentOptions().getContentTypeKey(), relIdRef);
		relId = relIdRef.get();

		// The push must come before writeExtension because NodeUtils writes the snapshot through
		// the context, not through this writer; popWriter then restores the previous writer.
		context.pushWriter(writer);
		writeExtension(writer, extension);
		context.popWriter();

		return relId;
	}

	private void writeExtension(DocxPartWriter writer,
			WebExtension webExtension) throws Exception
	{
		writer.startRootElement("we:webextension");
		writer.writeAttribute3("xmlns:we",
				"http://schemas.microsoft.com/office/webextensions/webextension/2010/11");

		writer.writeAttribute3("id", webExtension.getId());
		writer.writeTrueOnlyElement("frozen", webExtension.isFrozen());

		writeReference(writer, webExtension.getReference());
		writeAlternateReferences(writer, webExtension.getAlternateReferences());
		writeProperties(writer, webExtension.getProperties());

		writeBindings(writer, webExtension.getBindings());

		PictureData owner = webExtension.getOwner();

		// A missing owner is replaced with a new PictureData, so the we:snapshot element is
		// written in every case.
		if (owner == null)
			owner = new PictureData();

		NodeUtils.writeDataElement(owner, context, "we:snapshot");

		// Last call on this part's writer, closing what startRootElement opened.
		writer.endDocument();
	}

	private static void writeReference(DocxPartWriter writer,
			WebExtensionReference reference)
	{
		writer.startElement("we:reference");
		writer.writeAttribute3("id", reference.getId());
		writer.writeAttribute3("version", reference.getVersion());
		writer.writeAttribute3("store", reference.getStore());
		writer.writeAttribute3("storeType",
				DateParser.formatStoreType(reference.getStoreType()));

		writer.endElementNamed("we:reference");
	}

	private static void writeAlternateReferences(DocxPartWriter writer,
			WebExtensionReferenceCollection references)
	{
		if (writeEmptyElementIfEmpty(references, writer,
				"we:alternateReferences"))
			return;

		writer.startElement("we:alternateReferences");

		for (WebExtensionReference ref : references)
		{
			writeReference(writer, ref);
		}

		writer.endElementNamed("we:alternateReferences");
	}

	private static void writeProperties(DocxPartWriter writer,
			WebExtensionPropertyCollection properties)
	{
		if (writeEmptyElementIfEmpty(properties, writer, "we:properties"))
			return;

		writer.startElement("we:properties");

		for (WebExtensionProperty property : properties)
		{
			// Each property becomes one element whose name and value are written as attributes.
			writer.writeElementAttrs("we:property", "name", property.getName(),
					"value", property.getValue());
		}

		writer.endElementNamed("we:properties");
	}

	private static void writeBindings(DocxPartWriter writer,
			WebExtensionBindingCollection bindings)
	{
		if (writeEmptyElementIfEmpty(bindings, writer, "we:bindings"))
			return;

		writer.startElement("we:bindings");

		for (WebExtensionBinding binding : bindings)
		{
			// The binding type enum is turned back into text by DateParser before being written.
			writer.writeElementAttrs("we:binding", "id", binding.getId(),
					"type", DateParser.formatBindingType(binding
							.getBindingType()), "appref", binding.getAppRef());
		}

		writer.endElementNamed("we:bindings");
	}

	/**
	 * When the count is zero it writes a self-closing tag and returns true, so each caller returns
	 * at once; otherwise it writes nothing and returns false, leaving the caller to write the
	 * start tag, children and end tag.
	 */
	private static <T> boolean writeEmptyElementIfEmpty(
			BaseWebExtensionCollection<T> collection, DocxPartWriter writer,
			String tagName)
	{
		boolean isEmpty;

		isEmpty = collection.getCount() == 0;

		if (isEmpty)
			writer.writeEmptyElement(tagName);

		return isEmpty;
	}
}
