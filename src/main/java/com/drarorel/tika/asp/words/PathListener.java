package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

final class PathListener {
    PathListener(DocumentShapeState pathContext) {
        mPathContext = pathContext;
    }

    /// <summary>
    /// Removes invalid Xml parts from the list.
    /// Replaces non-guid Ids for CustomXmlPart.
    /// </summary>
    final void fixCustomXmlIds(Document doc) throws Exception {
        // Malformed parts are dropped on any OOXML save, even when the format group check below
        // returns early.
        if (mPathContext.saveOptions instanceof OoxmlSaveOptions)
            removeInvalidCustomXmlParts(doc);

        // Id replacement applies only to format group A; updateMappingStoreIds checks the same
        // condition.
        if (!mPathContext.isFormatGroupA())
            return;

        // Old Ids are mapped to the new ones so that XML mappings can be updated later.
        mReplacedIds.clear();
        ArrayList<CustomXmlPart> invalidIdList;
        for (CustomXmlPart customPart : invalidIdList = collectGuidCustomXmlParts(doc)) {
            // With compliance 0 the id is kept and only a warning is raised; otherwise a new
            // upper-case id replaces it.
            if (getCompliance() != OoxmlCompliance.ECMA_376_2006) {
                String oldId = customPart.getId();
                customPart.setId(ClassId.newId().format("B").toUpperCase());
                // The old-to-new pair is used by updateMappingStoreIds, so this must run before
                // mappings are processed.
                mReplacedIds.put(oldId, customPart.getId());

                addWarning(65536, 17, MessageFormatter.format(
                        "The Id property of a custom XML part has been changed from '{0}' to '{1}' to comply with OOXML specification requirements.",
                        oldId, customPart.getId()));
            } else {
                addWarning(268435456, 17, MessageFormatter.format(
                        "The Id property of a custom XML part has a non-GUID value: '{0}'. The latest versions of Microsoft Word may fail on opening this document.",
                        customPart.getId()));
            }
        }
    }

    /// <summary>
    /// Updates the StoreItemId values in a list of XmlMapping.
    /// </summary>
    /// <param name="sdt">A <see cref="StructuredDocumentTag"/> containing mappings to process.</param>
    /// <remarks>
    /// Since Ids were changed for custom parts, we need to remap the corresponding references in the document.
    /// </remarks>
    final void updateMappingStoreIds(StructuredDocumentTag sdt) throws Exception {
        if (!mPathContext.isFormatGroupA())
            return;

        XmlMapping mapping;
        if ((mapping = sdt.getXmlMapping()).isEmpty()) {
            return;
        } else if (mapping.getCustomXmlPart() == null) {
            if (mReplacedIds.containsKey(mapping.getStoreItemId()))
                mapping.setStoreItemId(mReplacedIds.get(mapping.getStoreItemId()));
        } else {
            // With a resolved part, date controls rewrite the mapped value in their display
            // format.
            if (sdt.isDateTimeFormatted())
                mapping.setValue(sdt.getFullDateInternal().format(sdt.getDateDisplayFormat()));
        }
    }

    /**
     * Removes Xml parts with invalid contents.
     */
    private void removeInvalidCustomXmlParts(Document doc) throws Exception {
        // Walks backwards so that removeAt(i) does not shift parts that have not been checked yet.
        for (int i = doc.getCustomXmlParts().getCount() - 1; i >= 0; i--) {
            CustomXmlPart part = doc.getCustomXmlParts().get(i);
            if (!part.isWellFormed()) {
                doc.getCustomXmlParts().removeAt(i);
                addWarning(255, 17,
                        MessageFormatter.format("Custom XML part with id={0} has invalid content and was removed.", part.getId()));
            }
        }
    }

    /**
     * Collects CustomXmlParts with non-Guid values for Id property.
     */
    private static ArrayList<CustomXmlPart> collectGuidCustomXmlParts(Document doc) {
        // Keeps only parts with a non-empty id that fails guidPattern; parts with an empty id are
        // never listed.
        ArrayList<CustomXmlPart> guidPartList = new ArrayList<CustomXmlPart>();
        for (CustomXmlPart customXmlPart : doc.getCustomXmlParts()) {
            if (StringUtil2.isNotEmpty(customXmlPart.getId())) {
                String copy;
                if (!guidPattern.isMatch(copy = customXmlPart.getId()))
                    NodeUtils.addItem(guidPartList, customXmlPart);
            }
        }
        return guidPartList;
    }

    private void addWarning(int warningType, int warningSource, String description) {
        if (mPathContext.document.getWarningCallback() != null)
            mPathContext.document.getWarningCallback().warning(
                    new WarningInfo(warningType, WarningSource.VALIDATOR, description));
    }

    private int getCompliance() {
        return DocumentCompliance.resolveCompliance(mPathContext.document.getComplianceInfo(),
                NodeUtils.asType(mPathContext.saveOptions, OoxmlSaveOptions.class));
    }

    private DocumentShapeState mPathContext;
    /// <summary>
    /// Contains a match between old and new replaced Id of custom parts.
    /// </summary>
    private EndMarkerMap<String> mReplacedIds = new EndMarkerMap<String>();
    /**
     * Braces and dashes are optional: "{3F2504E0-4F89-11D3-9A0C-0305E82C3301}" and
     * "3F2504E04F8911D39A0C0305E82C3301" both match.
     */
    private static RegexPattern guidPattern = new RegexPattern("^[{|(]?[0-9A-F]{8}[-]?([0-9A-F]{4}[-]?){3}[0-9A-F]{12}[)|}]?$", 66);
}
