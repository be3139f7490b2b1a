/*
 * Static writers for document-wide settings, fed from DocumentSettings and the document's
 * variables. For DOCX, write creates the settings part and pushes its XmlWriter on the visitor. It
 * then writes the children of w:settings in schema sequence and pops the writer after the part
 * ends. writeWebSettings writes a fixed web settings part directly. For RTF, the second write
 * overload emits the revision save id table from the same rsid set. The private helpers map
 * enumerated values to their XML names and leave out values equal to their defaults, so a document
 * with default settings produces a short part.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Map;

/**
 * Writes the document-wide settings of the document part being saved: for DOCX the settings part
 * (settings.xml) of the main document or of the glossary document, for RTF the revision save id
 * table that follows the header.
 */
final class DocumentSettingsWriter
{
    private DocumentSettingsWriter()
    {
    }

    /**
     * Writes settings.xml of the document part the visitor exports, before its body, in the
     * CT_Settings order and in the form PackagePartReader reads: the view and zoom, how several
     * pages are printed on one sheet, the page borders' header and footer exclusion, the mail merge
     * settings (when there are any), revision tracking, the editing protection in force, the
     * default tab stop, the hyphenation options, different odd and even page headers, the drawing
     * grid pitch, the document-wide footnote and endnote properties, the compatibility flags and
     * settings, the document variables, the revision save ids and the theme font languages.
     * The note properties are written through the visitor with their separators: each separator
     * goes into the notes part (so the separators take the first note ids, before the notes of the
     * body) and a w:footnote or w:endnote reference to it into the settings.
     */
    static void write(OoxmlExportVisitor visitor) throws Exception
    {
        // The display settings supply every value except the variables, which come from the
        // document itself.
        DocumentBase document = visitor.getDocument();
        DocumentSettings settings = document.getDisplaySettings();
        XmlWriter writer = visitor.createPart("settings.xml",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml",
                visitor.getNameProvider().getRelationshipsNamespace() + "/settings");
        // The writer is pushed for the whole part and popped only after endDocument. This brackets
        // the calls that are given just the visitor: the mail merge settings and the note
        // references.
        visitor.pushWriter(writer);
        writer.writeSettingsRoot();

        // Elements are written in the CT_Settings sequence, which a schema-valid part must follow.
        // A new setting therefore goes where the schema places it, not at the end.
        String view = toViewName(settings.viewOptions.getViewType());
        if (view != null)
            writer.writeStringValue("w:view", view);
        writeZoom(writer, settings.viewOptions);
        // multiplePages holds a single value, so at most one of mirrorMargins (1), printTwoOnOne
        // (2), bookFoldPrinting (3) and bookFoldRevPrinting (4) is written. Any other value writes
        // none of them.
        if (settings.multiplePages == 1)
            writer.writeEmptyElement("w:mirrorMargins");
        if (settings.suppressHeaderBorder)
            writer.writeEmptyElement("w:bordersDoNotSurroundHeader");
        if (settings.suppressFooterBorder)
            writer.writeEmptyElement("w:bordersDoNotSurroundFooter");
        if (settings.mailMergeSettings != null && !settings.mailMergeSettings.isEmpty())
            new MailMergeWriter().writeMailMerge(settings.mailMergeSettings, visitor);
        if (settings.trackRevisions)
            writer.writeEmptyElement("w:trackRevisions");
        String edit = toEditName(settings.protection.getType());
        // Enforcement is always written as on. An unprotected document writes no protection
        // element.
        if (edit != null)
            writer.writeElementWithAttrs("w:documentProtection", "w:edit", edit, "w:enforcement", "1");
        // Written every time, even when the value is the default.
        writer.writeIntValue("w:defaultTabStop", settings.defaultTabStop);
        writeHyphenation(writer, settings.hyphenationOptions);
        if (settings.oddAndEvenPages)
            writer.writeEmptyElement("w:evenAndOddHeaders");
        if (settings.multiplePages == 4)
            writer.writeEmptyElement("w:bookFoldRevPrinting");
        if (settings.multiplePages == 3)
            writer.writeEmptyElement("w:bookFoldPrinting");
        // The drawing grid pitch, in twips; 180 is the settings' default.
        if (settings.gridSpacingX != 180)
            writer.writeIntValue("w:drawingGridHorizontalSpacing", settings.gridSpacingX);
        if (settings.gridSpacingY != 180)
            writer.writeIntValue("w:drawingGridVerticalSpacing", settings.gridSpacingY);
        if (settings.multiplePages == 2)
            writer.writeEmptyElement("w:printTwoOnOne");

        visitor.writeNoteReferences(settings.sectionFormat, true);

        // Compatibility, variables, rsids and theme font languages follow the note properties in
        // that order, as the schema sequence requires.
        writeCompatibility(writer, settings.compatibilityOptions, visitor.getCompatibilityMode());
        writeVariables(writer, document.getVariables());
        writeRsids(writer, settings);
        writeThemeFontLang(writer, settings.styleOptions);

        writer.endDocument();
        visitor.popWriter();
    }

