/*
 * Reads content.xml from an ODT package into the reader's document. importContent walks the
 * top-level children and hands the body to importBody, which imports text, warns on other body
 * kinds and then flushes pending paragraphs into the last section. Empty sections then receive a
 * paragraph and custom page size settings are applied. Forms inside text become StyleSection
 * entries in the reader's frame styles, holding one CheckBoxControl per checkbox, while other
 * controls only warn. Every element and attribute name is matched through one shared keyword
 * table, so the case numbers in each switch are positions in that table.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class ContentImporter
{
    static void importContent(OdtReader reader) throws Exception
    {
        // Set before the part lookup, so the flag stays set even when the package has no content
        // part.
        reader.setInHeading(true);

        PackagePart contentPart = reader.getArchive().getPart("/content.xml");
        // A package without content.xml imports nothing here, and neither the section fix-up nor
        // the page settings pass runs.
        if (contentPart == null)
            return;

        ElementReader xmlReader = new ElementReader(contentPart.getStream());
        // Stored on the OdtReader so every helper below reads from this same element reader.
        reader.setXmlReader(xmlReader);

        OdtReader.warnVersionElements(reader, "document-content");

        while (xmlReader.moveToNextChild("document-content"))
        {
            // For example "body" is at position 2 and goes to importBody; scripts (3) only warns,
            // and any other child is skipped whole.
            switch(elementNames.indexOf(xmlReader.getLocalName()))
            {
            case 0: FontFaceReader.parseFontFaceDecls(reader); break;
            case 1: NodeUtils.importAutomaticStyles(reader); break;
            case 2: importBody(reader); break;
            case 3: reader.warnUnsupportedNode(1, true, "office:document-content"); break;
            default: xmlReader.skip(); break;
            }
        }

        // Both passes run after the whole body is read, since they work over the final list of
        // sections.
        addMissingParagraphs(reader);
        applySettings(reader);
    }

    private static void addMissingParagraphs(OdtReader reader) throws Exception
    {
        for(Section section : reader.getDocument().getSections())
        {
            // Each section except the last that has no paragraph receives one empty paragraph;
            // with sections A and B both empty, only A gets one.
            if (!section.isLastChild() && !section.getBody().hasParagraphs())
            {
                section.getBody().getParagraphs().add(new Paragraph(reader.getDocument()));
            }
        }
    }

    private static void applySettings(OdtReader reader)
    {
        for (Section section : reader.getDocument().getSections())
        {
            // With a custom page size, a section is marked customized only when it has no direct
            // value under key 2390, so sections that carry that value are left unchanged.
            if (reader.isCustomPageSize() && section.getSectionAttrs().getDirectAttr(2390) == null)
            {
                section.getSectionAttrs().setCustomized(true);
            }
        }

        LayoutOptions settings = reader.getDocument().getSettingsStore().layoutOptions;
        // Layout options are enabled and set to mode 2 only for a custom page size; otherwise they
        // are not touched.
        if (reader.isCustomPageSize())
        {
            settings.setEnabled(true);
            settings.setMode(2);
        }
    }

    private static void importBody(OdtReader reader) throws Exception
    {
        // Called once, before any body child is read.
        reader.applyListIndent(false, true);

        while (reader.getXmlReader().moveToNextChild("body"))
        {
            switch (elementNames.indexOf(reader.getXmlReader().getLocalName()))
            {
            // Only text (4) is imported; chart through spreadsheet (5 to 10) warn, and any other
            // child is skipped.
            case 4: importText(reader); break;
            case 5: reader.warnUnsupportedNode(1, true, "office:body"); break;
            case 6: reader.warnUnsupportedNode(1, true, "office:body"); break;
            case 7: reader.warnUnsupportedNode(1, true, "office:body"); break;
            case 8: reader.warnUnsupportedNode(1, true, "office:body"); break;
            case 9: reader.warnUnsupportedNode(1, true, "office:body"); break;
            case 10: reader.warnUnsupportedNode(1, true, "office:body"); break;
            default: reader.getXmlReader().skip(); break;
            }
        }

        // Runs after the body loop so paragraphs still on the reader's stack get placed.
        flushParagraphs(reader);
    }

    private static void flushParagraphs(OdtReader reader) throws Exception
    {
        // With nothing pending, no section is created.
        if (reader.getParagraphStack().size() <= 0)
            return;

        Section lastSection = reader.getDocument().getLastSection();
        // With no section yet, one is built from the "Standard" master page and added, so the
        // pending paragraphs have a body to go to.
        if (lastSection == null)
        {
            MasterPage masterPage = reader.getListStyles().getMasterPage("Standard");
            lastSection = SectionImporter.extractSection(masterPage);
            reader.getDocument().getSections().add(lastSection);
        }

        for (Paragraph paragraph : reader.getParagraphStack())
        {
            // Paragraphs already attached somewhere stay there; only parentless ones are appended,
            // in stack order.
            if (paragraph.getParentNode() == null)
            {
                lastSection.getBody().appendChild(paragraph);
            }
        }

        // Cleared so a later flush cannot append the same paragraphs a second time.
        reader.getParagraphStack().clear();
    }

    private static void importText(OdtReader reader) throws Exception
    {
        ElementReader xmlReader = reader.getXmlReader();
        // The current section body: null until the first content element, then carried across
        // iterations so consecutive elements share it unless ensureSection returns another.
        CompositeNode parent = null;

        // The text element's own attributes are read before the loop moves to its children.
        importTextSettings(reader);

        while (xmlReader.moveToNextChild("text"))
        {
            // Each child's style-name, or "Standard" when absent, is normalized and stored on the
            // reader before the master page is resolved from it.
            reader.setStyleName(ConversionUtil.normalizeStyleName(reader.getXmlReader().getAttribute("style-name", "Standard")));
            MasterPage masterPage = SectionProcessor.resolveCurrentStyle(reader);

            // Non-content elements do not create a section, so parent can still be null when
            // processElement receives one.
            if (!ConversionUtil.isNonContentElement(xmlReader.getLocalName()))
                parent = SectionProcessor.ensureSection(reader, masterPage, parent);

            // Elements processElement does not handle fall through here: forms are imported and
            // anything else is skipped.
            if (!SectionProcessor.processElement(reader, parent, masterPage, "office:text"))
            {
                if ("forms".equals(xmlReader.getLocalName()))
                {
                    importForms(reader);
                }
                else
                {
                    xmlReader.skip();
                }
            }
        }
    }

    private static void importTextSettings(OdtReader reader)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextAttribute())
        {
            // Only global and use-soft-page-breaks warn; other attributes on text are passed over
            // without a call.
            if ("global".equals(xmlReader.getLocalName()) || "use-soft-page-breaks".equals(xmlReader.getLocalName()))
                reader.warnUnsupportedNode(65536, false, "office:text");
        }
    }

    private static void importForms(OdtReader reader)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextAttribute())
        {
            // Only these two attributes warn; any other attribute on forms is passed over.
            if ("apply-design-mode".equals(xmlReader.getLocalName()))
                reader.warnUnsupportedNode(256, false, "office:forms");
            else if ("automatic-focus".equals(xmlReader.getLocalName()))
                reader.warnUnsupportedNode(256, false, "office:forms");
        }

        while (xmlReader.moveToNextChild("forms"))
        {
            // Only form children are imported; every other child is skipped.
            if (("form".equals(xmlReader.getLocalName())))
                importForm(reader);
            else
                xmlReader.skip();
        }
    }

    private static void importForm(OdtReader reader)
    {
        StyleSection form = new StyleSection();

        // The form's attributes are scanned before its children, matching the order the element
        // reader presents them.
        scanFormControls(reader);
        importFormControls(reader, form);

        // The form is added even when it holds no checkbox.
        reader.getFrameStyles().add(form);
    }

    private static void scanFormControls(OdtReader reader)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextAttribute())
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
            // Positions 11 through 33 (allow-deletes through type) only warn; any other name, such
            // as id, is reported as an unexpected tag on form.
            case 11: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 12: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 13: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 14: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 15: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 16: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 17: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 18: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 19: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 20: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 21: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 22: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 23: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 24: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 25: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 26: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 27: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 28: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 29: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 30: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 31: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 32: reader.warnUnsupportedNode(256, false, "office:form"); break;
            case 33: reader.warnUnsupportedNode(256, false, "office:form"); break;
            default: reader.warnUnexpectedTag("form", xmlReader.getLocalName()); break;
            }
        }
    }

    private static void importFormControls(OdtReader reader, StyleSection form)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextChild("form"))
        {
            switch(elementNames.indexOf(xmlReader.getLocalName()))
            {
            // Position 4 is text and 8 is image; 35 to 56 cover the other control kinds plus a
            // nested form, properties and event-listeners, all warned. Only checkbox (34) builds a
            // control, which is added to the form's index.
            case 4: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 8: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 34: form.getIndex().add(importCheckBox(reader)); break;
            case 35: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 36: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 37: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 38: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 39: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 40: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 41: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 42: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 43: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 44: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 45: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 46: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 47: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 48: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 49: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 50: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 51: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 52: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 53: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 54: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 55: reader.warnUnsupportedNode(1, true, "office:form"); break;
            case 56: reader.warnUnsupportedNode(1, true, "office:form"); break;
            default: xmlReader.skip(); break;
            }
        }
    }

    private static CheckBoxControl importCheckBox(OdtReader reader)
    {
        CheckBoxControl checkBox = new CheckBoxControl();
        // Attributes are read first, then children; the children only produce warnings and add
        // nothing to the control.
        importCheckBoxAttributes(reader, checkBox);
        importCheckBoxChildren(reader);
        return checkBox;
    }

    private static void importCheckBoxAttributes(OdtReader reader, CheckBoxControl checkBox)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextAttribute())
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
            // control-implementation (17) and name (26) only warn.
            case 17: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 26: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            // id is stored only under the form prefix; the same local name under any other prefix
            // warns with level 1 instead.
            case 57: if ("form".equals(xmlReader.getPrefix())) checkBox.setId(xmlReader.getValue()); else reader.warnUnsupportedNode(1, false, "form:checkbox"); break;
            // current-state and label are stored as the raw attribute text, without parsing.
            case 58: checkBox.setCurrentState(xmlReader.getValue()); break;
            case 59: checkBox.setLabel(xmlReader.getValue()); break;
            case 60: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 61: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 62: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 63: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 64: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 65: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 66: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 67: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 68: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 69: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 70: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 71: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 72: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            case 73: reader.warnUnsupportedNode(256, false, "form:checkbox"); break;
            // Any name outside the cases above, including element names such as text, is reported
            // as unexpected on checkbox.
            default: reader.warnUnexpectedTag("checkbox", xmlReader.getLocalName()); break;
            }
        }
    }

    private static void importCheckBoxChildren(OdtReader reader)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextChild("checkbox"))
        {
            // Only properties and event-listeners warn; any other child is skipped.
            if ("properties".equals(xmlReader.getLocalName()))
                reader.warnUnsupportedNode(1, true, "form:checkbox");
            else if ("event-listeners".equals(xmlReader.getLocalName()))
                reader.warnUnsupportedNode(1, true, "form:checkbox");
            else
                xmlReader.skip();
        }
    }

    /**
     * Shared by every switch in this class: a keyword's position is its case number, so inserting
     * or reordering entries shifts every case, e.g. checkbox sits at 34.
     */
    private static final KeywordTable elementNames = new KeywordTable(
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
