/*
 * Parses one w:ffData element into a new FormFieldProperties. It goes down into textInput,
 * checkBox and ddList children, then hands the filled object to the reader with pushState.
 * Children are matched by position in formTags, so case numbers follow its order. Several elements
 * fill properties with other names. calcOnExit sets Visible, and the type of helpText and
 * statusText sets Locked and Calculated. In checkBox, default sets Filled, sizeAuto sets Bordered
 * and checked sets Printed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class FormFieldReader
{
	static void readFormData(XmlReader xml,
		DocumentCompliance compatibilityOptions)
	{
		FormFieldProperties formField = new FormFieldProperties();

		while (xml.moveToNextChild("ffData"))
		{
			switch (formTags.indexOf(xml.getLocalName()))
			{
			case 0: //name
				formField.setName(xml.getAttribute("val", null));
				break;
			case 1: //enabled
				formField.setEnabled(xml.readOnOffValue());
				break;
			case 2: //calcOnExit
				formField.setVisible(xml.readOnOffValue());
				break;
			case 3: //entryMacro
				formField.setEntryMacro(xml.getAttribute("val", null));
				break;
			case 4: //exitMacro
				formField.setExitMacro(xml.getAttribute("val", null));
				break;
			case 5: //helpText
				// The flag starts true when helpText appears and becomes false only when a type
				// attribute other than "text" is present. For example, type="autoText" gives
				// false, while no type keeps true.
				formField.setLocked(true);
				while (xml.moveToNextAttribute())
				{
					switch (formTags.indexOf(xml.getLocalName()))
					{
					case 10: //type
						formField.setLocked("text".equals(xml.getValue()));
						break;
					case 11: //val
						formField.setHelpText(xml.getValue());
						break;
					default:
						xml.getLocalName(); //ignore, no warning
						break;
					}
				}
				break;
			case 6: //statusText
				// Follows the same rule as helpText, but for Calculated: true unless a type
				// attribute other than "text" is present.
				formField.setCalculated(true);
				while (xml.moveToNextAttribute())
				{
					switch (formTags.indexOf(xml.getLocalName()))
					{
					case 10: //type
						formField.setCalculated("text".equals(xml.getValue()));
						break;
					case 11: //val
						formField.setStatusText(xml.getValue());
						break;
					default:
						xml.getLocalName(); //ignore, no warning
						break;
					}
				}
				break;
			case 7: //textInput
				readTextInput(xml, formField);
				break;
			case 8: //checkBox
				readCheckBox(xml, formField, compatibilityOptions);
				break;
			case 9: //ddList
				readDropDown(xml, formField);
				break;
			default:
				xml.skipElement();
				break;
			}
		}

		// The object is pushed only after every child has been read, so it holds the complete
		// data.
		xml.pushState(formField);
	}

	private static void readTextInput(XmlReader xml,
		FormFieldProperties formField)
	{
		while (xml.moveToNextChild("textInput"))
		{
			switch (formTags.indexOf(xml.getLocalName()))
			{
			case 10: //type
				formField.setTextInputType(
					ValueConverter.parseTextInputType(xml.getAttribute("val", null)));
				break;
			case 12: //maxLength
				formField.setMaxLength(xml.readIntValue());
				break;
			case 13: //default
				formField.setTextInputDefault(xml.getAttribute("val", null));
				break;
			case 14: //format
				formField.setTextInputFormat(xml.getAttribute("val", null));
				break;
			default:
				xml.skipElement();
				break;
			}
		}
	}

	private static void readCheckBox(XmlReader xml,
		FormFieldProperties formField, DocumentCompliance compatibilityOptions)
	{
		while (xml.moveToNextChild("checkBox"))
		{
			switch (formTags.indexOf(xml.getLocalName()))
			{
			case 13: //default
				formField.setFilled(xml.readOnOffValue());
				break;
			case 15: //size
				// A size element clears Bordered and reads the width using the compliance options.
				// A later sizeAuto element can set Bordered again.
				formField.setBordered(false);
				formField.setWidth(
					xml.readIndent(compatibilityOptions));
				break;
			case 16: //sizeAuto
				formField.setBordered(xml.readOnOffValue());
				break;
			case 17: //checked
				formField.setPrinted(xml.readOnOffValue());
				break;
			default:
				xml.skipElement();
				break;
			}
		}
	}

	private static void readDropDown(XmlReader xml,
		FormFieldProperties formField)
	{
		while (xml.moveToNextChild("ddList"))
		{
			switch (formTags.indexOf(xml.getLocalName()))
			{
			case 13: //default
				// Inside ddList, default sets ResultIndex and result sets Number.
				formField.setResultIndex(xml.readIntValue());
				break;
			case 18: //result
				formField.setNumber(xml.readIntValue());
				break;
			case 19: //listEntry
				DropDownItemCollection dropDownItems = formField.getDropDownItems();
				// Entries are appended in document order, and an entry without val adds null.
				dropDownItems.add(xml.getAttribute("val", null));
				break;
			default:
				xml.skipElement();
				break;
			}
		}
	}

	/**
	 * Entries 0–9 name ffData children. Entries 10–19 are shared by the nested readers, where
	 * "type", "val" and "default" are matched in more than one context.
	 */
	private static final KeywordTable formTags = new KeywordTable(
		"name", "enabled", "calcOnExit", "entryMacro", "exitMacro", "helpText",
		"statusText", "textInput", "checkBox", "ddList",
		"type", "val", "maxLength", "default", "format", "size", "sizeAuto", "checked",
		"result", "listEntry");
}
