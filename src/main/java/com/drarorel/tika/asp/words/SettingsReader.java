/*
 * Imports settings.xml from an ODF package into the document's display, view and compatibility
 * options. readSettings walks document-settings; config-item-set elements are read recursively,
 * and the Views indexed map is the only map entered. Each config-item is matched by its
 * config:name and applied, and unsupported names add warnings. A RefBoolean is passed down the
 * whole walk so that a UseFormerTextWrapping item can switch off the compatibility mode 15 marking
 * applied at the end.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.ref.RefBoolean;

final class SettingsReader
{
    static void readSettings(OdfReaderContext context) throws Exception
    {
        // This is set before the part is read, so it stays true when settings.xml is absent or has
        // no AddParaTableSpacing item.
        context.getDocument().getDisplaySettings().compatibilityOptions.setDoNotUseHTMLParagraphAutoSpacing(true);

        ZipPackagePart part = context.getPackageReader().getPart("/settings.xml");
        if (part == null)
        {
            return;
        }

        ReaderCursor reader = new ReaderCursor(part.getStream());
        // The reader is stored on the context because every helper reads through
        // context.getXmlReader().
        context.setXmlReader(reader);

        // Stays true unless the settings set UseFormerTextWrapping to false.
        boolean defaultFlag = true;

        OdfReaderContext.warnVersionTransform(context, "document-settings");

        while (reader.moveToNextChild("document-settings"))
        {
            if ("settings".equals(reader.getLocalName()))
            {
                // Each settings element starts from the value left by earlier ones, so the last
                // UseFormerTextWrapping item read wins.
                RefBoolean flagRef = new RefBoolean(defaultFlag);
                readSettingsBody(context, flagRef);
                defaultFlag = flagRef.get();
            }
            else
            {
                reader.skipElement();
            }
        }

        // Runs when no UseFormerTextWrapping item was read or the last one was true;
        // SettingsWriter leaves that item out when it finds this marking.
        if (defaultFlag)
        {
            // Mark the document as compatible with compatibility mode 15.
            Document doc = context.getDocument();
            CompatibilityOptions options = context.getDocument().getDisplaySettings().compatibilityOptions;

            // A compliance object is created when missing so that the extension can be enabled on
            // it.
            if (doc.getComplianceInfo() == null)
            {
                doc.setComplianceInfo(new DocumentCompliance());
            }

            doc.getComplianceInfo().enableExtension(true);
            doc.getComplianceInfo().ensureBasicCompliance();

            options.getAttributes().add(new Attribute("compatibilityMode", "http://schemas.microsoft.com/office/word", "15"));
        }
    }

    private static void readSettingsBody(OdfReaderContext context, RefBoolean flag)
    {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextChild("settings"))
        {
            if ("config-item-set".equals(reader.getLocalName()))
            {
                readConfigItemSet(context, flag);
            }
            else
            {
                reader.skipElement();
            }
        }
    }

    private static void readConfigItemSet(OdfReaderContext context, RefBoolean flag)
    {
        ReaderCursor reader = context.getXmlReader();

        // The set's name is not used; it only records a warning.
        while (reader.moveToNextAttribute())
        {
            if ("name".equals(reader.getLocalName()))
            {
                context.warnImportCurrentTag(65536, false, "config:config-item-set");
            }
        }

        while (reader.moveToNextChild("config-item-set"))
        {
            // ELEMENT_NAMES indexes 0 to 3 are the element names, in the order the case labels
            // use; unknown children are skipped whole.
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 0: // config-item
                    readConfigItem(context, flag);
                    break;

                case 1: // config-item-map-indexed
                    readConfigItemMapIndexed(context, flag);
                    break;

                case 2: // config-item-map-named
                    context.warnImportCurrentTag(65536, true, "config:config-item-set");
                    break;

                case 3: // config-item-set
                    readConfigItemSet(context, flag);
                    break;

                default:
                    context.getXmlReader().skipElement();
                    break;
            }
        }
    }

    private static void readConfigItemMapEntry(OdfReaderContext context, RefBoolean flag)
    {
        ReaderCursor reader = context.getXmlReader();

        while (reader.moveToNextAttribute())
        {
            if ("name".equals(reader.getLocalName()))
            {
                context.warnImportCurrentTag(65536, false, "config:config-item-map-entry");
            }
        }

        while (reader.moveToNextChild("config-item-map-entry"))
        {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName()))
            {
                case 0: // config-item
                    readConfigItem(context, flag);
                    break;

                case 1: // config-item-map-indexed
                case 2: // config-item-map-named
                    context.warnImportCurrentTag(65536, true, "config:config-item-map-entry");
                    break;

                default:
                    context.getXmlReader().skipElement();
                    break;
            }
        }
    }

    private static void readConfigItemMapIndexed(OdfReaderContext context, RefBoolean mapEntry)
    {
        ReaderCursor reader = context.getXmlReader();
        // Only a map whose config:name is Views is read; any other map adds a warning.
        String name = reader.getAttribute("name", "");

        if ("Views".equals(name))
        {
            readViewsMap(context, mapEntry);
        }
        else
        {
            context.addWarning(65536,
                    OdfReaderContext.notSupportedMessage(MessageFormatter.format(
                            "'config:config-item-map-indexed' element whose 'config:name' attribute is '{0}'", reader.getValue()))
                            + ". Import of 'config:config-item-map-indexed' elements is supported for elements whose 'config:name' attribute is 'Views' only");
        }
    }
    private static void readViewsMap(OdfReaderContext context, RefBoolean flag)
    {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextChild("config-item-map-indexed"))
        {
            if ("config-item-map-entry".equals(reader.getLocalName()))
            {
                readConfigItemMapEntry(context, flag);
            }
            else
            {
                reader.skipElement();
            }
        }
    }
    private static void readConfigItem(OdfReaderContext context, RefBoolean flag)
    {
        ReaderCursor reader = context.getXmlReader();

        CompatibilityOptions options = context.getDocument().getDisplaySettings().compatibilityOptions;

        // An item without a config:name is ignored.
        String name = reader.getAttribute("name", null);
        if (name == null)
            return;

        // Item names are looked up in the same table as element names. Indexes 4 to 11 are item
        // names, so a name at indexes 0 to 3, or one not in the table, reaches the warning.
        switch (ELEMENT_NAMES.indexOf(name))
        {
            case 4:
                flag.set(reader.readBooleanState(false));
                break;
            case 5:
                context.setDefaultFlag(reader.readBooleanState(false));
                break;
            case 6:
                context.getDocument().getDisplaySettings().showRevisions = reader.readBooleanState(false);
                break;
            case 7:
                options.setDoNotUseHTMLParagraphAutoSpacing(reader.readBooleanState(false));
                break;
            case 8:
                // AddExternalLeading is stored inverted, so true gives NoLeading false.
                options.setNoLeading(! reader.readBooleanState(false));
                break;
            case 9:
                // ZoomType and ZoomFactor are read as element integers into the view options.
                context.getDocument().getViewOptions().setZoomType(reader.readElementInt());
                break;
            case 10:
                context.getDocument().getViewOptions().setZoomPercent(reader.readElementInt());
                break;
            case 11:
                // UseFormerLineSpacing sets ApplyBreakingRules, and SettingsWriter writes the item
                // back from the same option.
                options.setApplyBreakingRules( reader.readBooleanState(false));
                break;
            default:
                context.addWarning(65536,
                        OdfReaderContext
                                .notSupportedMessage(MessageFormatter.format("'config:config-item' element whose 'config:name' attribute is '{0}'", name))
                                + ". Import of 'config:config-item' elements is supported for elements whose 'config:name' attribute is one of following values only: "
                                + "'AddParaSpacingToTableCells', 'ShowRedlineChanges', 'AddParaTableSpacing', 'AddExternalLeading', 'ZoomType', 'ZoomFactor', 'UseFormerLineSpacing'");
        }
    }

    /**
     * The switches in readConfigItemSet, readConfigItemMapEntry and readConfigItem index into this
     * table, so its order must match their case labels.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable("config-item", "config-item-map-indexed",
            "config-item-map-named", "config-item-set", "UseFormerTextWrapping", "AddParaSpacingToTableCells", "ShowRedlineChanges",
            "AddParaTableSpacing", "AddExternalLeading", "ZoomType", "ZoomFactor", "UseFormerLineSpacing");
}
