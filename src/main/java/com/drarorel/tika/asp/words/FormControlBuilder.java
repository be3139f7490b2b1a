/*
 * Turns HTML input and select elements into document form controls through the builder and style
 * applier it is given. buildControl reads the shared attributes, maps the input type to a case,
 * and hands off to the abstract add methods that subclasses implement. Radio buttons, reset,
 * submit and button inputs are handled here instead: the three button types become MACROBUTTON
 * fields, and radios become embedded OLE objects. The radio data bytes and a control counter are
 * kept per instance, so one builder should serve one document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

abstract class FormControlBuilder
{
	protected FormControlBuilder(DocumentBuilder builder, StyleApplier styleApplier)
	{
		this.builder = builder;
		this.styleApplier = styleApplier;
	}

	final void buildControl(HtmlDomElement element, String type) throws Exception
	{
		String name = element.getAttributeMap().getAttributeValue("name", "");
		String value = element.getAttributeMap().getAttributeValue("value", "");
		// A missing or unparseable maxlength is read as 0.
		int maxLength = element.getAttributeMap().getIntAttribute("maxlength", 0);
		boolean disabled = element.getAttributeMap().findAttribute("disabled") != null;
		boolean readOnly = element.getAttributeMap().findAttribute("readonly") != null;
		// Only the presence of disabled or readonly counts, not their values, so disabled="false"
		// still makes the control non-editable.
		boolean editable = (disabled || readOnly) ? false : true;
		switch (TYPE_NAMES.indexOf(type))
		{
			case 0: // checkbox
				addCheckBox(name, disabled, editable, element.getAttributeMap().findAttribute("checked") != null);
				return;
			case 1: // date
				addDateControl(name, editable, value, maxLength);
				return;
			case 2: // radio
				buildRadioButton(element);
				return;
			case 3: // reset
				// The builder's font is set from the paragraph mark before the field is inserted,
				// so the button text takes that formatting.
				getStyleApplier().applyFont(getBuilder().getFont(), getBuilder().getCurrentParagraph().buildParaMarkRunProps(0));
				getBuilder().insertField("MACROBUTTON ResetFormField [" + value + "]");
				return;
			case 4: // submit
			case 5: // button
				getStyleApplier().applyFont(getBuilder().getFont(), getBuilder().getCurrentParagraph().buildParaMarkRunProps(0));
				getBuilder().insertField("MACROBUTTON DoFieldClick  [" + value + "]");
				return;
			// Hidden inputs produce nothing.
			case 6: // hidden
				return;
			// Any type not in TYPE_NAMES, for example text or password, becomes a plain text
			// input.
			default:
				addTextInput(name, value, editable, maxLength);
				return;
		}
	}

	final void buildDropDown(HtmlDomElement element, ArrayList<ValueToken> options) throws Exception
	{
		// A select without a name attribute is named "dropdown".
		String name = element.getAttributeMap().getAttributeValue("name", "dropdown");
		boolean disabled = element.getAttributeMap().findAttribute("disabled") != null;
		boolean readOnly = element.getAttributeMap().findAttribute("readonly") != null;
		boolean editable = (disabled || readOnly) ? false : true;
		addDropDown(name, editable, options);
	}

	protected abstract void addDateControl(String name, boolean editable, String value, int maxLength) throws Exception;

	protected abstract void addCheckBox(String name, boolean disabled, boolean editable, boolean isCheckedByDefault) throws Exception;

	protected abstract void addTextInput(String name, String value, boolean editable, int maxLength) throws Exception;

	protected abstract void addDropDown(String name, boolean editable, Iterable<ValueToken> options) throws Exception;

	protected final DocumentBuilder getBuilder()
	{
		return builder;
	}

	protected final StyleApplier getStyleApplier()
	{
		return styleApplier;
	}

	// Radio buttons are inserted as OLE controls built from a copy of the input element.
	private void buildRadioButton(HtmlDomElement element) throws Exception
	{
		boolean checked = element.getAttributeMap().findAttribute("checked") != null;
		byte[] series = getCachedBytes(getBuilder().getDocument(), checked);
		HtmlDomElement reconstructedInput = new HtmlDomElement("input");
		reconstructedInput.getAttributeMap().add(new DomAttribute("type", "radio"));
		// Only this fixed set of attributes is copied onto the new input, and type is always
		// radio. A checked attribute is rewritten to checked="true" whatever its original value.
		for (String name : new String[]{"name", "disabled", "checked", "value", "required", "form", "alt"})
		{
			DomAttribute attribute;
			if ((attribute = element.getAttributeMap().findAttribute(name)) != null)
			{
				if ("checked".equals(name))
				{
					attribute = new DomAttribute("checked", "true");
				}
				reconstructedInput.getAttributeMap().add(attribute);
			}
		}
		// The counter is incremented before use, so the first radio of a builder is named
		// DefOcxName1, the next DefOcxName2, and so on.
		getBuilder().insertOleFormat(new OleObjectEmbedding(MessageFormatter.format("DefOcxName{0}", Integer.valueOf(++controlCounter)), 2, reconstructedInput.getOuterXml()), new ByteBuffer2(series));
	}

	/**
	 * Each of the two byte arrays is built once, on first need, and reused after that. The cache
	 * depends only on the checked state, so the document passed on later calls is not used.
	 */
	private byte[] getCachedBytes(Document document, boolean checked) throws Exception
	{
		if (checked)
		{
			if (checkedBytes == null)
			{
				checkedBytes = NodeUtils.createRadioButtonData(document, true);
			}
			return checkedBytes;
		}
		if (uncheckedBytes == null)
		{
			uncheckedBytes = NodeUtils.createRadioButtonData(document, false);
		}
		return uncheckedBytes;
	}

	private static final KeywordTable TYPE_NAMES = new KeywordTable("checkbox", "date", "radio", "reset", "submit", "button", "hidden");
	private DocumentBuilder builder;
	private byte[] checkedBytes;
	private int controlCounter;
	private StyleApplier styleApplier;
	private byte[] uncheckedBytes;
}
