/*
 * Writes settings.xml for an ODT package from the document's display, view and compatibility
 * options. write opens the settings document, emits a view-settings set and then a
 * configuration-settings set, and closes the document. Each set is a sequence of typed
 * config:config-item elements. Several items are fixed values, while others mirror options that
 * SettingsReader reads back, such as ShowRedlineChanges, ZoomType, ZoomFactor, AddExternalLeading
 * and UseFormerLineSpacing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * Writes the document settings into ODF settings.xml package part.
 */
final class SettingsWriter
{
    SettingsWriter(OdtWriter context) throws Exception
    {
        mContext = context;

        // The XML writer for the settings part is created here and ended by write.
        mWriter = mContext.createXmlWriter("/settings.xml");
    }

    final void write()
    {
        mWriter.writeSettings(mContext);
        mWriter.writeStartElement("office:settings");

        writeViewSettings();
        writeConfigSettings();

        mWriter.closeElementNamed("office:settings");
        mWriter.endDocument();
    }

    private void writeViewSettings()
    {
        Document doc = mContext.getDocument();

        mWriter.writeStartElement("config:config-item-set");
        mWriter.writeAttributeIfNotEmpty("config:name", "ooo:view-settings");
        {
            writeItem("ShowRedlineChanges", "boolean", IntParser.toBooleanString(doc.getDisplaySettings().showRevisions));
            mWriter.writeStartElement("config:config-item-map-indexed");
            mWriter.writeAttributeIfNotEmpty("config:name", "Views");
            {
                mWriter.writeStartElement("config:config-item-map-entry");
                {
                    // The visible area is always written as zero; only the zoom values come from
                    // the document.
                    writeItem("VisibleLeft", "int", "0");
                    writeItem("VisibleRight", "int", "0");
                    writeItem("VisibleTop", "int", "0");
                    writeItem("VisibleBottom", "int", "0");
                    writeItem("ZoomType", "short", IntParser.toZoomTypeName(doc.getViewOptions().getZoomType()));
                    writeItem("ZoomFactor", "short", Integer.toString(doc.getViewOptions().getZoomPercent()));
                }
                mWriter.closeElementNamed("config:config-item-map-entry");
            }
            mWriter.closeElementNamed("config:config-item-map-indexed");
        }
        mWriter.closeElementNamed("config:config-item-set");
    }

    private void writeConfigSettings()
    {
        Document doc = mContext.getDocument();
        CompatibilityOptions options = mContext.getDocument().getDisplaySettings().compatibilityOptions;

        mWriter.writeStartElement("config:config-item-set");
        mWriter.writeAttributeIfNotEmpty("config:name", "ooo:configuration-settings");
        {
            writeItem("UseFormerObjectPositioning", "boolean", "false");

            // A document counts as 2013-compatible only with a compliance object, its extension
            // enabled and a compatibilityMode attribute of 15, which SettingsReader adds when
            // UseFormerTextWrapping is not false; in that case UseFormerTextWrapping is left out.
            boolean document2013Compatibility = (doc.getComplianceInfo() != null) && doc.getComplianceInfo().isExtensionEnabled()
                    && "15".equals(options.getAttributes().findByName("compatibilityMode").getValue());
            if (!document2013Compatibility)
            {
                writeItem("UseFormerTextWrapping", "boolean", "false");
            }

            writeItem("PrinterIndependentLayout", "string", "high-resolution");

            writeItem("DoNotJustifyLinesWithManualBreak", "boolean", "false");
            writeItem("IgnoreTabsAndBlanksForLineCalculation", "boolean", "true");

            // Writes the inverse of NoLeading, matching the reader, so NoLeading false writes
            // true.
            writeItem("AddExternalLeading", "boolean", IntParser.toBooleanString(!options.getNoLeading()));
            writeItem("PrinterIndependentLayout", "string", "high-resolution");
            writeItem("IgnoreFirstLineIndentInNumbering", "boolean", "false");

            if (mContext.isHyperlinkEnabled())
            {
                writeItem("AddParaSpacingToTableCells", "boolean", "true");
            }

            writeItem("UseFormerLineSpacing", "boolean", options.getApplyBreakingRules() ? "true" : "false");

            // AddParaTableSpacing is only ever written as false. When the option is true the item
            // is omitted, and the reader's default of true restores it.
            if (!options.getDoNotUseHTMLParagraphAutoSpacing())
            {
                writeItem("AddParaTableSpacing", "boolean", "false");
            }
        }
        mWriter.closeElementNamed("config:config-item-set");
    }

    /**
     * Writes one config:config-item with name and type attributes and the value as its text
     * content.
     */
    private void writeItem(String name, String type, String value)
    {
        mWriter.writeStartElement("config:config-item");
        mWriter.writeAttributeIfNotEmpty("config:name", name);
        mWriter.writeAttributeIfNotEmpty("config:type", type);
        mWriter.writeText(value);
        mWriter.closeElementNamed("config:config-item");
    }

    private OdfXmlWriter mWriter;
    private OdtWriter mContext;
}
