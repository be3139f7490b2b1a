package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the extended properties part into the document's built-in properties.
 */
final class DocumentPropertiesReader
{
	static void readDocumentProperties(DocumentLoader source) throws Exception
	{
		PartElement properties;

		// With no extended properties part, the built-in properties are left unchanged.
		if ((properties = source.getPart(
			source.getPackageRelationships().getExtendedPropertiesRelationship())) == null)
			return;

		BuiltInDocumentProperties builtIn =
			source.getDocument().getBuiltInDocumentProperties();

		while (properties.moveToNextChild("Properties"))
		{
			// Case numbers are positions in propertyTags, so its order must not change.
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 0: //Template
				builtIn.setTemplate(properties.readElementText());
				break;
			case 1: //TotalTime
				builtIn.setTotalEditingTimeSafe(properties.readIntValue());
				break;
			case 2: //Pages
				builtIn.setPages(properties.readIntValue());
				break;
			case 3: //Words
				builtIn.setWords(properties.readIntValue());
				break;
			case 4: //Characters
				builtIn.setCharacters(properties.readIntValue());
				break;
			case 5: //Application
				builtIn.setNameOfApplication(properties.readElementText());
				break;
			case 6: //DocSecurity
				builtIn.setSecurity(properties.readIntValue());
				break;
			case 7: //Lines
				builtIn.setLines(properties.readIntValue());
				break;
			case 8: //Paragraphs
				builtIn.setParagraphs(properties.readIntValue());
				break;
			case 10: //HeadingPairs
				builtIn.setHeadingPairs(readHeadingPairs(properties));
				break;
			case 11: //TitlesOfParts
				builtIn.setTitlesOfParts(readTitlesOfParts(properties));
				break;
			case 12: //Manager
				builtIn.setManager(properties.readElementText());
				break;
			case 13: //Company
				builtIn.setCompany(properties.readElementText());
				break;
			case 15: //CharactersWithSpaces
				builtIn.setCharactersWithSpaces(properties.readIntValue());
				break;
			case 19: //HyperlinkBase
				builtIn.setHyperlinkBase(properties.readElementText());
				break;
			case 20: //AppVersion
				builtIn.setVersion(
					SdtLockMode.parsePackedPair(properties.readElementText()));
				break;
			// These known elements are skipped without a warning. Only unlisted names warn.
			case 9: //ScaleCrop
			case 14: //LinksUpToDate
			case 16: //SharedDoc
			case 17: //HLinks
			case 18: //HyperlinksChanged
			case 21: //DigSig
				break;
			default:
				properties.skipElement();
				break;
			}
		}
	}

	private static Object[] readHeadingPairs(PartElement properties)
	{
		// The first vector child is returned, and with none the result is an empty array.
		// TitlesOfParts follows the same rule.
		while (properties.moveToNextChild("HeadingPairs"))
		{
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 22: // vector
				return readVectorItems(properties);
			default:
				break;
			}
		}

		return new Object[0];
	}

	private static String[] readTitlesOfParts(PartElement properties)
	{
		while (properties.moveToNextChild("TitlesOfParts"))
		{
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 22: // vector
				{
					Object[] vector = readVectorItems(properties);
					String[] result = new String[vector.length];
					// Every item must be a String or null. An Integer from an i4 variant makes
					// arraycopy throw ArrayStoreException.
					System.arraycopy(vector, 0, result, 0, vector.length);

					return result;
				}
			default:
				break;
			}
		}

		return new String[0];
	}

	private static Object[] readVectorItems(PartElement properties)
	{
		// Attributes are only stepped over. The item count comes from the elements found, not from
		// size.
		while (properties.moveToNextAttribute())
		{
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 23: // size
				break;
			default:
				break;
			}
		}

		List<Object> result = new ArrayList<Object>();

		// Unknown children are skipped, and each variant or lpstr adds exactly one item.
		while (properties.moveToNext("vector", 3))
		{
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 25: // variant
				result.add(readVariant(properties));
				break;
			case 26: // lpstr
				result.add(properties.readElementText());
				break;
			default:
				break;
			}
		}

		return result.toArray();
	}

	private static Object readVariant(PartElement properties)
	{
		// Returns the first lpstr or i4 child. A variant with neither yields null, which is still
		// added to the vector.
		while (properties.moveToNextChild("variant"))
		{
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 26: // lpstr
				return properties.readElementText();
			case 27: // i4
				return properties.readIntValue();
			default:
				break;
			}
		}

		return null;
	}

	private static final KeywordTable propertyTags = new KeywordTable(
		"Template", "TotalTime", "Pages", "Words", "Characters",
		"Application", "DocSecurity",
		"Lines", "Paragraphs", "ScaleCrop",
		"HeadingPairs", "TitlesOfParts", "Manager", "Company", "LinksUpToDate",
		"CharactersWithSpaces", "SharedDoc", "HLinks", "HyperlinksChanged",
		"HyperlinkBase", "AppVersion", "DigSig",
		"vector", "size", "baseType", "variant", "lpstr", "i4");
}
