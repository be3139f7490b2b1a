/*
 * Reads document metadata from XML into the document's built-in and custom property collections.
 * readDocumentProperties reads the extended-properties part, which it finds through the package
 * relationships. readBuiltInProperties and readCustomProperties read the o:DocumentProperties and
 * o:CustomDocumentProperties elements of a WordprocessingML 2003 document through the parser's
 * node builder. Each loop walks the children of one named element and switches on the child's
 * position in a KeywordTable, so every case number must match the order of the strings in
 * propertyTags or wordMlPropertyTags. HeadingPairs and TitlesOfParts go down through helpers that
 * read vector, variant and lpstr children.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

import java.util.ArrayList;
import java.util.List;

final class DocumentPropertiesReader
{
	/**
	 * Without an extended-properties part the method returns and leaves the built-in properties
	 * unchanged. Names that propertyTags does not match go to the default case and are skipped.
	 * The tags listed as recognised but unread break without calling skipElement.
	 */
	static void readDocumentProperties(DocumentLoader source) throws Exception
	{
		PartElement properties;

		if ((properties = source.getPart(
			source.getPackageRelationships().getExtendedPropertiesRelationship())) == null)
			return;

		BuiltInDocumentProperties builtIn =
			source.getDocument().getBuiltInDocumentProperties();

		while (properties.moveToNextChild("Properties"))
		{
			// The index is the name's position in propertyTags. For example, "HeadingPairs" is the
			// eleventh entry, so it gives index 10 and reaches the case 10 branch.
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 0: //Template
				builtIn.setTemplate(properties.readElementText());
				break;
			case 1: //TotalTime
				builtIn.setTotalEditingTimeSafe(properties.readElementInt());
				break;
			case 2: //Pages
				builtIn.setPages(properties.readElementInt());
				break;
			case 3: //Words
				builtIn.setWords(properties.readElementInt());
				break;
			case 4: //Characters
				builtIn.setCharacters(properties.readElementInt());
				break;
			case 5: //Application
				builtIn.setNameOfApplication(properties.readElementText());
				break;
			case 6: //DocSecurity
				builtIn.setSecurity(properties.readElementInt());
				break;
			case 7: //Lines
				builtIn.setLines(properties.readElementInt());
				break;
			case 8: //Paragraphs
				builtIn.setParagraphs(properties.readElementInt());
				break;
			case 10: //HeadingPairs
				// The helper goes down into the HeadingPairs element and consumes it. Its result
				// is stored as one Object array of the vector items.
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
				builtIn.setCharactersWithSpaces(properties.readElementInt());
				break;
			case 19: //HyperlinkBase
				builtIn.setHyperlinkBase(properties.readElementText());
				break;
			case 20: //AppVersion
				builtIn.setVersion(
					SdtLockMode.parsePackedPair(properties.readElementText()));
				break;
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

	/**
	 * Reads o:DocumentProperties of a WordprocessingML 2003 document into the built-in properties.
	 * TotalTime is in minutes; unknown elements are skipped.
	 */
	static void readBuiltInProperties(WordMlDocumentParser parser) throws Exception
	{
		XmlReader reader = parser.getNodeBuilder();
		// The cast assumes the parser's document is a Document. Built-in values are written
		// straight into its existing BuiltInDocumentProperties.
		BuiltInDocumentProperties builtIn = ((Document) parser.getDocument()).getBuiltInDocumentProperties();

		while (reader.moveToNextChild("DocumentProperties"))
		{
			// Case numbers are positions in wordMlPropertyTags.
			switch (wordMlPropertyTags.indexOf(reader.getLocalName()))
			{
			case 0: //Title
				builtIn.setTitle(reader.readElementText());
				break;
			case 1: //Subject
				builtIn.setSubject(reader.readElementText());
				break;
			case 2: //Author
				builtIn.setAuthor(reader.readElementText());
				break;
			case 3: //Keywords
				builtIn.setKeywords(reader.readElementText());
				break;
			case 4: //Description
				builtIn.setComments(reader.readElementText());
				break;
			case 5: //LastAuthor
				builtIn.setLastSavedBy(reader.readElementText());
				break;
			case 6: //Revision
				builtIn.setRevisionNumber(reader.readElementInt());
				break;
			case 7: //TotalTime
				builtIn.setTotalEditingTimeSafe(reader.readElementInt());
				break;
			case 8: //LastPrinted
				// All three date elements go through IntParser.parseDateTime. Their text is passed
				// untrimmed.
				builtIn.setLastPrintedValue(com.drarorel.tika.asp.words.internal.IntParser.parseDateTime(reader.readElementText()));
				break;
			case 9: //Created
				builtIn.setCreateTimeValue(com.drarorel.tika.asp.words.internal.IntParser.parseDateTime(reader.readElementText()));
				break;
			case 10: //LastSaved
				builtIn.setLastSavedTimeValue(com.drarorel.tika.asp.words.internal.IntParser.parseDateTime(reader.readElementText()));
				break;
			case 11: //Pages
				builtIn.setPages(reader.readElementInt());
				break;
			case 12: //Words
				builtIn.setWords(reader.readElementInt());
				break;
			case 13: //Characters
				builtIn.setCharacters(reader.readElementInt());
				break;
			case 14: //Category
				builtIn.setCategory(reader.readElementText());
				break;
			case 15: //Manager
				builtIn.setManager(reader.readElementText());
				break;
			case 16: //Company
				builtIn.setCompany(reader.readElementText());
				break;
			case 17: //HyperlinkBase
				builtIn.setHyperlinkBase(reader.readElementText());
				break;
			case 18: //Bytes
				builtIn.setBytes(reader.readElementInt());
				break;
			case 19: //Lines
				builtIn.setLines(reader.readElementInt());
				break;
			case 20: //Paragraphs
				builtIn.setParagraphs(reader.readElementInt());
				break;
			case 21: //CharactersWithSpaces
				builtIn.setCharactersWithSpaces(reader.readElementInt());
				break;
			case 22: //Version
				// This branch parses Version through the same SdtLockMode.parsePackedPair call
				// used for AppVersion in readDocumentProperties.
				builtIn.setVersion(SdtLockMode.parsePackedPair(reader.readElementText()));
				break;
			case 23: //Template
				builtIn.setTemplate(reader.readElementText());
				break;
			default:
				reader.skipElement();
				break;
			}
		}
	}

	/**
	 * Reads o:CustomDocumentProperties of a WordprocessingML 2003 document: each child is one
	 * property, named by the element (with XML name escapes such as _x0020_ for a space) and typed
	 * by its dt:dt attribute (string, boolean, float, i4, r8, dateTime.tz); string is the default.
	 */
	static void readCustomProperties(WordMlDocumentParser parser) throws Exception
	{
		XmlReader reader = parser.getNodeBuilder();
		CustomDocumentProperties custom = ((Document) parser.getDocument()).getCustomDocumentProperties();

		while (reader.moveToNextChild("CustomDocumentProperties"))
		{
			String name = decodeXmlName(reader.getLocalName());
			// A child without a dt attribute falls back to "string" and reaches the default
			// branch, which stores the raw text.
			String type = reader.getAttribute("dt", "string");
			// The text is read before the name check, so an element whose decoded name is empty is
			// still consumed before it is skipped.
			String text = reader.readElementText();
			if (name.length() == 0)
				continue;
			switch (type)
			{
			case "boolean":
				// Only "1" or a case-insensitive "true", after trimming, gives true. Any other
				// text, such as "0", "yes" or an empty string, gives false.
				custom.getOrAdd(name, Boolean.valueOf("1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim())));
				break;
			case "i4":
			case "int":
				// Integer text is trimmed before parsing. The float and dateTime branches pass the
				// text as read.
				custom.getOrAdd(name, Integer.valueOf(com.drarorel.tika.asp.words.internal.IntParser.parseInt(text.trim())));
				break;
			case "float":
			case "r8":
			case "number":
				custom.getOrAdd(name, Double.valueOf(com.drarorel.tika.asp.words.internal.IntParser.parseDouble(text)));
				break;
			case "dateTime.tz":
			case "dateTime":
				custom.getOrAdd(name, com.drarorel.tika.asp.words.internal.IntParser.parseDateTime(text));
				break;
			default:
				// Any unlisted dt value, including "string", stores the text as a String.
				custom.getOrAdd(name, text);
				break;
			}
		}
	}

	/**
	 * Undoes the escapes of XML names: "_xHHHH_" stands for the character with that code.
	 */
	private static String decodeXmlName(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		int i = 0;
		while (i < name.length())
		{
			// The test i + 6 < length makes sure the closing underscore is inside the string. For
			// "My_x0020_Prop", i = 2 matches: "0020" parses to 0x20 and a space is appended. i
			// then moves to 9, which gives "My Prop".
			if (name.charAt(i) == '_' && i + 6 < name.length() && name.charAt(i + 1) == 'x'
				&& name.charAt(i + 6) == '_' && isHex(name, i + 2, 4))
			{
				// Four hex digits give at most 0xFFFF, so the cast to char loses nothing.
				sb.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
				i += 7;
			}
			else
				sb.append(name.charAt(i++));
		}
		return sb.toString();
	}

	/**
	 * Tests whether count characters from start are all hex digits. The caller has already checked
	 * that the range is inside the string.
	 */
	private static boolean isHex(String s, int start, int count)
	{
		for (int i = start; i < start + count; i++)
			if (Character.digit(s.charAt(i), 16) < 0)
				return false;
		return true;
	}

	/**
	 * Returns the items of the first vector child of HeadingPairs. The method returns an empty
	 * array when no vector child follows.
	 */
	private static Object[] readHeadingPairs(PartElement properties)
	{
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
					// System.arraycopy needs each item to be a String or null. An Integer item
					// from an i4 variant would raise an ArrayStoreException.
					Object[] vector = readVectorItems(properties);
					String[] result = new String[vector.length];
					System.arraycopy(vector, 0, result, 0, vector.length);

					return result;
				}
			default:
				break;
			}
		}

		return new String[0];
	}

	/**
	 * The size attribute and any other attributes are read but never used. The item count comes
	 * from the children actually found.
	 */
	private static Object[] readVectorItems(PartElement properties)
	{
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

		// Only variant and lpstr children add items, in document order. Other children are passed
		// over without skipElement.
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

	/**
	 * Returns the first lpstr child as a String or the first i4 child as its int value. It returns
	 * null when neither appears, and the caller adds that null to the vector.
	 */
	private static Object readVariant(PartElement properties)
	{
		while (properties.moveToNextChild("variant"))
		{
			switch (propertyTags.indexOf(properties.getLocalName()))
			{
			case 26: // lpstr
				return properties.readElementText();
			case 27: // i4
				return properties.readElementInt();
			default:
				break;
			}
		}

		return null;
	}

	/**
	 * Positions in this table are the case numbers in readBuiltInProperties. Inserting or
	 * reordering a name shifts every later case.
	 */
	private static final KeywordTable wordMlPropertyTags = new KeywordTable(
		"Title", "Subject", "Author", "Keywords", "Description", "LastAuthor", "Revision",
		"TotalTime", "LastPrinted", "Created", "LastSaved", "Pages", "Words", "Characters",
		"Category", "Manager", "Company", "HyperlinkBase", "Bytes", "Lines", "Paragraphs",
		"CharactersWithSpaces", "Version", "Template");

	/**
	 * Entries 0–21 name children of Properties, matched in readDocumentProperties. Entries 22–27
	 * are vector-level names, matched by the helper methods. All of them share one index space.
	 */
	private static final KeywordTable propertyTags = new KeywordTable(
		"Template", "TotalTime", "Pages", "Words", "Characters",
		"Application", "DocSecurity",
		"Lines", "Paragraphs", "ScaleCrop",
		"HeadingPairs", "TitlesOfParts", "Manager", "Company", "LinksUpToDate",
		"CharactersWithSpaces", "SharedDoc", "HLinks", "HyperlinksChanged",
		"HyperlinkBase", "AppVersion", "DigSig",
		"vector", "size", "baseType", "variant", "lpstr", "i4");
}
