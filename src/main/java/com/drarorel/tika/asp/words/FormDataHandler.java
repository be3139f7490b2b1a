/*
 * Treats an ffData field element as handled by passing the node builder and import settings to
 * FormFieldReader.readFormData and returning true; it returns false for any other name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class FormDataHandler extends FieldCharReader
{
	@Override
	protected final boolean readFieldElement(String name,
		XmlDocumentReaderBase builder)
	{
		switch (ffDataTags.indexOf(name))
		{
		case 0: //ffData
			FormFieldReader.readFormData(builder.getNodeBuilder(),
				builder.getImportSettings());
			return true;
		}

		return false;
	}

	private static final KeywordTable ffDataTags = new KeywordTable("ffData");
}
