/*
 * Reads the RTF mail-merge control words and destination text into the document's mail-merge
 * settings object, which the constructor fetches once. Control words are matched by their position
 * in a keyword table: indices 0–5 set the main document type, 6–11 the data type and 12–15 the
 * destination, and the rest set flags or numeric parameters. Text values are routed by the current
 * destination type. Types 237–243 stay in this handler, while 244 hands control to a separate ODSO
 * settings handler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.Encodings;

final class MailMergeHandler extends BodyElementHandler {

    MailMergeHandler(RtfReaderState context) {
        super(context);
        // Caches the settings object, so every later property or value in this group writes into
        // the same instance.
        settings = getDocument().getMailMergeSettings();
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {
        // Index into controlWords. Any index without a case here falls through to
        // super.handleProperty after the switch.
        switch (controlWords.indexOf(token.getName())) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // The parse helper receives the full control word name. For example,
                // "\\mmmaintypeletters" (index 3) is passed as that string, not as 3.
                settings.setMainDocumentType(RtfUtils.parseMainType(token.getName()));
                return;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                settings.setDataType(RtfUtils.parseDataType(token.getName()));
                return;

            case 12:
            case 13:
            case 14:
            case 15:
                settings.setDestination(RtfUtils.parseDestinationCode(token.getName()));
                return;

            case 16:
                settings.setLinkToQuery(true);
                return;

            // Index 17 ("\\mmdefaultsql") is accepted and dropped, so it never reaches the base
            // handler.
            case 17:
                return;

            case 18:
                settings.setDoNotSupressBlankLines(true);
                return;

            case 19:
                // The numeric parameter of the control word is stored as read.
                settings.setActiveRecord(token.readParam());
                return;

            case 20:
                settings.setCheckErrors(token.readParam());
                return;

            case 21:
                settings.setMailAsAttachment(true);
                return;

            case 22:
                settings.setViewMergedData(true);
                return;
        }
        super.handleProperty(token);
    }

    @Override
    final void handleValue(RtfToken token) throws Exception {
        // Dispatches on the type of the destination the reader is in, not on the token.
        switch (currentType()) {
            case 237:
                // Decodes the raw bytes with the Unicode encoding and overwrites any connect
                // string read earlier, including one from the plain-text form.
                settings.setConnectString(Encodings.getUnicode().getString(token.getTextBytes()));
                return;

            case 238:
                // The plain text form only applies when no connect string was read yet
                if (MessageFormatter.areEqual(settings.getConnectString(), "")) {
                    settings.setConnectString(token.getText());
                    return;
                }
                // Leaving the switch ends the method, so a second plain-text connect string is
                // discarded rather than passed to the base handler.
                break;

            case 239:
                settings.setQuery(token.getText());
                return;

            case 240:
                settings.setDataSource(token.getText());
                return;

            case 241:
                settings.setHeaderSource(token.getText());
                return;

            case 242:
                settings.setAddressFieldName(token.getText());
                return;

            case 243:
                settings.setMailSubject(token.getText());
                return;
            default:
                super.handleValue(token);
                break;
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey token) throws Exception {
        // Returning this keeps nested destinations 237–243 in this handler, and handleValue then
        // tells them apart through currentType.
        switch (token.getType()) {
            case 237:
            case 238:
            case 239:
            case 240:
            case 241:
            case 242:
            case 243:
                return this;

            case 244:
                // A new handler is built for each ODSO group, and its constructor attaches a fresh
                // Odso object to these same settings.
                return new OdsoSettingsHandler(readerState);
        }
        return super.createChildHandler(token);
    }

    // Type of the destination the reader is currently in
    private int currentType() {
        return getCurrentKey().getType();
    }

    private MailMergeSettings settings;
    /**
     * The case numbers in handleProperty are positions in this list, so inserting or reordering a
     * keyword shifts every range after it.
     */
    private static final KeywordTable controlWords = new KeywordTable("\\mmmaintypecatalog", "\\mmmaintypeenvelopes", "\\mmmaintypelabels", "\\mmmaintypeletters", "\\mmmaintypeemail", "\\mmmaintypefax", "\\mmdatatypeaccess", "\\mmdatatypeexcel", "\\mmdatatypeqt", "\\mmdatatypeodbc", "\\mmdatatypeodso", "\\mmdatatypefile", "\\mmdestnewdoc", "\\mmdestprinter", "\\mmdestemail", "\\mmdestfax", "\\mmlinktoquery", "\\mmdefaultsql", "\\mmblanklines", "\\mmreccur", "\\mmerrors", "\\mmattach", "\\mmshowdata");
}
