/*
 * XML writer for HTML output that emits the doctype and root element according to the HTML version
 * code in the options. It also tracks which elements are open. Three stacks follow element
 * nesting: tag names, used to close everything at the end; saved pretty-format states; and
 * preserve flags. The last two are pushed and popped only when pretty formatting is on.
 * openTagPreserving sets a one-shot flag that turns pretty formatting off inside the non-block
 * children of that element.
 */
package com.drarorel.tika.asp.words;

final class HtmlDocumentWriter extends WordXmlWriter {
	HtmlDocumentWriter(com.drarorel.tika.asp.words.internal.InputSource input, HtmlSaveOptions options) throws Exception {
		super(input, com.drarorel.tika.asp.words.internal.XmlEntityEncoder.wrap(options.getEncodingHolder()),
				options.getPrettyFormat(), true);

		saveOptions = options;
		tagStack = new com.drarorel.tika.asp.words.internal.ObjectStack<String>();
		prettyFormatStack = new com.drarorel.tika.asp.words.internal.ObjectStack<Boolean>();
		preserveStack = new com.drarorel.tika.asp.words.internal.ObjectStack<Boolean>();
	}

	@Override
	public final void startInlineElement(String name) {
		// Code 0 writes only the root element, with an optional Office namespace. Codes 1 and 3
		// write an XHTML doctype and namespace. Code 2 writes a doctype without identifiers. Any
		// other code writes nothing.
		switch (saveOptions.getHtmlVersionCode()) {
		case 0: {
			writeStartElement(name);
			if (saveOptions.getExportDocumentProperties()) {
				writeAttributeIfNotEmpty("xmlns:o", "urn:schemas-microsoft-com:office:office");
			}
			break;
		}
		case 1:
		case 3: {
			setNoIndent(false);

			final String pid;
			final String sid;

			// The layout flag selects the XHTML 1.1 identifiers instead of 1.0 Transitional.
			if (!saveOptions.isLayoutUpdated()) {
				pid = "-//W3C//DTD XHTML 1.0 Transitional//EN";
				sid = "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd";
			} else {
				pid = "-//W3C//DTD XHTML 1.1//EN";
				sid = "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd";
			}

			writeDocType(name, pid, sid, null);
			writeStartElement(name);
			writeAttributeIfNotEmpty("xmlns", "http://www.w3.org/1999/xhtml");
			if (saveOptions.getExportDocumentProperties()) {
				writeAttributeIfNotEmpty("xmlns:o", "urn:schemas-microsoft-com:office:office");
			}
			break;
		}
		case 2: {
			writeDocType(name, null, null, null);
			writeStartElement(name);
			break;
		}
		default:
		}
	}

	@Override
	public final void endDocument() {
		switch (saveOptions.getHtmlVersionCode()) {
		case 1:
		case 3: {
			super.endDocument();
			break;
		}
		default: {
			// For versions other than 1 and 3, every element still on the tag stack is closed
			// before flushing.
			while (tagStack.size() != 0) {
				endElement();
			}
			flush();
		}
		}

		return;
	}

	final void openTagPreserving(String name, boolean preserve) {
		// Read by the next onStartElementEnd, which pushes the flag for that element and then
		// clears it.
		preserveNext = preserve;
		writeStartElement(name);
	}

	final void writeConditionalStart(String condition) {
		final var text = com.drarorel.tika.asp.words.internal.MessageFormatter.format("<!--[if {0}]>", condition);
		writeRaw(text, true);
	}

	@Override
	protected final void onStartElement(String name) {
		super.onStartElement(name);
		// Block elements switch the configured pretty formatting back on, even inside a preserving
		// ancestor.
		if (saveOptions.getPrettyFormat() && isBlockElement(name)) {
			setPrettyFormat(saveOptions.getPrettyFormat());
		}

		return;
	}

	@Override
	protected final void onStartElementEnd(String name) {
		super.onStartElementEnd(name);
		if (saveOptions.getPrettyFormat()) {
			// A non-block element whose parent was opened as preserving gets pretty formatting
			// turned off. The state is pushed so onEndElement can restore the parent's setting.
			if (!isBlockElement(name) && (preserveStack.size() != 0) && preserveStack.peek().booleanValue()) {
				setPrettyFormat(false);
			}

			prettyFormatStack.push(getPrettyFormat());
			preserveStack.push(preserveNext);
			preserveNext = false;
		}

		// Pushed whether or not pretty formatting is on, because endDocument uses this stack to
		// close the remaining tags.
		tagStack.push(name);
		return;
	}

	@Override
	protected final void onEndElement() {
		super.onEndElement();
		if (saveOptions.getPrettyFormat()) {
			setPrettyFormat(prettyFormatStack.pop().booleanValue());
			preserveStack.pop();
		}

		tagStack.pop();
		return;
	}

	private static boolean isBlockElement(String name) {
		// Only ol, ul, div, p and li count as block elements.
		if (!"ol".equals(name) && !"ul".equals(name) && !"div".equals(name) && !"p".equals(name)
				&& !"li".equals(name)) {
			return false;
		}

		return true;
	}

	private boolean preserveNext;

	private com.drarorel.tika.asp.words.internal.ObjectStack<String> tagStack;

	private com.drarorel.tika.asp.words.internal.ObjectStack<Boolean> prettyFormatStack;

	private com.drarorel.tika.asp.words.internal.ObjectStack<Boolean> preserveStack;

	private HtmlSaveOptions saveOptions;
}
