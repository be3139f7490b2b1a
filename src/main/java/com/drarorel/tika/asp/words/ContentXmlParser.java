/*
 * Reads content.xml from an ODF package into the document model. The top-level loop hands font
 * declarations, automatic styles and the body to their parsers and skips other elements. The body
 * parser walks text content, building section bodies from master pages and collecting checkbox
 * form controls into resource groups. Once the content is read, each section except the last gets
 * an empty paragraph if it has none. A protected section also switches the whole document to
 * form-field-only protection. Unsupported elements and attributes are reported through import
 * warnings and do not stop the read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class ContentXmlParser
{
	// Parses content.xml in the package.
	static void parseContent(OdfReaderContext context) throws Exception
	{
		context.setUseAltStyles(true);

		ZipPackagePart contentPart = context.getPackageReader().getPart("/content.xml");
		// A package without content.xml leaves the document untouched, and the post-processing
		// steps at the end are skipped too.
		if (contentPart == null)
			return;

		ReaderCursor reader = new ReaderCursor(contentPart.getStream());
		context.setXmlReader(reader);
		OdfReaderContext.warnVersionTransform(context, "document-content");

		while(reader.moveToNextChild("document-content"))
		{
			switch(keywordIndex.indexOf(reader.getLocalName()))
			{
				case 0: // font-face-decls
					FontFaceReader.parseFontFaceDecls(context);
					break;

				case 1: /*automatic-styles*/
					NodeUtils.parseAutomaticStyles(context);
					break;

				case 2: /*body*/
					parseBody(context);
					break;

				case 3: /*scripts*/
					// Scripts are not imported; they only raise a warning.
					context.warnImportCurrentTag(1, true, "office:document-content");
					break;

				default:
					reader.skip();
					break;
			}
		}

		// Runs after all content is read, so every section exists. For example, with three
		// sections where the second has no paragraph, only the second gets one, because the last
		// is never touched.
		addMissingParagraphs(context);
		applyDocumentSettings(context);
	}

	private static void addMissingParagraphs(OdfReaderContext context) throws Exception
	{
		for (Section section : context.getDocument().getSections())
		{
			if (!section.isLastChild() && section.getBody().getFirstParagraph() == null)
				section.getBody().getParagraphs().add(new Paragraph(context.getDocument()));
		}
	}

	private static void applyDocumentSettings(OdfReaderContext c)
	{
		for (Section s : c.getDocument().getSections())
		{
			// A section that already owns property 2390 keeps its own value. All other sections
			// are flagged protected once any protected section was seen.
			if (c.hasProtectedSection() && s.getSectionProperties().getOwn(2390) == null)
				s.getSectionProperties().setProtectedFlag(true);
		}

		// Protected sections take effect through form-field protection (2) of the document.
		if (c.hasProtectedSection())
		{
			c.getDocument().getDisplaySettings().protection.setProtection(ProtectionType.ALLOW_ONLY_FORM_FIELDS);
		}
	}

	private static void parseBody(OdfReaderContext context) throws Exception
	{
		context.applyLineSpacing(false, true);

		while(context.getXmlReader().moveToNextChild("body"))
		{
		 	switch(keywordIndex.indexOf(context.getXmlReader().getLocalName()))
			{
				case 4: // text
					parseText(context);
					break;

				case 5: // chart
				case 6: // database
				case 7: // drawing
				case 8: // image
				case 9: // presentation
				case 10: // spreadsheet
					context.warnImportCurrentTag(1, true,"office:body");
					break;

				default:
					context.getXmlReader().skip();
					break;
			}
		}

		// Runs after the body loop, so any paragraphs still without a parent are placed before
		// parseContent post-processes the sections.
		flushOrphanParagraphs(context);
	}

	private static void flushOrphanParagraphs(OdfReaderContext context) throws Exception
	{
		// With no pending paragraphs, no section is needed, so none is created.
		if (context.getParagraphs().size() <= 0)
			return;

		Section lastSection = context.getDocument().getLastSection();

		// With no section yet, one is cloned from the master page named Standard and appended,
		// giving the orphan paragraphs a home.
		if (lastSection == null)
		{
			MasterPage masterPage = context.getNumberingTable().findByName("Standard");
			lastSection = SectionImporter.cloneSectionFrom(masterPage);
			context.getDocument().getSections().add(lastSection);
		}

		for (Paragraph p : context.getParagraphs())
		{
			// Only paragraphs that are not yet attached get appended, and attached ones stay where
			// they are. The list is cleared afterwards, so a repeat call does nothing.
			if (p.getParentNode() == null)
				lastSection.getBody().appendChild(p);
		}

		context.getParagraphs().clear();
	}

	private static void parseText(OdfReaderContext context) throws Exception
	{
		ReaderCursor j = context.getXmlReader();
		CompositeNode resultNode = null;

		parseSettings(context);

		while(j.moveToNextChild("text"))
		{
			// Each child's style name defaults to Standard and is unescaped before the master page
			// is resolved from it.
			context.setStyleName(FieldUtils.decodeEscapedChars(context.getXmlReader().getAttribute("style-name", "Standard")));
			MasterPage masterPage = IndexBodyHandler.resolveMasterPage(context);

			// Index-styled elements reuse the current result node, while others may get a new
			// section body. The result carries over between iterations.
			if (!FieldUtils.isIndexStyleName(j.getLocalName()))
				resultNode = IndexBodyHandler.ensureSectionBody(context, masterPage, resultNode);

			// An element consumed by the index handler bypasses both the forms check and the skip
			// below.
			if (IndexBodyHandler.parseElement(context, resultNode, masterPage, "office:text"))
				continue;

			if ("forms".equals(j.getLocalName()))
			{
				parseForms(context);
				continue;
			}

			// Any other child is skipped whole, keeping the cursor aligned for the next sibling.
			j.skip();
		}
	}

	private static void parseSettings(OdfReaderContext context)
	{
		ReaderCursor j = context.getXmlReader();

		while (j.moveToNextAttribute())
		{
			// Skipping the global and use-soft-page-breaks attributes.
			if ("global".equals(j.getLocalName()) || "use-soft-page-breaks".equals(j.getLocalName()))
				context.warnImportCurrentTag(65536, false, "office:text");
		}
	}

	private static void parseForms(OdfReaderContext context)
	{
		ReaderCursor j = context.getXmlReader();

		while (j.moveToNextAttribute())
		{
			// Skipping the apply-design-mode and automatic-focus attributes.
			if ("apply-design-mode".equals(j.getLocalName()) || "automatic-focus".equals(j.getLocalName()))
				context.warnImportCurrentTag(256, false, "office:forms");
		}

		while (j.moveToNextChild("forms"))
		{
			if ("form".equals(j.getLocalName()))
			{
				parseForm(context);
				continue;
			}

			j.skip();
		}
	}

	private static void parseForm(OdfReaderContext context)
	{
		// Each form gets its own group, which parseFormControls adds to the font table after all
		// its controls are read.
		ResourceGroup group = new ResourceGroup();

		// Attributes are walked before child elements, the same order used by every parser in this
		// file.
		parseFormProperties(context);
		parseFormControls(context, group);
	}

	private static void parseFormProperties(OdfReaderContext context)
	{
		ReaderCursor j = context.getXmlReader();

		while (j.moveToNextAttribute())
		{
			switch (keywordIndex.indexOf(j.getLocalName()))
			{
				// office:form
				case 11: // allow-deletes
				case 12: // allow-inserts
				case 13: // allow-updates
				case 14: // apply-filter
				case 15: // command
				case 16: // command-type
				case 17: // control-implementation
				case 18: // datasource
				case 19: // detail-fields
				case 20: // enctype
				case 21: // escape-processing
				case 22: // filter
				case 23: // ignore-result
				case 24: // master-fields
				case 25: // method
				case 26: // name
				case 27: // navigation-mode
				case 28: // order
				case 29: // tab-cycle
				case 30: // target-frame
				case 31: // actuate
				case 32: // href
				case 33: // type
					// Every recognized form attribute is dropped with a warning. Names not in this
					// list get the unexpected-tag warning instead.
					context.warnImportCurrentTag(256, false, "office:form");
					break;

				default:
					context.warnUnexpectedTag("form", j.getLocalName());
					break;
			}
		}
	}

	private static void parseFormControls(OdfReaderContext c, ResourceGroup z)
	{
		ReaderCursor j = c.getXmlReader();

		while (j.moveToNextChild("form"))
		{
			switch (keywordIndex.indexOf(j.getLocalName()))
			{
				// Unsupported elements.
				case 4: // text
				case 8: // image
				case 35: // button
				case 36: // combobox
				case 37: // connection-resource
				case 38: // date
				case 39: // file
				case 40: // fixed-text
				case 41: // form
				case 42: // formatted-text
				case 43: // frame
				case 44: // generic-control
				case 45: // grid
				case 46: // hidden
				case 47: // image-frame
				case 48: // listbox
				case 49: // number
				case 50: // password
				case 51: // properties
				case 52: // radio
				case 53: // textarea
				case 54: // time
				case 55: // value-range
				case 56: // event-listeners
					// Unsupported controls, nested forms included, only raise a warning and are
					// not imported.
					c.warnImportCurrentTag(1, true, "office:form");
					break;

				case 34: // checkbox
					// A checkbox is the only control turned into a model object and kept in the
					// group.
					z.getItemList().add(parseCheckbox(c));
					break;

				default:
					j.skip();
					break;
			}
		}

		// The group is added even when it holds no checkbox.
		c.getFontTable().add(z);
	}

	private static CheckboxControl parseCheckbox(OdfReaderContext c)
	{
		CheckboxControl b = new CheckboxControl();

		parseCheckboxChildren(c, b);
		parseCheckboxEnd(c);
		return b;
	}

	private static void parseCheckboxChildren(OdfReaderContext c, CheckboxControl b)
	{
		ReaderCursor j = c.getXmlReader();

		while (j.moveToNextAttribute())
		{
			switch (keywordIndex.indexOf(j.getLocalName()))
			{
				// form:checkbox
				case 17: // control-implementation
				case 26: // name
				case 60: // data-field
				case 61: // disabled
				case 62: // image-align
				case 63: // image-position
				case 64: // is-tristate
				case 65: // linked-cell
				case 66: // printable
				case 67: // state
				case 68: // tab-index
				case 69: // tab-stop
				case 70: // title
				case 71: // value
				case 72: // visual-effect
				case 73: // bind
					c.warnImportCurrentTag(256, false, "form:checkbox");
					break;

				case 57: // id
					// Only an id in the form namespace becomes the control's id; an id with any
					// other prefix just raises a warning.
					if ("form".equals(j.getPrefix()))
					{
						b.setId(j.getValue());
						break;
					}

					c.warnImportCurrentTag(1, false, "form:checkbox");
					break;

				case 58: // current-state
					// Current state and label are stored as the raw attribute strings, without
					// checks.
					b.setCurrentState(j.getValue());
					break;

				case 59: // label
					b.setLabel(j.getValue());
					break;

				default:
					c.warnUnexpectedTag("checkbox", j.getLocalName());
					break;
			}
		}
	}

	private static void parseCheckboxEnd(OdfReaderContext c)
	{
		ReaderCursor j = c.getXmlReader();

		while (j.moveToNextChild("checkbox"))
		{
			// Properties and event-listener children raise a warning, and every other child is
			// skipped.
			if ("properties".equals(j.getLocalName()))
				c.warnImportCurrentTag(1, true, "form:checkbox");
			else if ("event-listeners".equals(j.getLocalName()))
				c.warnImportCurrentTag(1, true, "form:checkbox");
			else
				j.skip();
		}
	}

	// Keywords used to decode element and attribute names.
	private static final KeywordTable keywordIndex = new KeywordTable(
		"font-face-decls",
		"automatic-styles",
		"body",
		"scripts",

		"text",
		"chart",
		"database",
		"drawing",
		"image",
		"presentation",
		"spreadsheet",

		// Form attributes.
		"allow-deletes",
		"allow-inserts",
		"allow-updates",
		"apply-filter",
		"command",
		"command-type",
		"control-implementation",
		"datasource",
		"detail-fields",
		"enctype",
		"escape-processing",
		"filter",
		"ignore-result",
		"master-fields",
		"method",
		"name",
		"navigation-mode",
		"order",
		"tab-cycle",
		"target-frame",
		"actuate",
		"href",
		"type",

		// Form child elements.
		"checkbox",
		"button",
		"combobox",
		"connection-resource",
		"date",
		"file",
		"fixed-text",
		"form",
		"formatted-text",
		"frame",
		"generic-control",
		"grid",
		"hidden",
		"image-frame",
		"listbox",
		"number",
		"password",
		"properties",
		"radio",
		"textarea",
		"time",
		"value-range",
		"event-listeners",

		// Checkbox attributes.
		"id",
		"current-state",
		"label",
		"data-field",
		"disabled",
		"image-align",
		"image-position",
		"is-tristate",
		"linked-cell",
		"printable",
		"state",
		"tab-index",
		"tab-stop",
		"title",
		"value",
		"visual-effect",
		"bind");
}