    /**
     * Writes the web settings part (webSettings.xml) of the main document, before its body: the
     * document is optimized for browsers and may use PNG images.
     */
    static void writeWebSettings(MainDocumentWriter writer) throws Exception
    {
        // Unlike the settings part, this part is written straight to its own XmlWriter without
        // being pushed on the visitor. It holds nothing but the two fixed flags.
        XmlWriter webSettings = writer.createPart("webSettings.xml",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.webSettings+xml",
                writer.getNameProvider().getWebSettingsRelationship());
        webSettings.writeWebSettingsRoot();
        webSettings.writeEmptyElement("w:optimizeForBrowser");
        webSettings.writeEmptyElement("w:allowPNG");
        webSettings.endDocument();
    }

    /**
     * Writes the revision save id table of an RTF document ({\*\rsidtbl \rsidN ...}), which the
     * reader collects back into the document's revision save ids. Nothing is written when the
     * document has none.
     */
    static void write(RtfWriterContext context) throws Exception
    {
        // The table is written only when the set holds ids. The root id is never part of the RTF
        // table.
        RsidSet rsids = context.getDocument().getDisplaySettings().rsidSet;
        if (rsids.getCount() == 0)
            return;
        RtfTokenWriter writer = context.getWriter();
        writer.newLine();
        writer.writeIgnorableDestination("\\rsidtbl");
        // One \rsid control word is written per id, in set order.
        for (int i = 0; i < rsids.getCount(); i++)
            writer.writeControlWordValue("\\rsid", rsids.get(i));
        // This closes the ignorable destination group opened above.
        writer.closeGroupFromEnd();
    }

    /**
     * The w:view value of a view type (the inverse of PackagePartReader.toViewType), or null for
     * none. NORMAL is the view options' default, which a document without w:view also reads as,
     * so it is not written (written, it would open every such document in draft view).
     */
    private static String toViewName(int viewType)
    {
        switch (viewType)
        {
            case ViewType.PAGE_LAYOUT:
                return "print";
            case ViewType.OUTLINE:
                return "outline";
            case ViewType.WEB:
                return "web";
            default:
                return null;
        }
    }

    /** w:zoom with its percentage and, for a zoom to the page or the text, its w:val. */
    private static void writeZoom(XmlWriter writer, ViewOptions viewOptions)
    {
        String type;
        // Zoom types other than the three listed write only the percentage.
        switch (viewOptions.getZoomType())
        {
            case ZoomType.FULL_PAGE:
                type = "fullPage";
                break;
            case ZoomType.PAGE_WIDTH:
                type = "bestFit";
                break;
            case ZoomType.TEXT_FIT:
                type = "textFit";
                break;
            default:
                type = null;
                break;
        }
        // The percentage is always written, whatever the zoom type. For example, FULL_PAGE at 100
        // writes w:val fullPage and w:percent 100.
        String percent = Integer.toString(viewOptions.getZoomPercent());
        if (type == null)
            writer.writeElementWithAttrs("w:zoom", "w:percent", percent);
        else
            writer.writeElementWithAttrs("w:zoom", "w:val", type, "w:percent", percent);
    }

    /** The hyphenation options that differ from their defaults (off, no limit, 360 twips, caps hyphenated). */
    private static void writeHyphenation(XmlWriter writer, HyphenationOptions options)
    {
        if (options.getAutoHyphenation())
            writer.writeEmptyElement("w:autoHyphenation");
        if (options.getConsecutiveHyphenLimit() != 0)
            writer.writeIntValue("w:consecutiveHyphenLimit", options.getConsecutiveHyphenLimit());
        if (options.getHyphenationZone() != 360)
            writer.writeIntValue("w:hyphenationZone", options.getHyphenationZone());
        if (!options.getHyphenateCaps())
            writer.writeEmptyElement("w:doNotHyphenateCaps");
    }

    /** The w:edit value of a protection type in force, or null when the document is not protected. */
    private static String toEditName(int protectionType)
    {
        // Protection types not listed here, including no protection, give null.
        switch (protectionType)
        {
            case ProtectionType.ALLOW_ONLY_REVISIONS:
                return "trackedChanges";
            case ProtectionType.ALLOW_ONLY_COMMENTS:
                return "comments";
            case ProtectionType.ALLOW_ONLY_FORM_FIELDS:
                return "forms";
            case ProtectionType.READ_ONLY:
                return "readOnly";
            default:
                return null;
        }
    }

