/*
 * Reads a document's web settings part into its display settings and related objects. readSettings
 * opens the part through the reader's web settings relationship and walks the children of
 * webSettings, dispatching on each element's position in a keyword table. Framesets and divisions
 * go to their own readers, and each other known element sets one display setting. Unknown elements
 * are skipped, and the reader is popped after the loop.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class WebSettingsReader
{
    static void readSettings(final AbstractDocumentReader abstractDocumentReader) throws Exception {
        final XmlReader openReader;
        // Without a web settings part there is nothing to read and nothing to pop.
        if ((openReader = abstractDocumentReader.openReader(abstractDocumentReader.getResourceCache().getWebSettingsRelationship())) == null) {
            return;
        }
        final DocumentBase document = abstractDocumentReader.getDocument();
        final DocumentSettings displaySettings = document.getDisplaySettings();
        while (openReader.moveToNextChild("webSettings")) {
            // The case number is the element name's position in attributeNames; any other result
            // falls to default.
            switch (WebSettingsReader.attributeNames.indexOf(openReader.getLocalName())) {
                case 0: {
                    final Attachment attachment = new Attachment();
                    // The frameset attachment is stored on the document before its contents are
                    // read, and the cast needs the document to be a Document.
                    attachment.setKind(2);
                    ((Document)document).setCompatState(attachment);
                    FramesetReader.readFrameset(abstractDocumentReader, attachment, true);
                    continue;
                }
                case 1: {
                    DivisionReader.readDivisions(abstractDocumentReader);
                    continue;
                }
                case 2: {
                    // Reads the val attribute through PartElement, so the open reader must be one.
                    displaySettings.encoding = ((PartElement)openReader).getAttribute("val", null);
                    continue;
                }
                case 3: {
                    displaySettings.optimizeForBrowser = openReader.readOnOffValue();
                    // After the on/off value, the attributes are scanned for target. When it is
                    // found, the import settings are first raised to basic compliance, and then
                    // its value is parsed as an HTML version.
                    while (openReader.moveToNextAttribute()) {
                        if ("target".equals(openReader.getLocalName())) {
                            abstractDocumentReader.getImportSettings().ensureBasicCompliance();
                            displaySettings.browserTarget = DocumentSettingsMapper.parseHtmlVersion(openReader.getValue());
                        }
                    }
                    continue;
                }
                case 4: {
                    displaySettings.relyOnVml = openReader.readOnOffValue();
                    continue;
                }
                case 5: {
                    displaySettings.allowPng = openReader.readOnOffValue();
                    continue;
                }
                case 6: {
                    displaySettings.doNotRelyOnCss = openReader.readOnOffValue();
                    continue;
                }
                case 7: {
                    displaySettings.doNotSaveAsSingleFile = openReader.readOnOffValue();
                    continue;
                }
                case 8: {
                    displaySettings.doNotOrganizeInFolder = openReader.readOnOffValue();
                    continue;
                }
                case 9: {
                    displaySettings.doNotUseLongFileNames = openReader.readOnOffValue();
                    continue;
                }
                case 10: {
                    displaySettings.pixelsPerInch = openReader.readIntValue();
                    continue;
                }
                case 11: {
                    displaySettings.targetScreenSize = ValueParser.parseTargetScreenSize(((PartElement)openReader).getAttribute("val", null));
                    continue;
                }
                default: {
                    // An unrecognized element is skipped whole, so the loop resumes at its next
                    // sibling.
                    openReader.skipElement();
                    continue;
                }
            }
        }
        // Pops the reader opened above once all children have been read.
        abstractDocumentReader.popReader();
    }
    
    private static final KeywordTable attributeNames;
    
    static {
        // Order matters: each name's index is its case number in readSettings.
        attributeNames = new KeywordTable("frameset", "divs", "encoding", "optimizeForBrowser", "relyOnVML", "allowPNG", "doNotRelyOnCSS", "doNotSaveAsSingleFile", "doNotOrganizeInFolder", "doNotUseLongFileNames", "pixelsPerInch", "targetScreenSz");
    }
}
