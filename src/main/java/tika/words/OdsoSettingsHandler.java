package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.TextEncoding;

/**
 * Handles the ODSO part of the mail merge settings. The switches in the parse methods compare
 * destination types from currentType(). The attribute helpers compare positions in controlWords,
 * so reordering that table changes which setter runs.
 */
final class OdsoSettingsHandler extends RtfElementHandler {

    OdsoSettingsHandler(RtfReaderContext context) {
        super(context);
        // Each construction installs a new Odso, so data read under an earlier handler is replaced
        // rather than merged.
        context.getDocument().getMailMergeData().mailMergeSettings.setOdso(new Odso());
    }

    @Override
    final void parseBegin(RtfToken token) throws Exception {
        switch (currentType()) {
            case 251:
                fieldMapData = new OdsoFieldMapData();
                return;

            case 254:
                recipientData = new OdsoRecipientData();
                return;

            default:
                super.parseBegin(token);
                return;
        }
    }

    @Override
    final void parseEnd() throws Exception {
        switch (currentType()) {
            case 251: {
                // Entries are appended only when their group closes, so a group that never closes
                // adds nothing.
                getOdso().getFieldMapDatas().add(fieldMapData);
                return;
            }

            case 254: {
                getOdso().getRecipientDatas().add(recipientData);
                return;
            }

            default:
                super.parseEnd();
                return;
        }
    }

    @Override
    final void parseAttribute(RtfToken token) throws Exception {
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
                super.parseAttribute(token);
                return;
        }
    }

    @Override
    final void parseValue(RtfToken token) throws Exception {
        switch (currentType()) {
            case 245:
                // The plain text form only applies when no connect string was read yet
                if (MessageFormatter.matches(getOdso().getUdlConnectString(), "")) {
                    getOdso().setUdlConnectString(token.getText());
                    return;
                }
                // When a connect string is already set, the plain text is dropped and not passed
                // to the base handler.
                break;

            case 246:
                // The encoded form always overwrites, so it wins over the plain form whatever
                // order they arrive in.
                getOdso().setUdlConnectString(TextEncoding.getInstance().decode(token.getTextBytes()));
                return;

            case 247:
                getOdso().setTableName(token.getText());
                return;

            case 248:
                getOdso().setDataSource(token.getText());
                return;

            // Values of these destinations are consumed and discarded. claimElement keeps them
            // away from the base handler.
            case 249:
            case 250:
                return;

            case 251:
            case 252:
            case 253:
                readFieldValue(token);
                return;

            // This belongs to the recipient entry opened by the enclosing 254 group.
            case 255:
                recipientData.setUniqueTag(TextEncoding.getInstance().encode(token.getText()));
                return;

            default:
                super.parseValue(token);
                break;
        }
    }

    @Override
    final AttributeHandler claimElement(Token3 token) throws Exception {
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
        return super.claimElement(token);
    }

    /**
     * Control words not listed here are ignored rather than passed to the base handler, as in the
     * other attribute helpers.
     */
    private void readDelimiterAttr(RtfToken token) throws Exception {
        switch (controlWords.indexOf(token.getName())) {
            case 0:
                // The integer is narrowed to a char, e.g. 44 gives ','.
                getOdso().setColumnDelimiter((char) token.getIntValue());
                return;

            case 1:
                getOdso().setDataSourceType(token.getIntValue());
                return;

            case 2:
                getOdso().setFirstRowContainsColumnNames(token.isToggleOn());
                return;
        }
    }

    private void readRecipientAttr(RtfToken token) throws Exception {
        switch (controlWords.indexOf(token.getName())) {
            case 3:
                recipientData.setColumn(token.getIntValue());
                return;

            case 4:
                recipientData.setActive(token.isToggleOn());
                return;

            case 5:
                recipientData.setHash(token.getIntValue());
                return;
        }
    }

    /**
     * Only 252 and 253 store anything, so text read directly in group 251 is ignored.
     */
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

    private void readFieldAttr(RtfToken rtfToken) throws Exception {
        switch (controlWords.indexOf(rtfToken.getName())) {
            // All six type keywords go through one converter, which parses the control word name
            // itself.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                fieldMapData.setType(RtfValueConverter.parseFieldType(rtfToken.getName()));
                return;

            case 12:
                fieldMapData.trySetColumn(rtfToken.getIntValue());
                return;

            case 13:
                fieldMapData.setNullable(rtfToken.isToggleOn());
                return;

            case 14:
                fieldMapData.setLcid(rtfToken.getIntValue());
                return;
        }
    }

    // Type of the destination the reader is currently in
    private int currentType() {
        return context.getReader().getCurrentGroup().getDestination().getType();
    }

    private Odso getOdso() {
        return context.getDocument().getMailMergeData().mailMergeSettings.getOdso();
    }

    private OdsoFieldMapData fieldMapData;
    private OdsoRecipientData recipientData;
    /**
     * Positions here are the case numbers in the helpers: 0-2 for the delimiter group, 3-5 for
     * recipients and 6-14 for field maps.
     */
    private static final KeywordTable controlWords = new KeywordTable("\\mmodsocoldelim", "\\mmjdsotype", "\\mmodsofhdr", "\\mmodsocolumn", "\\mmodsoactive", "\\mmodsohash", "\\mmfttypenull", "\\mmfttypedbcolumn", "\\mmfttypeaddress", "\\mmfttypesalutation", "\\mmfttypemapped", "\\mmfttypebarcode", "\\mmodsofmcolumn", "\\mmodsodynaddr", "\\mmodsolid");
}