    /**
     * w:compat with the flags that are on, the compatSetting entries read from the document, then
     * the compatibility mode the document is written for (which replaces a stored one). Without a
     * compatibility mode only the flags are written: the compliance written then has no compatSetting.
     */
    private static void writeCompatibility(XmlWriter writer, CompatibilityOptions options, int compatibilityMode)
    {
        // The flags the options model, in the CT_Compat order.
        String[] names = {"noLeading", "noColumnBalance", "balanceSingleByteDoubleByteWidth", "doNotLeaveBackslashAlone",
                "doNotExpandShiftReturn", "truncateFontHeightsLikeWP6", "usePrinterMetrics", "shapeLayoutLikeWW8",
                "doNotUseHTMLParagraphAutoSpacing", "applyBreakingRules", "useFELayout", "doNotUseIndentAsNumberingTabStop",
                "autofitToFirstFixedWidthCell", "splitPgBreakAndParaMark", "doNotVertAlignInTxbx"};
        // names and flags are parallel arrays: entry i of names is the element name for entry i of
        // flags. A new flag must be added at the same position in both.
        boolean[] flags = {options.getNoLeading(), options.getNoColumnBalance(), options.getBalanceSingleByteDoubleByteWidth(),
                options.getDoNotLeaveBackslashAlone(), options.getDoNotExpandShiftReturn(), options.getTruncateFontHeightsLikeWP6(),
                options.getUsePrinterMetrics(), options.getShapeLayoutLikeWW8(), options.getDoNotUseHTMLParagraphAutoSpacing(),
                options.getApplyBreakingRules(), options.getUseFELayout(), options.getDoNotUseIndentAsNumberingTabStop(),
                options.getAutofitToFirstFixedWidthCell(), options.getSplitPgBreakAndParaMark(), options.getDoNotVertAlignInTxbx()};
        boolean anyFlag = false;
        for (boolean flag : flags)
            anyFlag |= flag;
        // Example: mode 0 with no flag set writes no w:compat at all. Mode 0 with noLeading on
        // writes a w:compat holding only w:noLeading.
        if (compatibilityMode <= 0 && !anyFlag)
            return;
        writer.writeStartElement("w:compat");
        for (int i = 0; i < names.length; i++)
            if (flags[i])
                writer.writeEmptyElement("w:" + names[i]);
        if (compatibilityMode <= 0)
        {
            writer.endElement();
            return;
        }
        AttributeList attributes = options.getAttributes();
        for (int i = 0; i < attributes.getCount(); i++)
        {
            Attribute attribute = attributes.getItem(i);
            // Any stored compatibilityMode entry is skipped, so only the mode passed in is
            // written, once and last. For example, a stored 14 and a mode of 15 write only 15.
            if (!"compatibilityMode".equals(attribute.getName()))
                writeCompatSetting(writer, attribute.getName(), attribute.getUri(), attribute.getValue());
        }
        writeCompatSetting(writer, "compatibilityMode", "http://schemas.microsoft.com/office/word",
                Integer.toString(compatibilityMode));
        writer.endElement();
    }

    private static void writeCompatSetting(XmlWriter writer, String name, String uri, String value)
    {
        // A null uri or value becomes an empty attribute instead of being left out.
        writer.writeElementWithAttrs("w:compatSetting", "w:name", name, "w:uri", uri == null ? "" : uri,
                "w:val", value == null ? "" : value);
    }

    /** w:themeFontLang with the theme font languages that are set (1024, the neutral language, is not). */
    private static void writeThemeFontLang(XmlWriter writer, StyleOptions options)
    {
        // Each of the three languages is formatted on its own. The element is written when at
        // least one is set, and the unset ones are passed as null.
        String val = themeLanguage(options.themeLang);
        String eastAsia = themeLanguage(options.themeLangFe);
        String bidi = themeLanguage(options.themeLangCs);
        if (val != null || eastAsia != null || bidi != null)
            writer.writeElementWithAttrs("w:themeFontLang", "w:val", val, "w:eastAsia", eastAsia, "w:bidi", bidi);
    }

    private static String themeLanguage(int localeId)
    {
        if (localeId == 1024)
            return null;
        // The first formatting call is preferred. The second is used only when the first gives no
        // tag.
        String tag = BooleanParser.formatLocaleId(localeId, true);
        return StringUtil2.isNotEmpty(tag) ? tag : BooleanParser.formatLocaleId(localeId, false);
    }

    /** w:docVars with a w:docVar (name, value) for each document variable. */
    private static void writeVariables(XmlWriter writer, VariableCollection variables)
    {
        if (variables == null || variables.getCount() == 0)
            return;
        writer.writeStartElement("w:docVars");
        // Variables are written in the collection's iteration order, and a null value becomes an
        // empty w:val.
        for (Map.Entry<String, String> variable : variables)
            writer.writeElementWithAttrs("w:docVar", "w:name", variable.getKey(), "w:val",
                    variable.getValue() == null ? "" : variable.getValue());
        writer.endElement();
    }

    /** w:rsids: the root revision save id, then every id of the document, in hexadecimal. */
    private static void writeRsids(XmlWriter writer, DocumentSettings settings)
    {
        // A root of 0 counts as no root. The element is left out only when there is neither a root
        // nor any id.
        if (settings.rsidRoot == 0 && settings.rsidSet.getCount() == 0)
            return;
        writer.writeStartElement("w:rsids");
        if (settings.rsidRoot != 0)
            writer.writeStringValue("w:rsidRoot", IntParser.intToHex(settings.rsidRoot));
        for (int i = 0; i < settings.rsidSet.getCount(); i++)
            writer.writeStringValue("w:rsid", IntParser.intToHex(settings.rsidSet.get(i)));
        writer.endElement();
    }
}
