/*
 * Fills an Odso object attached to the document's mail-merge settings. The constructor installs a
 * fresh Odso, and getOdso reads it back from the document on each call. Destination 251 holds one
 * field-map entry and 254 one recipient entry: beginElement creates the object, property and value
 * callbacks fill it, and endElement appends it to the matching Odso list. Control words are read
 * through one shared keyword table, with the current destination choosing which index range
 * applies.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.Encodings;

final class OdsoSettingsHandler extends BodyElementHandler {

    OdsoSettingsHandler(RtfReaderState context) {
        super(context);
        // Replaces any Odso already on the settings, so each ODSO group starts from empty lists.
        getDocument().getMailMergeSettings().setOdso(new Odso());
    }

    @Override
    final void beginElement(RtfToken token) throws Exception {
        // The object created here must exist before any field or recipient property or value of
        // the same group arrives, because those callbacks write into it.
        switch (currentType()) {
            case 251:
                fieldMapData = new OdsoFieldMapData();
                return;

            case 254:
                recipientData = new OdsoRecipientData();
                return;

            default:
                super.beginElement(token);
                return;
        }
    }

    @Override
    final void endElement() throws Exception {
        // Appending at group end keeps each list in document order; the field stays set until the
        // next group of that type replaces it.
        switch (currentType()) {
            case 251: {
                getOdso().getFieldMapDatas().add(fieldMapData);
                return;
            }

            case 254: {
                getOdso().getRecipientDatas().add(recipientData);
                return;
            }

            default:
                super.endElement();
                return;
        }
    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {
        // The destination type, not the control word, chooses which reader interprets the token.
        switch (currentType()) {
            case 244:
                readDelimiterAttr(token);
                return;

            case 251:
                readFieldAttr(token);
                return;

            case 254:
                readRecipientAttr(token);
                return;

            default:
                super.handleProperty(token);
                return;
        }
    }

    @Override
    final void handleValue(RtfToken token) throws Exception {
        switch (currentType()) {
            // Plain-text form of the UDL connect string, which only applies while none has been
            // stored.
            case 245:
                // The plain text form only applies when no connect string was read yet
                if (MessageFormatter.areEqual(getOdso().getUdlConnectString(), "")) {
                    getOdso().setUdlConnectString(token.getText());
                    return;
                }
                // Leaving the switch discards the value, so it does not reach the base handler.
                break;

            case 246:
                // The Unicode-decoded byte form always overwrites the stored UDL connect string.
                getOdso().setUdlConnectString(Encodings.getUnicode().getString(token.getTextBytes()));
                return;

            case 247:
                getOdso().setTableName(token.getText());
                return;

            case 248:
                getOdso().setDataSource(token.getText());
                return;

            // Values of these destinations are consumed and discarded. createChildHandler keeps them
            // away from the base handler.
            case 249:
            case 250:
                return;

            // readFieldValue has no case for 251 itself, so text placed directly in that group is
            // dropped; only 252 and 253 store text.
            case 251:
            case 252:
            case 253:
                readFieldValue(token);
                return;

            case 255:
                // The text is re-encoded to Unicode bytes. This needs recipientData from an
                // enclosing 254 group.
                recipientData.setUniqueTag(Encodings.getUnicode().getBytes(token.getText()));
                return;

            default:
                super.handleValue(token);
                break;
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey token) throws Exception {
        // Keeps all destinations 245–255 in this handler, so currentType can pick the behaviour in
        // each callback.
        switch (token.getType()) {
            case 245:
            case 246:
            case 247:
            case 248:
            case 249:
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
            case 255:
                return this;
        }
        return super.createChildHandler(token);
    }

    /**
     * Only indices 0–2 are read here. Any other control word in this destination is silently
     * ignored, not forwarded.
     */
    private void readDelimiterAttr(RtfToken token) throws Exception {
        switch (controlWords.indexOf(token.getName())) {
            case 0:
                // The parameter is cast straight to a char; for example, 9 gives a tab character.
                getOdso().setColumnDelimiter((char) token.readParam());
                return;

            case 1:
                getOdso().setDataSourceType(token.readParam());
                return;

            case 2:
                getOdso().setFirstRowContainsColumnNames(token.isNotZero());
                return;
        }
    }

    /**
     * Reads indices 3–5 into the current recipient. Other words are ignored, and a 254 group must
     * already be open.
     */
    private void readRecipientAttr(RtfToken token) throws Exception {
        switch (controlWords.indexOf(token.getName())) {
            case 3:
                recipientData.setColumn(token.readParam());
                return;

            case 4:
                recipientData.setActive(token.isNotZero());
                return;

            case 5:
                recipientData.setHash(token.readParam());
                return;
        }
    }

    private void readFieldValue(RtfToken token) {
        switch (currentType()) {
            case 252:
                fieldMapData.setName(token.getText());
                return;

            case 253:
                fieldMapData.setMappedName(token.getText());
                return;
        }
    }

    /**
     * Reads indices 6–14 into the current field-map entry. Indices 6–11 all choose the type, which
     * is parsed from the full control word name.
     */
    private void readFieldAttr(RtfToken rtfToken) throws Exception {
        switch (controlWords.indexOf(rtfToken.getName())) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                fieldMapData.setType(RtfUtils.parseFieldType(rtfToken.getName()));
                return;

            case 12:
                fieldMapData.trySetColumn(rtfToken.readParam());
                return;

            case 13:
                fieldMapData.setEnabled(rtfToken.isNotZero());
                return;

            case 14:
                fieldMapData.setLocaleId(rtfToken.readParam());
                return;
        }
    }

    // Type of the destination the reader is currently in
    private int currentType() {
        return getCurrentKey().getType();
    }

    private Odso getOdso() {
        return getDocument().getMailMergeSettings().getOdso();
    }

    /**
     * Entry currently being filled. It is replaced by beginElement at the start of each 251 group.
     */
    private OdsoFieldMapData fieldMapData;
    private OdsoRecipientData recipientData;
    /**
     * The index ranges are split among three readers: 0–2 delimiter and source, 3–5 recipient, and
     * 6–14 field map. A word from one range arriving in another destination is dropped.
     */
    private static final KeywordTable controlWords = new KeywordTable("\\mmodsocoldelim", "\\mmjdsotype", "\\mmodsofhdr", "\\mmodsocolumn", "\\mmodsoactive", "\\mmodsohash", "\\mmfttypenull", "\\mmfttypedbcolumn", "\\mmfttypeaddress", "\\mmfttypesalutation", "\\mmfttypemapped", "\\mmfttypebarcode", "\\mmodsofmcolumn", "\\mmodsodynaddr", "\\mmodsolid");
}
