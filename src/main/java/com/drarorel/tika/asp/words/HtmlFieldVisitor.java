/*
 * Renders form fields as HTML controls. When roundtrip information is requested, it also marks a
 * field's start, code, separator and end with empty spans that carry -aw-field style properties.
 * All output goes through the package writer's tree builder, fetched again on each call. Pending
 * bookmark anchors are closed before a select or input element is opened.
 */
package com.drarorel.tika.asp.words;

final class HtmlFieldVisitor extends FlowFieldVisitor {
	HtmlFieldVisitor(Document document, HtmlSaveOptions saveOptions, TextRunWriter runWriter,
			HyperlinkWriterBase hyperlinkHandler, PackageWriter packageWriter, HtmlRunWriter htmlRunWriter,
			HtmlBookmarkExporter bookmarkExporter) {
		super(document, saveOptions.getExportTocPageNumbers(), saveOptions.getExportTextInputFormFieldAsText(),
				saveOptions.getExportRoundtripInformation(), runWriter, hyperlinkHandler);

		options = saveOptions;
		builder = packageWriter;
		formFieldRenderer = htmlRunWriter;
		roundtrip = bookmarkExporter;
	}

	@Override
	final int processFormField(FormField field) throws Exception {
		var type = field.getType();
		// Type 83 produces a select, 70 a text input and 71 a checkbox. Any other type throws
		// IllegalStateException.
		switch (type) {
		case 83: {
			// Outside layout mode, and when drop-downs are not exported as text, each item becomes
			// an option, and the item at the selected index is marked selected. Otherwise only the
			// selected text is written, and nothing at all when that text is empty.
			if (!options.isLayoutUpdated() && !options.getExportDropDownFormFieldAsText()) {
				roundtrip.closePendingAnchor();
				currentWriter().openElement("select", 0);
				currentWriter().addAttribute("name", field.getName());
				var index = 0;
				while (index < field.getDropDownItems().getCount()) {
					currentWriter().openElement("option", 0);
					if (index == field.getDropDownSelectedIndex()) {
						currentWriter().addAttribute("selected", "selected");
					}
					currentWriter().addText(field.getDropDownItems().get(index));
					currentWriter().endElement("option");
					index++;
				}
				currentWriter().endElement("select");
			} else {
				final var text = field.getDropDownSelectedText();
				if (text.length() != 0) {
					formFieldRenderer.writeRawText(field.getFont(), text);
				}
			}
			break;
		}
		case 70: {
			// The text input is written only when the field has no special nodes; otherwise this
			// case emits nothing.
			if (hasNoSpecialNodes(field.getField())) {
				roundtrip.closePendingAnchor();
				currentWriter().openElement("input", 1);
				currentWriter().addAttribute("type", "text");
				currentWriter().addAttribute("name", field.getName());
				// A max length of zero leaves out the maxlength attribute.
				if (field.getMaxLength() != 0) {
					currentWriter().addIntAttribute("maxlength", field.getMaxLength());
				}
				currentWriter().addAttribute("value", field.getResult());
				currentWriter().endElement("input");
			}
			break;
		}
		case 71: {
			// In layout mode the checkbox is drawn as a Wingdings glyph sized to the field's font,
			// with one character reference for checked and another for unchecked.
			if (options.isLayoutUpdated()) {
				currentWriter().openElement("span", 0);
				final var style = new StyleBlock();
				style.setFontFamily("Wingdings");
				style.setLength("font-size", field.getFont().getSize(), 4);
				builder.getTreeBuilder().addStyle(style.build());
				String symbol;
				if (!field.getChecked()) {
					symbol = "&#x6f;";
				} else {
					symbol = "&#xfd;";
				}
				currentWriter().addText(symbol);
				currentWriter().endElement("span");
			} else {
				roundtrip.closePendingAnchor();
				currentWriter().openElement("input", 1);
				currentWriter().addAttribute("type", "checkbox");
				currentWriter().addAttribute("name", field.getName());
				if (field.getChecked()) {
					currentWriter().addAttribute("checked", "checked");
				}
				currentWriter().endElement("input");
			}
			break;
		}
		default: {
			throw new IllegalStateException("Unknown form field type.");
		}
		}

		return 0;
	}

	@Override
	final void processFieldSeparator(FieldSeparator separator) {
		// The separator marker is an empty styled span, written only for roundtrip field types.
		if (isRoundtripFieldType(separator.getFieldType())) {
			currentWriter().openElement("span", 0);
			final var style = new StyleBlock();
			style.setStringValue("-aw-field-separator", "true");
			builder.getTreeBuilder().addStyle(style.build());
			currentWriter().endElement("span");
		}

		return;
	}

	@Override
	final void processFieldEnd(FieldEnd end) throws Exception {
		if (isRoundtripFieldType(end.getFieldType())) {
			currentWriter().openElement("span", 0);
			final var style = new StyleBlock();
			style.setStringValue("-aw-field-end", "true");
			builder.getTreeBuilder().addStyle(style.build());
			currentWriter().endElement("span");
		}

		// The end marker is written before the base class handles the field end, so it comes first
		// in the output.
		super.processFieldEnd(end);
		return;
	}

	@Override
	protected final void processField(Field field) throws Exception {
		// A start-marker span and a span carrying the field code are written before the base class
		// processes the field.
		if (isRoundtripFieldType(field.getType())) {
			currentWriter().openElement("span", 0);
			final var startStyle = new StyleBlock();
			startStyle.setStringValue("-aw-field-start", "true");
			builder.getTreeBuilder().addStyle(startStyle.build());
			currentWriter().endElement("span");
			currentWriter().openElement("span", 0);
			final var codeStyle = new StyleBlock();
			codeStyle.setKeyword("-aw-field-code", field.getFieldCode());
			builder.getTreeBuilder().addStyle(codeStyle.build());
			currentWriter().endElement("span");
		}

		super.processField(field);
		return;
	}

	private boolean isRoundtripFieldType(int fieldType) {
		// Requires both the roundtrip export option and one of six listed field type codes;
		// otherwise returns false.
		if (options.getExportRoundtripInformation() && (fieldType == 33 || fieldType == 26 || fieldType == 72
				|| fieldType == 3 || fieldType == 17 || fieldType == 15)) {
			return true;
		}

		return false;
	}

	private TreeBuilder currentWriter() {
		return builder.getTreeBuilder();
	}

	private PackageWriter builder;

	private HtmlRunWriter formFieldRenderer;

	private HtmlBookmarkExporter roundtrip;

	private HtmlSaveOptions options;
}
