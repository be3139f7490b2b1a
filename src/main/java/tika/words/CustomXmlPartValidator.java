/*
 * Checks custom XML parts before saving. With OOXML save options, parts that are not well formed
 * are removed with a warning. For legacy formats, parts whose non-empty Id is not GUID-shaped
 * either get a fresh GUID Id or only a warning, depending on the resolved compliance. Replaced Ids
 * are kept in idMap, so updateXmlMapping, called afterwards for each structured document tag, can
 * repoint mappings that still name the old Id.
 */
package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

/**
 * Performs validation and update operations with custom xml parts.
 */
final class CustomXmlPartValidator {
    CustomXmlPartValidator(ShapeSaver exportContext) {
        this.exportContext = exportContext;
    }

    /**
     * Processes all custom xml parts in the specified document.
     */
    final void processDocument(Document document) throws Exception {
        if (exportContext.saveOptions instanceof OoxmlSaveOptions)
            removeInvalidParts(document);

        if (!exportContext.isLegacyFormat())
            return;

        // Clearing here keeps remaps from an earlier document from applying to this one.
        idMap.clear();
        for (CustomXmlPart part : collectGuidParts(document)) {
            // A compliance of 0 keeps the Id and only warns; any other value replaces the Id.
            if (getCompliance() != 0) {
                String originId = part.getId();
                part.setId(BinaryAttrValue.newGuid().toGuidString("B").toUpperCase());
                // Maps the old Id to the new one; updateXmlMapping reads this back.
                idMap.add(originId, part.getId());
                reportWarning(65536, 17,
                        MessageFormatter.format("The Id property of a custom XML part has been changed from '{0}' to '{1}' to comply with OOXML specification requirements.",
                                originId, part.getId()));
            } else
                reportWarning(268435456, 17,
                        MessageFormatter.format("The Id property of a custom XML part has a non-GUID value: '{0}'. The latest versions of Microsoft Word may fail on opening this document.",
                                part.getId()));
        }
    }

    /**
     * Updates xml mapping according to the changes made in the custom xml parts validation routines.
     */
    final void updateXmlMapping(StructuredDocumentTag tag) throws Exception {
        // Ids are only rewritten for legacy formats, so other formats need no mapping change.
        if (!exportContext.isLegacyFormat())
            return;

        XmlMapping xmlMapping;

        if ((xmlMapping = tag.getXmlMapping()).isEmpty())
            return;

        // A mapping not bound to a part still refers to it by store item Id. If that Id was
        // replaced, the mapping is pointed at the new one.
        if (xmlMapping.getCustomXmlPart() == null) {
            if (idMap.containsKey(xmlMapping.getStoreItemId()))
                xmlMapping.setStoreItemId(idMap.get(xmlMapping.getStoreItemId()));
        } else {
            // For a bound mapping whose tag has a full date, the mapping value is rewritten as
            // that date in the tag's display format.
            if (tag.hasFullDate())
                xmlMapping.setValue(tag.getFullDateRaw().formatDate(tag.getDateDisplayFormat()));
        }
    }

    private void removeInvalidParts(Document document) throws Exception {
        // Iterating from the end keeps the indices of unvisited parts valid after removeAt.
        for (int i = document.getCustomXmlParts().getCount() - 1; i >= 0; i--) {
            CustomXmlPart part;

            if (!(part = document.getCustomXmlParts().get(i)).isWellFormed()) {
                document.getCustomXmlParts().removeAt(i);
                reportWarning(255, 17,
                        MessageFormatter.format("Custom XML part with id={0} has invalid content and was removed.", part.getId()));
            }
        }
    }

    private static ArrayList<CustomXmlPart> collectGuidParts(Document document) {
        ArrayList<CustomXmlPart> retval = new ArrayList<CustomXmlPart>();

        for (CustomXmlPart part : document.getCustomXmlParts()) {
            CustomXmlPart customXmlPart;

            // Parts with an empty Id are not collected, so they are neither renamed nor reported.
            if (StringUtil.isNotEmpty((customXmlPart = part).getId())) {
                String guid = customXmlPart.getId();
                if (!guidPattern.isMatch(guid))
                    CollectionUtil.addItem(retval, customXmlPart);
            }
        }

        return retval;
    }

    private void reportWarning(int type, int source, String description) {
        // Without a callback the warning is dropped.
        if (exportContext.document.getWarningCallback() != null)
            exportContext.document.getWarningCallback().warning(new WarningInfo(type, 17, description));
    }

    private int getCompliance() {
        return SaveCompliance.resolveCompliance(exportContext.document.getCompliancePolicy(),
                CollectionUtil.safeCast(exportContext.saveOptions, OoxmlSaveOptions.class));
    }

    private ExtensionList<String> idMap = new ExtensionList<String>();
    private ShapeSaver exportContext;

    /**
     * Accepts 32 hex digits grouped 8-4-4-4-12, with optional hyphens and optional surrounding
     * brackets. For example, "{12345678-1234-1234-1234-123456789ABC}" matches and is left alone,
     * while "item1" fails and is collected.
     */
    private static RegexPattern guidPattern = new RegexPattern("^[{|(]?[0-9A-F]{8}[-]?([0-9A-F]{4}[-]?){3}[0-9A-F]{12}[)|}]?$", 66);
}
