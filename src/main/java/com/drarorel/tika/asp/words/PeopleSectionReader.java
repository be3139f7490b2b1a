/*
 * Reads the people part, if the package has one, into Contributor entries on the document. Each
 * person element supplies the author attribute, and its presenceInfo child supplies providerId and
 * userId. Version 14 mode is turned on before reading, and popReader runs at the end. An unknown
 * tag or attribute gets a warning and is skipped, so loading continues.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class PeopleSectionReader
{
	static void readPeople(AbstractDocumentReader reader) throws Exception
	{
		XmlReader peopleReader;
		// Returns without any change, including to version 14 mode, when openReader finds no
		// people relationship.
		if ((peopleReader = reader.openReader(reader.getNameProvider().getPeopleRelType())) == null)
			return;
		reader.getImportSettings().setVersion14Mode(true);
		while (peopleReader.moveToNextChild("people"))
			switch (tagNames.indexOf(peopleReader.getLocalName()))
			{
				case 0:
					readPersonList(reader);
					break;
				default:
					reportUnexpectedElement(peopleReader);
					peopleReader.skipElement();
					break;
			}
		reader.popReader();
	}

	private static void readPersonList(AbstractDocumentReader reader)
	{
		XmlReader personReader = reader.getNodeBuilder();
		Contributor person = new Contributor();
		while (personReader.moveToNextAttribute())
			switch (tagNames.indexOf(personReader.getLocalName()))
			{
				case 1:
					person.setAuthor(personReader.getValue());
					break;
				default:
					reportUnexpectedElement(personReader);
					break;
			}
		personReader.moveToContent();
		while (personReader.moveToNextChild("person"))
			switch (tagNames.indexOf(personReader.getLocalName()))
			{
				case 2:
					readPersonAttributes(person, personReader);
					break;
				default:
					reportUnexpectedElement(personReader);
					personReader.skipElement();
					break;
			}
		// The contributor is added even when none of its attributes were present.
		reader.getDocument().getPeople().addContributor(person);
	}

	private static void readPersonAttributes(Contributor person, XmlReader personReader)
	{
		while (personReader.moveToNextAttribute())
			switch (tagNames.indexOf(personReader.getLocalName()))
			{
				case 3:
					// The provider id is converted by ValueConverter.parseProviderId rather than
					// stored as text.
					person.setRevisionType(ValueConverter.parseProviderId(personReader.getValue()));
					break;
				case 4:
					person.setEditor(personReader.getValue());
					break;
				default:
					reportUnexpectedElement(personReader);
					break;
			}
	}

	private static void reportUnexpectedElement(XmlReader reader)
	{
		// The warning includes the unexpected local name, so the message identifies the offending
		// tag or attribute.
		reader.emitWarning(16777216, 9, MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.", reader.getLocalName()));
	}

	private static final com.drarorel.tika.asp.words.internal.KeywordTable tagNames = new com.drarorel.tika.asp.words.internal.KeywordTable("person", "author", "presenceInfo", "providerId", "userId");
}
