/*
 * Fills a WebExtension from the XML part named by a relationship id. The root element's attributes
 * give its id and frozen flag, then each known child element is routed to a helper that fills the
 * matching member of the extension. The reference, property and binding helpers read only
 * attributes, while the snapshot child is handed to FillParser through the shared context. One
 * keyword table maps element and attribute names to switch labels, and the reader opened by
 * openPart is released with popReader once the root is done.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class WebExtensionReader
{
	static void read(String relId, MainDocumentReader context,
			WebExtension webExtension) throws Exception
	{
		ElementReader reader;

		reader = context.openPart(relId);

		// Read attributes.
		while (reader.moveNextAttribute())
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 0:
				webExtension.setId(reader.getValue());
				break;
			case 1:
				webExtension.isFrozen(reader.getBooleanValue());
				break;
			}
		}

		// Child elements are visited after the root attributes; unknown children are skipped
		// whole.
		while (reader.isElement("webextension"))
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 2:
				readReference(reader, webExtension.getReference());
				break;
			case 3:
				readAlternateReferences(reader, webExtension
						.getAlternateReferences());
				break;
			case 4:
				readProperties(reader, webExtension.getProperties());
				break;
			case 5:
				readBindings(reader, webExtension.getBindings());
				break;
			case 6:
				// The snapshot is read through the context rather than this reader, and the
				// resulting picture becomes the extension's owner.
				PictureData owner = FillParser.readBlip(context);
				webExtension.setOwner(owner);
				break;
			default:
				reader.skipElement();
				break;
			}
		}

		context.popReader();
	}

	/**
	 * Shared by the main reference and each alternate reference; attributes outside its cases are
	 * ignored.
	 */
	private static void readReference(ElementReader reader,
			WebExtensionReference reference)
	{
		while (reader.moveNextAttribute())
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 0:
				reference.setId(reader.getValue());
				break;
			case 7:
				reference.setStore(reader.getValue());
				break;
			case 8:
				reference.setVersion(reader.getValue());
				break;
			case 9:
				// The value is lowercased first, so the parser sees the same text whatever letter
				// case the file used.
				reference.setStoreType(DateParser.parseStoreType(reader
						.getValue().toLowerCase()));
				break;
			}
		}
	}

	private static void readAlternateReferences(ElementReader reader,
			WebExtensionReferenceCollection references)
	{
		WebExtensionReference reference;

		while (reader.isElement("alternateReferences"))
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 2:
				// A new reference is added to the collection before its attributes are read, one
				// per reference child.
				reference = new WebExtensionReference();
				references.add(reference);
				readReference(reader, reference);
				break;
			default:
				reader.skipElement();
				break;
			}
		}
	}

	private static void readProperties(ElementReader reader,
			WebExtensionPropertyCollection properties)
	{
		while (reader.isElement("properties"))
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 10:
				properties.add(readProperty(reader));
				break;
			default:
				reader.skipElement();
				break;
			}
		}
	}

	/**
	 * A missing name or value attribute leaves the fresh property's default in place.
	 */
	private static WebExtensionProperty readProperty(ElementReader reader)
	{
		WebExtensionProperty property;
		property = new WebExtensionProperty();

		while (reader.moveNextAttribute())
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 11:
				property.setName(reader.getValue());
				break;
			case 12:
				property.setValue(reader.getValue());
				break;
			}
		}

		return property;
	}

	private static void readBindings(ElementReader reader,
			WebExtensionBindingCollection bindings)
	{
		while (reader.isElement("bindings"))
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 13:
				bindings.add(readBinding(reader));
				break;
			default:
				reader.skipElement();
				break;
			}
		}
	}

	private static WebExtensionBinding readBinding(ElementReader reader)
	{
		WebExtensionBinding binding;
		binding = new WebExtensionBinding();

		while (reader.moveNextAttribute())
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 0:
				binding.setId(reader.getValue());
				break;
			case 14:
				binding.setAppRef(reader.getValue());
				break;
			case 15:
				// Lowercased before parsing, as with storeType.
				binding.setBindingType(DateParser.parseBindingType(reader
						.getValue().toLowerCase()));
				break;
			}
		}

		return binding;
	}

	/**
	 * Indexes here are the case labels in every switch of this class; index 0 serves as the id
	 * attribute for the root, references and bindings alike.
	 */
	private static final KeywordTable tagNames;

	static
	{
		tagNames = new KeywordTable("id", "frozen", "reference",
				"alternateReferences",
				"properties", "bindings", "snapshot", "store", "version",
				"storeType", "property", "name", "value", "binding", "appref",
				"type");
	}
}
